package com.sysabex.connected.camera.model;

public class LockedRecording extends Recording {
    boolean locked;

    // [0,1] => [false, true]
    public void setLocked(int locked) {
        this.locked = locked != 0;
    }
}
