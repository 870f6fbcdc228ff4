/*
 * Wraps the push service's raw binder and writes request transactions by hand, plus an app-label
 * helper and a device code enum. sendRequest writes an interface token, an int 1, the intent and
 * the reply binder in an order the service must read back the same way.
 */
package com.quaberel.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.quaberel.sdk.aidl.IAIDLCallback;

public class CoreConsts {
    private IBinder binder;

    CoreConsts(IBinder binder) {
        this.binder = binder;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        try {
            int labelRes;

            // A labelRes of 0 means the label is a literal string, so it falls back to loadLabel;
            // any failure, such as an unreadable resource, yields an empty string.
            labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            if (labelRes == 0) {
                return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            }

            return context.getResources().getString(labelRes);
        } catch (Throwable e) {
            return "";
        }
    }

    public IBinder getBinder() {
        return binder;
    }

    public void sendRequest(Intent intent, com.quaberel.sdk.aidl.IAIDLCallback callback) throws RemoteException {
        Parcel datain = Parcel.obtain();
        Parcel dataout = Parcel.obtain();

        // 事务 id 为 1，服务端 onTransact 中对应处理
        try {
            datain.writeInterfaceToken("com.getui.vendor.push.core.IAIDLInvoke");
            datain.writeInt(1);
            intent.writeToParcel(datain, 0);
            // A null callback writes a null binder, so the service gets no reply channel.
            datain.writeStrongBinder(callback != null ? callback.asBinder() : null);
            binder.transact(1, datain, dataout, 0);
            // Rethrows locally any exception the service wrote into the reply parcel.
            dataout.readException();
        } finally {
            dataout.recycle();
            datain.recycle();
        }
    }

    public enum Device {
        NONE(-1),
        SMARTISAN(0),
        HISENSE(1),
        SONY(2);

        public int code;

        Device(int code) {
            this.code = code;
        }
    }
}
