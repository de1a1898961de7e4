/*
 * Reusable gate: await blocks while it is closed, release opens it and wakes every waiter, and
 * close shuts it again without waking anyone.
 */
package com.sysabex.connected.camera.api;

public class OpenGate {
    private final Object lock = new Object();
    private volatile boolean open = false;

    public OpenGate(boolean open) {
        this.open = open;
    }

    public void await() throws InterruptedException {
        synchronized (lock) {
            while (!open)
                lock.wait();
        }
    }

    public void release() {
        synchronized (lock) {
            open = true;
            lock.notifyAll();
        }
    }

    public void close() {
        synchronized (lock) {
            open = false;
        }
    }
}
