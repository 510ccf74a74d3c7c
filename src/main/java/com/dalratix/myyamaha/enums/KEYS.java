/*
 * Holds the shared-preference key names; GETKEY returns the string each constant was built with,
 * which here matches the constant's own name.
 */
package com.dalratix.myyamaha.enums;

public class KEYS {
	public static enum KEY {
		SHAREPREF_FACEBOOK_TOKEN("SHAREPREF_FACEBOOK_TOKEN"), 
		;

		private String key;

		private KEY(String key) {
			this.key = key;
		}

		public String GETKEY() {
			return this.key;
		}
	}
}
