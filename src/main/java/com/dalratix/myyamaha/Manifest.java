/*
 * Holds one custom permission name, MAPS_RECEIVE, as a string constant.
 */
package com.dalratix.myyamaha;

public final class Manifest { 
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.dalratix.myyamaha.permission.MAPS_RECEIVE";
	}
}
