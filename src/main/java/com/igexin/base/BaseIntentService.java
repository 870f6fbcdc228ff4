/*
 * Runs each started intent on a single background HandlerThread, in arrival order, passes it to
 * the subclass's processOnHandleIntent and then calls stopSelf with that start's id.
 * onStartCommand records the intent in messageQueue as well as posting it, and after processing
 * the worker waits on that queue before stopping. On Android O and later, onBind returns a
 * JobService wrapper whose work items are handled on the same thread.
 */
package com.igexin.base;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.igexin.base.util.InvokeUtil;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BaseIntentService extends Service {

    public static final String TAG = "BaseIntentService";
    /**
     * Default for getWaitTime: 30 * 1000 = 30000 milliseconds, the longest the worker waits after
     * each intent.
     */
    public static final long WAIT_TIME = 30 * 1000;

    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    /**
     * Created lazily by the first onStartCommand; intents are offered here on arrival and removed
     * after processing.
     */
    private BlockingQueue<Intent> messageQueue;

    private final class ServiceHandler extends Handler {

        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            onHandleIntent((Intent) message.obj);
            // A stopSelf with a start id stops the service only when that id is the latest start,
            // so intents still pending keep it alive.
            stopSelf(message.arg1);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return new JobIntentService(this).onBind(intent);
        }
        return null;


    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[GTJob]");
        thread.start();

        // getLooper blocks until the thread's looper exists, so the handler is ready before any
        // onStartCommand posts to it.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting ends the worker thread, and messages still queued on it are dropped without
        // being handled.
        mServiceLooper.quit();
    }


    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            processOnHandleIntent(intent);
            if (messageQueue != null) {
                // remove drops this intent; poll then takes the next queued intent, or blocks this
                // thread up to getWaitTime milliseconds, returning early if onStartCommand offers
                // one, so stopSelf is delayed.
                messageQueue.remove(intent);
                messageQueue.poll(getWaitTime(), TimeUnit.MILLISECONDS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected abstract void processOnHandleIntent(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (messageQueue == null) {
                messageQueue = new LinkedBlockingQueue<>();
            }
            messageQueue.offer(intent);

            Message message = mServiceHandler.obtainMessage();
            message.arg1 = startId;
            message.obj = intent;
            mServiceHandler.sendMessage(message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With START_NOT_STICKY, the system does not restart a killed service just to deliver a
        // null intent.
        return START_NOT_STICKY;
    }

    protected long getWaitTime() {
        return WAIT_TIME;
    }

    class JobIntentService extends JobService {

        JobIntentService(Service service) {
            try {
                InvokeUtil.findMethod(getClass(), "attachBaseContext", Context.class)
                        .invoke(this, service);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onStartJob(JobParameters params) {
            // Job items are handled on the handler thread, in order with started intents;
            // returning true reports the job as still running.
            mServiceHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> JobWorkItemClass = Class.forName("android.app.job.JobWorkItem");
                        Method dequeueWork = InvokeUtil.findMethod(JobParameters.class, "dequeueWork");
                        Method getIntent = InvokeUtil.findMethod(JobWorkItemClass, "getIntent");
                        // The work-item methods are reached by reflection, and any failure is
                        // caught and printed, leaving remaining items unhandled.
                        Method completeWork = InvokeUtil.findMethod(JobParameters.class, "completeWork", JobWorkItemClass);

                        while (true) {
                            Object item = dequeueWork.invoke(params);
                            if (item == null) {
                                return;
                            }
                            Intent intent = (Intent) getIntent.invoke(item);
                            // Each item is completed before onHandleIntent runs it, and a null
                            // from dequeueWork ends the loop.
                            completeWork.invoke(params, item);
                            onHandleIntent(intent);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            return false;
        }
    }
}
