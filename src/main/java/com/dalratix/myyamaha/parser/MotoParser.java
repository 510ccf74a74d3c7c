/*
 * Turns a JSON response into a list of Moto objects. parser reads the "SaleCarShowroom" array and,
 * for each element, builds brand and class with parserInfo, reads fifteen string fields, and
 * passes them all to the Moto constructor. The output list keeps the array's order. Any missing
 * key throws JSONException, and no partial list is returned.
 */
package com.dalratix.myyamaha.parser;

import com.dalratix.myyamaha.model.Info;
import com.dalratix.myyamaha.model.Moto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotoParser {

	
	
	/**
	 * An empty "SaleCarShowroom" array gives an empty list. If any element fails, the exception
	 * ends the call and drops the motos already built.
	 */
	public static ArrayList<Moto> parser(JSONObject jsObj) throws JSONException {
		 ArrayList<Moto> motos = new ArrayList<Moto>();
		
		//First attribute
		 
		JSONArray jsonArray = jsObj.getJSONArray("SaleCarShowroom");
		
		
		for(int i = 0;i<jsonArray.length();i++)
		{
			
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			
			// Both nested objects must be present, and each must hold "id" and "name", or
			// parserInfo throws.
			Info brandInfo = parserInfo(jsonObject.getJSONObject("BrandInfo"));
			Info classInfo = parserInfo(jsonObject.getJSONObject("ClassInfo"));
			
			// The JSON keys differ in case and style ("ModelInfo", "accFilterName", "class_code"),
			// so each is matched exactly as written here.
			String modelInfo = jsonObject.getString("ModelInfo");
			String accFilterName =  jsonObject.getString("accFilterName");
			String accessoriesLink =  jsonObject.getString("accessoriesLink");
			String class_code =  jsonObject.getString("class_code");
			String cylinder_cc =  jsonObject.getString("cylinder_cc");
			String maintenanceLink =  jsonObject.getString("maintenanceLink");
			String manualLink =  jsonObject.getString("manualLink");
			String resource_download = jsonObject.getString("resource_download");
			String resource_image =  jsonObject.getString("resource_image");
			String resource_name =  jsonObject.getString("resource_name");
			String sale_price =  jsonObject.getString("sale_price");
			String sale_start_year =  jsonObject.getString("sale_start_year");
			String shortDesc =  jsonObject.getString("shortDesc");
			String updatedResource =  jsonObject.getString("updatedResource");
			String website = jsonObject.getString("website");
			
			// The argument order must match the Moto constructor, because most of them are Strings
			// and a swap would not be caught.
			Moto moto = new Moto(brandInfo, classInfo, modelInfo, accFilterName, accessoriesLink, class_code, cylinder_cc, maintenanceLink, manualLink, resource_download, resource_image, resource_name, sale_price, sale_start_year, shortDesc, updatedResource, website);
			motos.add(moto);
		}
		
		return motos;
		
	}
	
	
	
	/**
	 * Public and static, so it can be used for any object with "id" and "name" keys, not only
	 * brand and class.
	 */
	public static Info parserInfo(JSONObject jsObj) throws JSONException
	{
		 String id = jsObj.getString("id");
		 String name = jsObj.getString("name");
		 return new Info(id, name);
	}
	
}
