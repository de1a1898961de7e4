/*
 * Holds one recording's id, name, date, URL, serial and readiness. setUrl turns a video id into a
 * full media URL on the camera.server base. Readiness is stored as the inverse of the integer
 * not-ready flag.
 */
package com.sysabex.connected.camera.model;

public class Recording {
    private long id;
    /**
     * serial defaults to "" rather than null; the other strings default to null.
     */
    private String name, date, url, serial = "";
    /**
     * False until setNotReady(0) is called, so isNotReady returns true for a new Recording.
     */
    private boolean ready;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String localVideoId) {
        // Same build as Camera.setSnapshot: id "v1" gives base + "vms/v1?size=SMALL", and an id
        // that already holds "?" gets "&size=SMALL" instead.
        url = System.getProperty("camera.server", "https://media.example/") + "vms/" + localVideoId;

        if (url.contains("?")) {
            url += "&size=SMALL";
        } else {
            url += "?size=SMALL";
        }
    }

    public boolean isNotReady() {
        return !ready;
    }

    /**
     * Only 0 means ready. Any other value, including negatives, means not ready.
     */
    public void setNotReady(int notReady) {
        this.ready = notReady == 0;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
