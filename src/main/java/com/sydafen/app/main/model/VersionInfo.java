/*
 * Gson target for a version check, mapping the JSON keys version and url to read-only fields.
 */
package com.sydafen.app.main.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

	@SerializedName("version")
	private String version;

	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

}
