/*
 * Holds one download track as plain public fields. The full constructor stores each argument
 * directly, except extras, which it rebuilds into a new holder. It also starts selected as false
 * and state as null.
 */
package com.garlalio.internal;

import java.util.ArrayList;
import java.util.List;

public final class DownloadTrack {
    public String id;
    public String url;
    public boolean cached;
    public String path;
    public String title;
    public DetailInfo extras;
    public String label;
    public long startTime;
    public long endTime;
    public boolean selected;
    public AuthCredential state;
    public ArrayList items;
    public ImmutableList2 owner;

    public DownloadTrack(String id, String url, boolean cached, String path, String title, DetailInfo apiStatusList, String label, long startTime, long endTime, ArrayList timedLabelList, ImmutableList2 iPersistentList) {
        this.id = id;
        this.url = url;
        this.cached = cached;
        this.path = path;
        this.title = title;
        // extras is a new DetailInfo whose list receives the elements of apiStatusList's list, so
        // the caller's holder is not kept. apiStatusList must be non-null because its value is
        // read, while a null inner list just adds nothing.
        DetailInfo detailInfo = new DetailInfo(14);
        List list = (List) apiStatusList.value;
        if (list != null) {
            ((List) detailInfo.value).addAll(list);
        }
        this.extras = detailInfo;
        this.label = label;
        this.startTime = startTime;
        this.endTime = endTime;
        this.selected = false;
        this.state = null;
        this.items = timedLabelList;
        this.owner = iPersistentList;
    }

    /**
     * Leaves every field at its Java default: null references, false flags and zero times.
     */
    public DownloadTrack() {

    }
}
