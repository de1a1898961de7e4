/*
 * Checks that two Maps binder stubs answer calls made through the interface that asInterface
 * returns. Robolectric supplies the Android binder classes on the JVM.
 */
package com.google.android.gms.maps.model.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies IBinder and Bitmap, which plain JUnit on the JVM lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {

    @Test
    public void bitmapDescriptorStubAnswersThroughItsProxy() throws Exception {
        final IObjectWrapper fromAsset = new IObjectWrapper.Stub() {
        };
        final IObjectWrapper fromPath = new IObjectWrapper.Stub() {
        };
        // Only fromAsset and fromPath return the wrapper objects; every other factory method
        // returns null, so the test can tell which stub method answered.
        IBitmapDescriptorFactoryDelegate.Stub stub = new IBitmapDescriptorFactoryDelegate.Stub() {
            public IBinder asBinder() {
                return this;
            }

            public IObjectWrapper defaultMarker() {
                return null;
            }

            public IObjectWrapper defaultMarkerWithHue(float hue) {
                return null;
            }

            public IObjectWrapper fromAsset(String assetName) {
                return fromAsset;
            }

            public IObjectWrapper fromBitmap(Bitmap bitmap) {
                return null;
            }

            public IObjectWrapper fromFile(String fileName) {
                return null;
            }

            public IObjectWrapper fromPath(String path) {
                return fromPath;
            }

            public IObjectWrapper fromResource(int resourceId) {
                return null;
            }
        };

        IBitmapDescriptorFactoryDelegate proxy = IBitmapDescriptorFactoryDelegate.Stub.asInterface(stub);

        // The proxy must be a different object from the stub, so each call below goes through the
        // interface and not straight to the stub.
        assertNotSame(stub, proxy);
        assertSame(fromAsset, proxy.fromAsset("marker.png"));
        assertNull(proxy.fromFile("marker.png"));
        assertSame(fromPath, proxy.fromPath("/sdcard/marker.png"));
    }

    @Test
    public void tileProviderStubAnswersThroughItsProxy() throws Exception {
        ITileProviderDelegate.Stub stub = new ITileProviderDelegate.Stub() {
            public Tile getTile(int x, int y, int zoom) {
                // The tile data is simply its x, y and zoom cast to bytes, so (3, 5, 7) yields {3,
                // 5, 7}, and any zoom above 20 yields null.
                return zoom > 20 ? null : new Tile(256, 256, new byte[] {(byte) x, (byte) y, (byte) zoom});
            }
        };

        ITileProviderDelegate proxy = ITileProviderDelegate.Stub.asInterface(stub);

        Tile tile = proxy.getTile(3, 5, 7);
        assertNotSame(stub, proxy);
        assertEquals(256, tile.width);
        assertArrayEquals(new byte[] {3, 5, 7}, tile.data);
        // Zoom 21 is above the limit of 20, so the null tile has to come back through the proxy as
        // null.
        assertNull(proxy.getTile(3, 5, 21));
    }
}
