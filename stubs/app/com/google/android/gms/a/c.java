package com.google.android.gms.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Play services object wrapper: a binder interface with no calls of its own that
 * carries an object across a binder.
 */
public interface c extends IInterface {

    public static abstract class a extends Binder implements c {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public a() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /** Null for a null binder, the local object in this process, else a proxy. */
        public static c a(final IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof c) {
                return (c) local;
            }
            return new c() {
                public IBinder asBinder() {
                    return iBinder;
                }
            };
        }
    }
}
