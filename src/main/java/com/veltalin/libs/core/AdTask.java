package com.veltalin.libs.core;

/**
 * One job of the ad library's background queue: a download (url; with a version it is the config
 * package), or TYPE_CHANNEL (store the channel id) or TYPE_START (report the start).
 */
public class AdTask {
	public static final int TYPE_DOWNLOAD = 0;
	public static final int TYPE_CHANNEL = 1;
	public static final int TYPE_START = 2;

	public int type = TYPE_DOWNLOAD;
	public String url;
	public String version;
}
