/*
 * Holds the service endpoints as enum constants; GETURL returns the address a constant was built
 * with, as ApiClient does for MOTO.
 */
package com.dalratix.myyamaha.enums;

public class URLS {
	public static enum URL {
		MOTO("https://dms.example/mobileapi/Service.svc/GetListShowroomBike"),
		LOGIN("https://api.example/mobile/facebook/login"), 
		;

		private String url;

		private URL(String url) {
			this.url = url;
		}

		public String GETURL() {
			return this.url;
		}
	}

}
