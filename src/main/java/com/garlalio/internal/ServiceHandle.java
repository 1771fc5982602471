package com.garlalio.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The latest release that the update source offers. */
public final class ServiceHandle {
    public final String latestVersion;
    public final long versionCode;
    public final int minSdk;
    public final String downloadUrl;
    public final List<String> releaseNotes = new ArrayList<>();

    public ServiceHandle(JSONObject json) throws JSONException {
        this.latestVersion = json.getString("versionName");
        this.versionCode = json.getLong("versionCode");
        this.minSdk = json.optInt("minSdk", 0);
        this.downloadUrl = json.getString("url");
        JSONArray notes = json.optJSONArray("releaseNotes");
        for (int i = 0; notes != null && i < notes.length(); i++) {
            releaseNotes.add(notes.getString(i));
        }
    }
}
