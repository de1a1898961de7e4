/*
 * Binder plumbing for a factory whose seven calls each return an IObjectWrapper. On the client
 * side, Proxy writes the interface token and the call's argument into a Parcel and sends it with a
 * fixed code from 1 to 7. It then rethrows any remote exception and wraps the binder it gets back.
 * On the server side, Stub.onTransact does the reverse: it checks the token, reads the argument
 * and calls the subclass's method, then writes an empty exception header followed by the result
 * binder or null. asInterface picks between a local object and a Proxy, and both sides must agree
 * on the code, argument type and write order of every call.
 */
package com.google.android.gms.maps.model.internal;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface whose every call returns an IObjectWrapper. Each method maps to a fixed
 * transaction code (1 to 7) that both sides must agree on.
 */
public interface IBitmapDescriptorFactoryDelegate extends IInterface {
    IObjectWrapper defaultMarker() throws RemoteException;

    IObjectWrapper defaultMarkerWithHue(float hue) throws RemoteException;

    IObjectWrapper fromAsset(String assetName) throws RemoteException;

    IObjectWrapper fromBitmap(Bitmap bitmap) throws RemoteException;

    IObjectWrapper fromFile(String fileName) throws RemoteException;

    IObjectWrapper fromPath(String path) throws RemoteException;

    IObjectWrapper fromResource(int resourceId) throws RemoteException;

    /**
     * Server side of the interface. Concrete subclasses implement the seven factory methods and
     * asBinder, because this abstract class defines neither, and onTransact turns incoming parcels
     * into calls on them.
     */
    public static abstract class Stub extends Binder implements IBitmapDescriptorFactoryDelegate {

        /**
         * Client side that stands in for a binder living elsewhere. Each method blocks until the
         * reply arrives, because every transact call passes flags 0 rather than a one-way flag.
         */
        private static class Proxy implements IBitmapDescriptorFactoryDelegate {
            /**
             * Binder that every transaction is sent to; asBinder hands it back so the proxy can
             * itself be passed on to another binder call.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public IObjectWrapper fromResource(int resourceId) throws RemoteException {
                // Both parcels come from Parcel's pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because case 1 of onTransact calls enforceInterface on
                    // it before reading the int.
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeInt(resourceId);
                    // Code 1 must match case 1 in onTransact; sending another code would run a
                    // different factory method on the remote side.
                    this.mRemote.transact(1, data, reply, 0);
                    // The reply starts with an exception header, so it must be read before the
                    // binder; a remote failure is rethrown here instead of returning.
                    reply.readException();
                    // A null binder in the reply is passed to IObjectWrapper.Stub.asInterface as is.
                    // The stub writes null when its implementation returns null.
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IObjectWrapper fromAsset(String assetName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // writeString also carries null; case 2 reads it back with readString and
                    // passes it to fromAsset unchanged.
                    data.writeString(assetName);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IObjectWrapper fromFile(String fileName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Code 3 pairs with case 3, which reads this single string and calls fromFile.
                    data.writeString(fileName);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IObjectWrapper defaultMarker() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Only the token is written; case 4 reads nothing after enforceInterface.
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IObjectWrapper defaultMarkerWithHue(float hue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Written as a float and read with readFloat in case 5, so the hue keeps its
                    // exact bits, for example 210.0f arrives as 210.0f.
                    data.writeFloat(hue);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IObjectWrapper fromBitmap(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // A presence flag comes before the bitmap so that null can be sent. For a null
                    // bitmap only 0 is written, and case 6 then passes null to fromBitmap without
                    // parsing anything.
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IObjectWrapper fromPath(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeString(path);
                    // Code 7 pairs with case 7, which reads the path string and calls fromPath.
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. When the binder has a local interface registered under
         * this descriptor that implements the type, that object is used directly with no
         * parceling; otherwise calls go through a new Proxy.
         */
        public static IBitmapDescriptorFactoryDelegate asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IBitmapDescriptorFactoryDelegate))
                    ? new Proxy(iBinder) : (IBitmapDescriptorFactoryDelegate) queryLocalInterface;
        }

        /**
         * Every numbered case checks the token before reading, and enforceInterface throws a
         * SecurityException on a mismatch. The case then writes the no-exception header before the
         * result, which is the order the proxy reads in.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared result slot for the cases that don't declare their own.
            IObjectWrapper wrapper;
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    IObjectWrapper resourceWrapper = fromResource(data.readInt());
                    reply.writeNoException();
                    // Writes null when the implementation returns null, so callers must handle a
                    // null IObjectWrapper.
                    reply.writeStrongBinder(resourceWrapper != null ? resourceWrapper.asBinder() : null);
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = fromAsset(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = fromFile(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 4:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = defaultMarker();
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 5:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = defaultMarkerWithHue(data.readFloat());
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 6:
                    Bitmap bitmap;
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Mirrors the proxy's presence flag: nonzero means a Bitmap follows in the
                    // parcel, and 0 means null.
                    if (data.readInt() != 0) {
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }
                    IObjectWrapper bitmapWrapper = fromBitmap(bitmap);
                    reply.writeNoException();
                    reply.writeStrongBinder(bitmapWrapper != null ? bitmapWrapper.asBinder() : null);
                    return true;
                case 7:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = fromPath(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                // Answers with the descriptor string alone, without enforceInterface, so a caller
                // can ask which interface this binder serves.
                case 1598968902:
                    reply.writeString("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
