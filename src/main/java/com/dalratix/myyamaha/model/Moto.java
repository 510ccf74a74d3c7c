/*
 * Holds one motorcycle entry from the showroom data as read by the parser. Every field is set once
 * in the constructor and then only read through getters, so an instance does not change after it
 * is built. Apart from the two Info parts, each value is kept as the text it arrived as, so price,
 * engine size and year are not parsed or checked. The class is Serializable with a fixed
 * serialVersionUID, so stored or passed instances stay readable as long as the fields keep their
 * shape.
 */
package com.dalratix.myyamaha.model;

import java.io.Serializable;

public class Moto implements Serializable {
	/**
	 * The seventeen arguments are positional and many are Strings, so a caller that swaps two of
	 * them still compiles. MotoParser passes them in exactly this order, and a change here must be
	 * made there too.
	 */
	public Moto(Info brandInfo, Info classInfo, String modelInfo,
			String accFilterName, String accessoriesLink, String class_code,
			String cylinder_cc, String maintenanceLink, String manualLink,
			String resource_download, String resource_image,
			String resource_name, String sale_price, String sale_start_year,
			String shortDesc, String updatedResource, String website) {
		super();
		this.brandInfo = brandInfo;
		this.classInfo = classInfo;
		this.modelInfo = modelInfo;
		this.accFilterName = accFilterName;
		this.accessoriesLink = accessoriesLink;
		this.class_code = class_code;
		this.cylinder_cc = cylinder_cc;
		this.maintenanceLink = maintenanceLink;
		this.manualLink = manualLink;
		this.resource_download = resource_download;
		this.resource_image = resource_image;
		this.resource_name = resource_name;
		this.sale_price = sale_price;
		this.sale_start_year = sale_start_year;
		this.shortDesc = shortDesc;
		this.updatedResource = updatedResource;
		this.website = website;
	}

	/**
	 * Fixed so Java serialization accepts instances written by builds with the same fields;
	 * changing the fields without changing this value can make old serialized data fail to load.
	 */
	private static final long serialVersionUID = 5375796498283549642L;


	/**
	 * Brand and class each come as an id and name pair, which the parser builds with parserInfo.
	 */
	private Info brandInfo;
	private Info classInfo;
	private String modelInfo;
	private String accFilterName;
	private String accessoriesLink;
	private String class_code;
	private String cylinder_cc;
	private String maintenanceLink;
	private String manualLink;
	private String resource_download;
	private String resource_image;
	private String resource_name;
	/**
	 * Kept as a String, so any sum or comparison needs the caller to parse it first.
	 */
	private String sale_price;
	private String sale_start_year;
	private String shortDesc;
	private String updatedResource;
	private String website;
	
	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Info getBrandInfo() {
		return brandInfo;
	}

	public Info getClassInfo() {
		return classInfo;
	}

	public String getModelInfo() {
		return modelInfo;
	}

	public String getAccFilterName() {
		return accFilterName;
	}

	public String getAccessoriesLink() {
		return accessoriesLink;
	}

	public String getClass_code() {
		return class_code;
	}

	public String getCylinder_cc() {
		return cylinder_cc;
	}

	public String getMaintenanceLink() {
		return maintenanceLink;
	}

	public String getManualLink() {
		return manualLink;
	}

	public String getResource_download() {
		return resource_download;
	}

	public String getResource_image() {
		return resource_image;
	}

	public String getResource_name() {
		return resource_name;
	}

	public String getSale_price() {
		return sale_price;
	}

	public String getSale_start_year() {
		return sale_start_year;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public String getUpdatedResource() {
		return updatedResource;
	}

	public String getWebsite() {
		return website;
	}

}
