package com.google.android.gms.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Play services object wrapper: a binder interface with no calls of its own that
 * carries an object across a binder.
 */
public interface IObjectWrapper extends IInterface {

    public static abstract class Stub extends Binder implements IObjectWrapper {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /** Null for a null binder, the local object in this process, else a proxy. */
        public static IObjectWrapper asInterface(final IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IObjectWrapper) {
                return (IObjectWrapper) local;
            }
            return new IObjectWrapper() {
                public IBinder asBinder() {
                    return iBinder;
                }
            };
        }
    }
}
