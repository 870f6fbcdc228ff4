/*
 * Binder callback through which a remote process hands back a result Intent. Stub registers itself
 * under the descriptor and turns transaction 1 into a call to call(Intent).
 */
package com.quaberel.sdk.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务端回调接口: 服务端以事务 id 1 回传结果 Intent
 */
public interface IAIDLCallback extends IInterface {

    void call(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IAIDLCallback {
        private static final String DESCRIPTOR = "com.getui.vendor.push.core.IAIDLCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes go to Binder's default handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws SecurityException when the caller wrote a different
            // descriptor, so both sides must use the same string.
            data.enforceInterface(DESCRIPTOR);
            // The sender writes 1 before a parcelled Intent and 0 for none, so a 0 delivers null
            // to call.
            call(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
