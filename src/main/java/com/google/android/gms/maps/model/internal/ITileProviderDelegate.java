/*
 * Binder plumbing for a single tile request. The proxy sends x, y and zoom as three ints under
 * code 1, then reads back a presence flag and, when that flag is nonzero, a Tile. The stub reads
 * the three ints in the same order, calls getTile and writes 1 and the tile, or 0 when the tile is
 * null. asInterface returns the local object when one is registered and a Proxy otherwise.
 */
package com.google.android.gms.maps.model.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

/**
 * Binder interface for one tile request. The three ints are sent in order x, y, zoom.
 */
public interface ITileProviderDelegate extends IInterface {
    Tile getTile(int x, int y, int zoom) throws RemoteException;

    public static abstract class Stub extends Binder implements ITileProviderDelegate {

        /**
         * Client side; calls block until the reply arrives because flags is 0.
         */
        private static class Proxy implements ITileProviderDelegate {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public Tile getTile(int x, int y, int zoom) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token comes first, and case 1 enforces it before reading the three ints.
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                    data.writeInt(x);
                    data.writeInt(y);
                    data.writeInt(zoom);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // The flag decides whether a Tile follows. A 0 yields null without touching
                    // Tile.CREATOR, so callers must handle a null tile.
                    return reply.readInt() != 0 ? Tile.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Null in gives null out; a matching local interface skips parceling, and anything else is
         * wrapped in a Proxy.
         */
        public static ITileProviderDelegate asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ITileProviderDelegate))
                    ? new Proxy(iBinder) : (ITileProviderDelegate) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so it can be sent across processes as is.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                    // Java evaluates arguments left to right, so the reads keep the x, y, zoom order
                    // the proxy wrote.
                    Tile tile = getTile(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    // Presence flag matching the proxy's read: 1 followed by the tile, or 0 alone
                    // for null.
                    if (tile != null) {
                        reply.writeInt(1);
                        tile.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 1598968902:
                    reply.writeString("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
