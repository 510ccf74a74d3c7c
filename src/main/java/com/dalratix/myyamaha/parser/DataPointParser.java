/*
 * Turns a JSON object into the list of hotspot entries for the box image.
 */
package com.dalratix.myyamaha.parser;

import com.dalratix.myyamaha.model.DataPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPointParser {

	/**
	 * Reads {"points":[{"x":..,"y":..,"image":".."}]}, keeping array order.
	 */
	public static ArrayList<DataPoint> parser(JSONObject jsObj) throws JSONException {
		ArrayList<DataPoint> points = new ArrayList<DataPoint>();
		JSONArray jsonArray = jsObj.getJSONArray("points");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// Coordinates are kept as the strings read. A point missing x, y or image throws
			// JSONException, and no list is returned.
			points.add(new DataPoint(jsonObject.getString("x"), jsonObject.getString("y"), jsonObject.getString("image")));
		}
		return points;
	}
}
