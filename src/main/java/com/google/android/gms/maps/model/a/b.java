package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.a.c;

/**
 * Binder interface whose every call returns a c. Each method maps to a fixed transaction code (1
 * to 7) that both sides must agree on.
 */
public interface b extends IInterface {
    c a() throws RemoteException;

    c a(float f) throws RemoteException;

    c a(String str) throws RemoteException;

    c a(Bitmap bitmap) throws RemoteException;

    c b(String str) throws RemoteException;

    c c(String str) throws RemoteException;

    c a(int i) throws RemoteException;

    /**
     * Server-side stub. A subclass implements the seven methods, and onTransact decodes incoming
     * parcels and calls them.
     */
    public static abstract class a extends Binder implements b {

        /**
         * Client-side proxy. It forwards each call over the held IBinder and blocks until a reply
         * arrives.
         */
        private static class a_2 implements b {
            private IBinder a_4;

            a_2(IBinder iBinder) {
                this.a_4 = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.a_4;
            }

            @Override
            public c a(int i) throws RemoteException {
                // Both parcels are obtained from the pool and always returned in finally, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match what onTransact checks with enforceInterface, or the
                    // remote side rejects the call.
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeInt(i);
                    this.a_4.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote with writeNoException's
                    // counterpart, before the result is read.
                    reply.readException();
                    // A null binder in the reply is passed to c.a.a as is. The stub writes null
                    // when its implementation returns null.
                    return c.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public c a(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeString(str);
                    // Code 2 and code 3 both send one string. Only the transaction code tells the
                    // receiver which method to run.
                    this.a_4.transact(2, data, reply, 0);
                    reply.readException();
                    return c.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public c b(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeString(str);
                    this.a_4.transact(3, data, reply, 0);
                    reply.readException();
                    return c.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public c a() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    this.a_4.transact(4, data, reply, 0);
                    reply.readException();
                    return c.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public c a(float f) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeFloat(f);
                    this.a_4.transact(5, data, reply, 0);
                    reply.readException();
                    return c.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public c a(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // The leading int is a presence flag (1 = bitmap follows, 0 = null).
                    // onTransact case 6 reads it before unparceling.
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.a_4.transact(6, data, reply, 0);
                    reply.readException();
                    return c.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public c c(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    data.writeString(str);
                    this.a_4.transact(7, data, reply, 0);
                    reply.readException();
                    return c.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. In the same process it returns the local object directly
         * and skips parceling. Otherwise it wraps the binder in a proxy.
         */
        public static b a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof b)) ? new a_2(iBinder) : (b) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            c wrapper;
            switch (code) {
                case 1:
                    // Each case checks the interface token first, so a parcel with the wrong
                    // descriptor fails before any argument is read.
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    c resourceWrapper = a(data.readInt());
                    reply.writeNoException();
                    // Writes null when the implementation returns null, so callers must handle a
                    // null c.
                    reply.writeStrongBinder(resourceWrapper != null ? resourceWrapper.asBinder() : null);
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = a(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = b(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 4:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = a();
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 5:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = a(data.readFloat());
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 6:
                    Bitmap bitmap;
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Mirrors the proxy's presence flag. A 0 yields a null bitmap instead of
                    // reading a Bitmap that was never written.
                    if (data.readInt() != 0) {
                        bitmap = (Bitmap) Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }
                    c bitmapWrapper = a(bitmap);
                    reply.writeNoException();
                    reply.writeStrongBinder(bitmapWrapper != null ? bitmapWrapper.asBinder() : null);
                    return true;
                case 7:
                    data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    wrapper = c(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                // This value is the platform's INTERFACE_TRANSACTION code. It answers with the
                // descriptor and carries no token check.
                case 1598968902:
                    reply.writeString("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    return true;
                default:
                    // Unknown codes are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
