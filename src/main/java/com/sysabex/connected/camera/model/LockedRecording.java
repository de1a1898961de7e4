/*
 * A Recording that also records whether it has been watched.
 */
package com.sysabex.connected.camera.model;

public class LockedRecording extends Recording {
    boolean watched;

    // [0,1] => [false, true]
    public void setWatched(int watched) {
        // Any nonzero value, negatives included, counts as watched.
        this.watched = watched != 0;
    }
}
