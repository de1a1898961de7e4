package com.sysabex.connected.camera.util;

/**
 * Told whether the portal session could be opened.
 */
public interface LoginCallback {
    /**
     * Called once the portal session is open.
     */
    void onSuccess();

    /**
     * Called when no portal session could be opened.
     */
    void onFailure();
}
