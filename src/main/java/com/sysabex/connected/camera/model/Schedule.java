/*
 * Bundles the inputs of one schedule query: a camera serial, a path, start and end times, a page
 * number and the SessionRequest that handles it. It only stores these values and does not check
 * that start precedes end or that any field is set.
 */
package com.sysabex.connected.camera.model;

import java.util.Calendar;

import com.sysabex.connected.camera.api.SessionRequest;

/**
 * The class Schedule to represent a schedule. 
 */
public class Schedule {
    /**
     * path and serial are independent. page is stored as given and is not checked here.
     */
    private String serial, path;
    /**
     * The Calendar objects are kept as given, not copied, so later changes the caller makes to
     * them show through here.
     */
    private Calendar startTime, endTime;
    private SessionRequest handler;
    private int page;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public SessionRequest getHandler() {
        return handler;
    }

    public void setHandler(SessionRequest handler) {
        this.handler = handler;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
