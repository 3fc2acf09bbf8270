package com.veltalin.libs.model;

/**
 * One promoted app of the config package's "apps" list.
 */
public class AppInfo {
	public String packageName;
	public String title;
	public String description;
	public String category;
	public String iconUrl;
	public String bannerUrl;
	public String marketUrl;
	public String downloadUrl;
	// downloaded from downloadUrl instead of opened in the store
	public boolean directDownload;
	public int score;
	public double weight;
}
