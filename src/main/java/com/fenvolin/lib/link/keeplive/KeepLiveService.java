/*
 * Static helpers that put a Service into the foreground under notification id 798. setForeground
 * skips this on API 22 for one device brand matched by name. startHiddenForeground posts an empty
 * Notification below API 18. From API 18 up to below 25 it also starts InnerService, which takes
 * the same id and then drops it. From API 25 up, the variants without a caller notification do
 * nothing.
 */
package com.fenvolin.lib.link.keeplive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenvolin.lib.link.util.IdGenerator;

public class KeepLiveService {

    public static void setForeground(Service service) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("vivo")) {
                return;
            }
        }

        startHiddenForeground(service);
    }

    public static void forceForeground(Service service) {
        startHiddenForeground(service);
    }

    public static void setForeground(Service service, Notification notification) {
        service.startForeground(798, notification);
    }

    private static void startHiddenForeground(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            service.startForeground(798, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            service.startForeground(798, new Notification());
            IdGenerator.startServiceSafely(service,new Intent(service, InnerService.class));
        }
    }

    public static class InnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Because it shares id 798 with the caller, stopForeground(true) removes the
            // notification posted under that id; the service then ends itself.
            startForeground(798, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

}
