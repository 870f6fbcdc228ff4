/*
 * Hand-written Binder interface that lets a bound client query link status and exchange Messengers
 * with the link process. The Stub runs in the service and dispatches incoming transaction codes to
 * the three abstract methods. asInterface gives callers either that Stub directly, when in the
 * same process, or a Proxy that marshals each call into Parcels. Every transaction starts with the
 * interface token, and every reply carries an exception header before any result, so Proxy and
 * Stub must agree on codes and write order.
 */
package com.fenvolin.lib.link.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 长链接进程服务的跨进程接口，按 AIDL 生成代码的形式写成
 */
public interface ILinkProcessService extends IInterface {

    boolean isConnected() throws RemoteException;

    /**
     * 长链接进程的接收器
     */
    Messenger getSender() throws RemoteException;

    /**
     * 设置主进程的接收器
     */
    void setReceiver(Messenger receiver) throws RemoteException;

    abstract class Stub extends Binder implements ILinkProcessService {

        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact; a
         * mismatch makes the call fail.
         */
        private static final String DESCRIPTOR = "com.fenvolin.lib.link.ipc.ILinkProcessService";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, and Proxy and onTransact share these
         * constants.
         */
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSender = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setReceiver = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering the local interface lets queryLocalInterface return this Stub to
            // same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILinkProcessService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the Stub itself, so calls skip Parcel marshalling;
            // any other binder is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILinkProcessService) {
                return (ILinkProcessService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before the switch.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean connected = isConnected();
                    // The exception header must come before the result, because Proxy's transact
                    // calls readException before the value is read.
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case TRANSACTION_getSender:
                    data.enforceInterface(DESCRIPTOR);
                    Messenger sender = getSender();
                    reply.writeNoException();
                    Messenger.writeMessengerOrNullToParcel(sender, reply);
                    return true;
                case TRANSACTION_setReceiver:
                    data.enforceInterface(DESCRIPTOR);
                    setReceiver(Messenger.readMessengerOrNullFromParcel(data));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILinkProcessService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isConnected() throws RemoteException {
                // The reply returned by transact is owned here and recycled in finally.
                Parcel reply = transact(TRANSACTION_isConnected, null, false);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Messenger getSender() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getSender, null, false);
                try {
                    return Messenger.readMessengerOrNullFromParcel(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setReceiver(Messenger receiver) throws RemoteException {
                // The reply holds only the exception header, which transact has already checked,
                // so it is recycled at once.
                transact(TRANSACTION_setReceiver, receiver, true).recycle();
            }

            /**
             * Returns the reply positioned after its exception header, and the caller must recycle
             * it. On failure the reply is recycled here before rethrowing, and the data Parcel is
             * recycled in every case.
             */
            private Parcel transact(int code, Messenger argument, boolean hasArgument) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag, not a null check, decides whether an argument is written, so
                    // setReceiver(null) still writes a null Messenger, which the Stub reads back
                    // as null.
                    if (hasArgument) {
                        Messenger.writeMessengerOrNullToParcel(argument, data);
                    }
                    // Flag 0 makes the call synchronous, so reply is filled by the time transact
                    // returns.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
