/*
 * Replaces the service that PushManager binds to with a local Binder and checks the round trip.
 * The test registers a resolve entry for the push action and maps its component to RelayService,
 * so binding hands PushManager that binder. The relay reads each transact as an interface token,
 * an int, an Intent and a callback binder, logs the request, and answers through the callback with
 * either an echoed token or a new one. The test checks that the first result arrives on the main
 * thread, that a token lands in the "push" preferences, and that the new token rides on a later
 * request.
 */
package com.quaberel.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.quaberel.sdk.aidl.ICallbackResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /** The app answering the push intent: it hands out a token, then echoes it back on register. */
    static class RelayService extends Binder {
        /**
         * Each entry reads "action pkg token", in arrival order; the final assertion reads the
         * third.
         */
        final List<String> requests = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws if the caller wrote a different descriptor, which fails the
            // test.
            data.enforceInterface("com.getui.vendor.push.core.IAIDLInvoke");
            // The int ahead of the Intent is read and ignored; 484 writes 1 in the same place for
            // the answer.
            data.readInt();
            Intent request = Intent.CREATOR.createFromParcel(data);
            IBinder callback = data.readStrongBinder();
            requests.add(request.getAction() + " " + request.getStringExtra("pkg") + " " + request.getStringExtra("token"));

            Intent answer = new Intent();
            // An action ending in chcidChanged gets the fixed token "relay-token". Any other
            // request gets its own token echoed back under the action "token".
            if (request.getAction().endsWith("chcidChanged")) {
                answer.putExtra("action", "chcidChanged").putExtra("token", "relay-token");
            } else {
                answer.putExtra("action", "token").putExtra("token", request.getStringExtra("token"));
            }
            Parcel out = Parcel.obtain();
            out.writeInterfaceToken("com.getui.vendor.push.core.IAIDLCallback");
            out.writeInt(1);
            answer.writeToParcel(out, 0);
            try {
                // One-way call with a null reply. A failure is rethrown as an AssertionError.
                callback.transact(1, out, null, IBinder.FLAG_ONEWAY);
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                out.recycle();
            }
            // Marks the reply as carrying no exception before reporting the call as handled.
            reply.writeNoException();
            return true;
        }
    }

    @Test
    public void sendActionRelaysOverTheBoundServiceAndCallsBackOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("com.relay", "com.relay.PushService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        // The push action now resolves to this component, and the next line makes binding that
        // component return relay.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.getui.vendor.action.push"), info);
        RelayService relay = new RelayService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, relay);

        final List<Intent> results = new ArrayList<>();
        PushManager.getInstance().sendAction(context, "ups.register", null, new ICallbackResult() {
            @Override
            public void onResult(Context c, Intent intent) {
                // Every result must be delivered on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                results.add(intent);
            }
        });
        SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        // Waits, up to about five seconds, until there is a first result and a "token" preference
        // is saved.
        for (int i = 0; i < 500 && (results.isEmpty() || !prefs.contains("token")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The first result answers the register request with the action "token".
        assertEquals("token", results.get(0).getStringExtra("action"));
        // The service's token change is saved and rides on the requests after it.
        PushManager.getInstance().sendAction(context, "ups.register", null, null);
        // Only the relay's log is awaited here, with no looper idling. Three entries means the
        // first register, the request that produced relay-token, and the second register.
        for (int i = 0; i < 500 && relay.requests.size() < 3; i++) {
            Thread.sleep(10);
        }
        // The third request carries "relay-token", which the relay only hands out in a
        // chcidChanged answer. So the new token was stored and sent with the next request.
        assertEquals("ups.register " + context.getPackageName() + " relay-token", relay.requests.get(2));
    }
}
