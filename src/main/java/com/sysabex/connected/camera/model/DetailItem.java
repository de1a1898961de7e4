/*
 * Holds one title and description pair; Offer and Subscription parsing fill it, and DetailAdapter
 * shows it as one row.
 */
package com.sysabex.connected.camera.model;

public class DetailItem {
    private String title, description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
