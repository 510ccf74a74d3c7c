package com.dalratix.myyamaha;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
