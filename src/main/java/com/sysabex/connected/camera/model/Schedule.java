package com.sysabex.connected.camera.model;

import java.util.Calendar;

import com.sysabex.connected.camera.api.SessionRequest;

/**
 * The class Schedule to represent a schedule. 
 */
public class Schedule {
    /**
     * label and name are independent. repeat is stored as given and is not checked here.
     */
    private String name, label;
    /**
     * The Calendar objects are kept by reference, not copied, and no order between start and end
     * is enforced.
     */
    private Calendar startTime, endTime;
    private SessionRequest mode;
    private int repeat;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public SessionRequest getMode() {
        return mode;
    }

    public void setMode(SessionRequest mode) {
        this.mode = mode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
