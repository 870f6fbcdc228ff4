/*
 * Hands every intent the service receives to the subclass's processIntent: from onStartCommand
 * with its start id, and on Android O and later from job work items with a null start id. Job
 * items are fetched through a JobService wrapper returned by onBind and processed synchronously
 * inside onStartJob.
 */
package com.igexin.base;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.base.util.InvokeUtil;

import java.lang.reflect.Method;

public abstract class BaseService extends Service {
    private static String TAG = "BaseService";

    @Override
    public final IBinder onBind(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return new GTJobService(this).onBind(intent);
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processIntent(intent, startId);
        // Returning the superclass result leaves the restart mode at the Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    protected abstract void processIntent(Intent intent, Integer startId);

    class GTJobService extends JobService {


        GTJobService(Service service) {
            // attachBaseContext is protected, so it is invoked by reflection to give the wrapper
            // this service as its context.
            try {
                InvokeUtil.findMethod(getClass(), "attachBaseContext", Context.class)
                        .invoke(this, service);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        @Override
        public boolean onStartJob(JobParameters params) {
            try {
                Class<?> JobWorkItemClass = Class.forName("android.app.job.JobWorkItem");
                Method dequeueWork = InvokeUtil.findMethod(JobParameters.class, "dequeueWork");
                Method getIntent = InvokeUtil.findMethod(JobWorkItemClass, "getIntent");
                Method completeWork = InvokeUtil.findMethod(JobParameters.class, "completeWork", JobWorkItemClass);
                while (true) {
                    Object item = dequeueWork.invoke(params);
                    if (item == null) {
                        // false, as every item has already been processed, so the job is not kept
                        // running.
                        return false;
                    }
                    Intent intent = (Intent) getIntent.invoke(item);
                    // processIntent runs before completeWork, so a throw leaves this item
                    // uncompleted and ends the loop.
                    processIntent(intent, null);
                    completeWork.invoke(params, item);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            return false;
        }
    }
}
