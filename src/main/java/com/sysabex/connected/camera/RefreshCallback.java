/*
 * Single-method callback that asks the implementer to reload its content.
 */
package com.sysabex.connected.camera;

public interface RefreshCallback {
    void onRefresh();
}
