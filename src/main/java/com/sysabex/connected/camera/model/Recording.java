package com.sysabex.connected.camera.model;

public class Recording {
    private long id;
    /**
     * tag defaults to "" rather than null; the other strings default to null.
     */
    private String name, thumbnail, url, tag = "";
    private boolean disabled;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores a built URL, not the id passed in. getUrl returns that URL with a size query added,
     * "?" or "&" depending on whether the id already contains a query.
     */
    public void setUrl(String localVideoId) {
        url = System.getProperty("camera.server", "https://media.example/") + "vms/" + localVideoId;

        if (url.contains("?")) {
            url += "&size=SMALL";
        } else {
            url += "?size=SMALL";
        }
    }

    public boolean isEnabled() {
        return !disabled;
    }

    /**
     * Only 0 disables. Any other value, including negatives, means enabled.
     */
    public void setEnabled(int enabled) {
        this.disabled = enabled == 0;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
