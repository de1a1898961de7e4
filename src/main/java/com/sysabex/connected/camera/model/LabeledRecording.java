/*
 * Extends Recording with one more field, a label string set by callers.
 */
package com.sysabex.connected.camera.model;

public class LabeledRecording extends Recording {
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }
}
