/*
 * Defines the callback contract for API requests: Callback2 receives a typed result on success, an
 * ApiError on failure, and a finish notice. EmptyCallback gives no-op bodies, so callers override
 * only what they need; as a member class of an interface it is implicitly static. CallbackWrapper
 * forwards each of the three calls to the callback it wraps and silently drops them when that
 * callback is null. ApiExecutor subclasses CallbackWrapper to move delivery onto the main thread.
 */
package com.peltevan.direct.library.network;

import com.qualator.framework.annotation.Export;

/**
 * 网络请求callback
 */
@Export
public interface ApiCallbacks {

    @Export
    @Deprecated
    public interface LegacyCallback<T> extends Callback2<T> {

    }

    /**
     * 请求结果callback
     *
     * @param <T> result泛型
     */
    @Export
    public interface Callback2<T> {
        /**
         * 请求成功回调
         *
         * @param result
         */
        void onSuccess(T result);

        /**
         * 请求失败回调
         *
         * @param error
         */
        void onFail(ApiError error);

        /**
         * 请求完成回调
         */
        void onFinished();
    }

    /**
     * 空的callback 提供默认实现
     *
     * @param <T> result泛型
     */
    @Export
    public class EmptyCallback<T> implements Callback2<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFail(ApiError error) {
        }

        @Override
        public void onFinished() {
        }
    }


    @Export
    @Deprecated
    public static class CallbackWrapper<T> implements LegacyCallback<T> {
        /**
         * The wrapped caller callback, which may be null, in which case every forwarded call is
         * dropped. ApiExecutor reads this field directly to resolve the result type.
         */
        protected Callback2<T> callback;

        public CallbackWrapper(Callback2<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(final T result) {
            invokeSuccess(result, callback);
        }

        @Override
        public void onFail(final ApiError error) {
            invokeFail(error, callback);
        }

        @Override
        public void onFinished() {
            invokeFinished(callback);
        }

        private static void invokeSuccess(final Object result, final Callback2 callback) {
            if (callback == null) {
                return;
            }
            callback.onSuccess(result);
        }

        private static void invokeFail(final ApiError error, final Callback2 callback) {
            if (callback == null) {
                return;
            }
            callback.onFail(error);
        }

        private static void invokeFinished(final Callback2 callback) {
            if (callback == null) {
                return;
            }
            callback.onFinished();
        }
    }
}
