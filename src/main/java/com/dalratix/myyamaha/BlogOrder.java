/*
 * Plain holder pairing a title string with an int order value.
 */
package com.dalratix.myyamaha;

class BlogOrder {
	public String title;
	public int order;
}
