/*
 * Two-outcome callback: implementers react to a confirm choice or a cancel choice.
 */
package com.sysabex.connected.camera;

public interface ActionCallback {

    void onConfirm();

    void onCancel();
}
