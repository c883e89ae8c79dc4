package com.obdalor.zeuslite;

public final class BuildConfig {
	public  final static boolean DEBUG = true;
}
