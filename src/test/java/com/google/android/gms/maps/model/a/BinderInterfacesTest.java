package com.google.android.gms.maps.model.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.IBinder;

import com.google.android.gms.a.c;
import com.google.android.gms.maps.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {

    @Test
    public void bitmapDescriptorStubAnswersThroughItsProxy() throws Exception {
        final c fromAsset = new c.a() {
        };
        final c fromPath = new c.a() {
        };
        b.a stub = new b.a() {
            public IBinder asBinder() {
                return this;
            }

            public c a() {
                return null;
            }

            public c a(float hue) {
                return null;
            }

            public c a(String assetName) {
                return fromAsset;
            }

            public c a(Bitmap bitmap) {
                return null;
            }

            public c b(String fileName) {
                return null;
            }

            public c c(String path) {
                return fromPath;
            }

            public c a(int resourceId) {
                return null;
            }
        };

        b proxy = b.a.a(stub);

        assertNotSame(stub, proxy);
        assertSame(fromAsset, proxy.a("marker.png"));
        assertNull(proxy.b("marker.png"));
        assertSame(fromPath, proxy.c("/sdcard/marker.png"));
    }

    @Test
    public void tileProviderStubAnswersThroughItsProxy() throws Exception {
        h.a stub = new h.a() {
            public Tile a(int x, int y, int zoom) {
                return zoom > 20 ? null : new Tile(256, 256, new byte[] {(byte) x, (byte) y, (byte) zoom});
            }
        };

        h proxy = h.a.a(stub);

        Tile tile = proxy.a(3, 5, 7);
        assertNotSame(stub, proxy);
        assertEquals(256, tile.width);
        assertArrayEquals(new byte[] {3, 5, 7}, tile.data);
        assertNull(proxy.a(3, 5, 21));
    }
}
