/*
 * Adapts ThorCallback so results reach a subclass only while the UI owner it was bound to is still
 * usable. Each UI constructor stores a weak reference to one owner: an activity, a framework
 * fragment, a support fragment or a view. The final onSuccess, onFailure and onFinished methods
 * ask shouldCallback before forwarding to the matching WithLifecycle hook, and failures first pass
 * through formatThorException, which fills in a user-facing description. Callbacks built from a
 * Class, TypeToken or Type hold no owner, so shouldCallback rejects them and their hooks never
 * run.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.jalnelix.android.lib.adaptee.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public abstract class ThorLifecycleCallback<T> extends ThorCallback<T> {

    /**
     * Each constructor sets at most one of these references. They are weak, so a pending request
     * does not keep the UI object alive.
     */
    private WeakReference<View> mViewWeakRef;
    private WeakReference<Activity> mActivityWeakRef;
    private WeakReference<Fragment> mFragmentWeakRef;
    private WeakReference<androidx.fragment.app.Fragment> mSupportFragmentWeakRef;

    public ThorLifecycleCallback(Activity activity) {
        // The cast selects the Class overload of the superclass constructor; a bare null would
        // match several overloads and not compile.
        super((Class) null);
        this.mActivityWeakRef = new WeakReference<Activity>(activity);
    }

    public ThorLifecycleCallback(Fragment fragment) {
        super((Class) null);
        this.mFragmentWeakRef = new WeakReference<Fragment>(fragment);
    }

    public ThorLifecycleCallback(androidx.fragment.app.Fragment fragment) {
        super((Class) null);
        this.mSupportFragmentWeakRef = new WeakReference<androidx.fragment.app.Fragment>(fragment);
    }

    public ThorLifecycleCallback(View view) {
        super((Class) null);
        this.mViewWeakRef = new WeakReference<View>(view);
    }

    /**
     * No owner is stored here, so shouldCallback returns false and no hook runs for callbacks made
     * this way.
     */
    public ThorLifecycleCallback(Class<T> clazz) {
        super(clazz);
    }

    public ThorLifecycleCallback(TypeToken<T> typeToken) {
        super(typeToken);
    }

    public ThorLifecycleCallback(Type type) {
        super(type);
    }

    @Override
    public final void onSuccess(ThorStatus status, T result) {
        if (!shouldCallback()) {
            return;
        }
        onSuccessWithLifecycle(status, result);
    }

    @Override
    public final void onFailure(ThorException exception) {
        if (!shouldCallback()) {
            return;
        }

        onFailureWithLifecycle(formatThorException(exception));
    }

    @Override
    public final void onFinished() {
        if (!shouldCallback()) {
            return;
        }
        onFinishedWithLifecycle();
    }

    /**
     * Checks the owners in a fixed order: activity, framework fragment, support fragment, view. It
     * returns true only when the stored referent still exists and passes every check for its kind.
     */
    private boolean shouldCallback() {
        if (mActivityWeakRef != null) {
            Activity activity = mActivityWeakRef.get();
            if (activity == null) {
                return false;
            }

            if (activity.isFinishing()) {
                return false;
            }

            // isDestroyed exists only from API 17. An exception here is printed and the activity
            // is treated as not destroyed.
            try {
                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else if (mFragmentWeakRef != null) {
            Fragment fragment = mFragmentWeakRef.get();
            if (fragment == null) {
                return false;
            }

            // A fragment is usable only if its host activity passes the same checks as a directly
            // bound activity and the fragment itself is not detached.
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return false;
            }

            if (activity.isFinishing()) {
                return false;
            }

            try {
                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fragment.isDetached()) {
                return false;
            }
            return true;
        } else if (mSupportFragmentWeakRef != null) {
            androidx.fragment.app.Fragment fragment = mSupportFragmentWeakRef.get();
            if (fragment == null) {
                return false;
            }

            Activity activity = fragment.getActivity();
            if (activity == null) {
                return false;
            }

            if (activity.isFinishing()) {
                return false;
            }

            try {
                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fragment.isDetached()) {
                return false;
            }
            return true;
        } else if (mViewWeakRef != null) {
            View view = mViewWeakRef.get();
            if (view == null) {
                return false;
            }
            // A view must still have a window token and be attached to a window.
            if (view.getWindowToken() == null) {
                return false;
            }
            if (!ViewCompat.isAttachedToWindow(view)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves the message in order. A null exception becomes a new DEFAULT_ERROR exception. A
     * description that is already set is kept. A network error gets a "network is slow, try later"
     * text, and the need-login code gets a "session expired, log in again" text. Anything else
     * gets a generic "system busy, try later" text.
     */
    protected ThorException formatThorException(ThorException exception) {
        if (exception == null) {
            return new ThorException(ThorCode.DEFAULT_ERROR);
        }

        if (!TextUtils.isEmpty(exception.getDescription())) {
            return exception;
        }

        if (exception.isNetworkError()) {
            exception.setDescription("网络不太顺畅，请稍后再试");
            return exception;
        }

        if (exception.getCode() == ThorCode.ACCOUNT_ERROR_NEED_LOGIN.getCode()) {
            exception.setDescription("用户信息已过期，请重新登录");
            return exception;
        }

        if (TextUtils.isEmpty(exception.getDescription())) {
            exception.setDescription("系统开小差，请稍后再试");
        }
        return exception;
    }

    /**
     * Called only when shouldCallback allows it, with the result unchanged.
     */
    public abstract void onSuccessWithLifecycle(ThorStatus status, T result);

    /**
     * Receives the exception after formatThorException, so its description is filled in.
     */
    public abstract void onFailureWithLifecycle(ThorException exception);

    /**
     * 默认空实现，如果关注请求结束的回调，实现该方法即可
     */
    public void onFinishedWithLifecycle() {
    }
}
