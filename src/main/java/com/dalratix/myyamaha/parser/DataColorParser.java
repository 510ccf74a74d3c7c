/*
 * Turns a JSON object into the list of colour entries.
 */
package com.dalratix.myyamaha.parser;

import com.dalratix.myyamaha.model.DataColor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataColorParser {

	/**
	 * Reads {"colors":[{"color":".."}]}, keeping array order.
	 */
	public static ArrayList<DataColor> parser(JSONObject jsObj) throws JSONException {
		ArrayList<DataColor> colors = new ArrayList<DataColor>();
		// A missing "colors" array or "color" key throws JSONException, so no partial list is
		// returned; an empty array gives an empty list.
		JSONArray jsonArray = jsObj.getJSONArray("colors");
		for (int i = 0; i < jsonArray.length(); i++) {
			colors.add(new DataColor(jsonArray.getJSONObject(i).getString("color")));
		}
		return colors;
	}
}
