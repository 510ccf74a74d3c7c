// Stand-in for the Facebook SDK graph response; callers only receive it.
package com.facebook;

public class Response {
	Response() {}
}
