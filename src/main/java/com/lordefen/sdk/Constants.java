package com.lordefen.sdk;

public class Constants {
	// Folder of the cross-promotion icon cache; files are named by AdCross.getMd5(url).
	public static final String FILEPATH = "/sdcard/lordefen/icons/";
}
