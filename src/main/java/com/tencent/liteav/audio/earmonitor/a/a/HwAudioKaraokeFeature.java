/*
 * Binder interface for karaoke controls, written in the usual AIDL form. On the service side, Stub
 * decodes each incoming transaction in onTransact and calls the abstract methods that an
 * implementation supplies. On the client side, Proxy writes the arguments into a Parcel, transacts
 * on the remote binder and reads the result back. Both sides must agree on the descriptor string,
 * on transaction codes 1 to 5 (in the order the methods are declared) and on the order of
 * arguments in each Parcel. asInterface chooses between a local object and a Proxy.
 */
package com.tencent.liteav.audio.earmonitor.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface HwAudioKaraokeFeature extends IInterface {
    public abstract boolean isKaraokeEnabled() throws RemoteException;

    public abstract int setKaraokeEnabled(boolean enabled)
            throws RemoteException;

    public abstract int getKaraokeStatus() throws RemoteException;

    public abstract int setKaraokeParam(String key, int value)
            throws RemoteException;

    public abstract void setKaraokeEffect(String effect)
            throws RemoteException;

    /**
     * Service implementations extend this and supply the five methods; callers get the interface
     * through asInterface.
     */
    public static abstract class Stub extends Binder implements HwAudioKaraokeFeature {

        /**
         * Returns the local object when the binder lives in the same process; otherwise it wraps
         * the binder in a Proxy. A null binder gives null.
         */
        public static HwAudioKaraokeFeature asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                return (localInterface != null) && ((localInterface instanceof HwAudioKaraokeFeature)) ? (HwAudioKaraokeFeature) localInterface : new Proxy(binder);
            }
        }

        /**
         * Each case first checks the descriptor the caller wrote with writeInterfaceToken, and
         * enforceInterface throws SecurityException on a mismatch. It then writes writeNoException
         * ahead of any result, matching the Proxy's readException before readInt.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int i;
            switch (code) {
                // Answers the standard descriptor query with the same string used for the token
                // checks.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    return true;
                case 1:
                    data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // A boolean crosses the binder as an int, 1 for true and 0 for false.
                    i = isKaraokeEnabled() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 2:
                    data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // Any non-zero int counts as true, so the Proxy's 1 and any other non-zero
                    // value both enable.
                    boolean enabled = data.readInt() != 0;
                    i = setKaraokeEnabled(enabled);
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 3:
                    data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    i = getKaraokeStatus();
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 4:
                    data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // The key is read before the value, the same order the Proxy writes them; for
                    // example, setKaraokeParam("k", 3) sends the token, then "k", then 3.
                    String str = data.readString();
                    i = data.readInt();
                    i = setKaraokeParam(str, i);
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 5:
                    data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // Nothing is written after writeNoException, since this method returns no
                    // value.
                    setKaraokeEffect(data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds only the remote binder; each call is one transaction and throws RemoteException if
         * the binder call fails.
         */
        static final class Proxy implements HwAudioKaraokeFeature {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final boolean isKaraokeEnabled() throws RemoteException {
                // Parcels come from the shared pool and are returned in the finally block even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // Flag 0 makes this a two-way call that waits for the reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; after
                    // writeNoException it just moves past the header.
                    reply.readException();
                    // Non-zero is decoded as true, the reverse of the Stub's 1/0 encoding.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public final int setKaraokeEnabled(boolean enabled)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // Sent as 1 or 0; the Stub reads it back with a non-zero test.
                    data.writeInt(enabled ? 1 : 0);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int getKaraokeStatus() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int setKaraokeParam(String key, int value)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    data.writeString(key);
                    data.writeInt(value);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setKaraokeEffect(String effect)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    data.writeString(effect);
                    this.remote.transact(5, data, reply, 0);
                    // The reply is still checked for an exception even though the method returns
                    // nothing.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
