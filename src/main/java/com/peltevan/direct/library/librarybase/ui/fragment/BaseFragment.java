/*
 * Base fragment that can wrap its own root view in a decor view that handles load states. When
 * useCustomLayout returns true, onCreateView takes the root from getCustomView2 or
 * getCustomLayoutId, has the MTBaseDecorViewDelegate wrap it, and registers the fragment as retry
 * listener; otherwise the parent class supplies the view. Loading UI is dismissed when the view is
 * destroyed. Activity launches that fail with request code -1 are retried from the application
 * context.
 */
package com.peltevan.direct.library.librarybase.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.design.widget.dialog.LoadingDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.ui.MTBaseDecorViewDelegate;
import com.peltevan.direct.library.librarybase.ui.view.DecorView;
import com.peltevan.direct.library.librarybase.ui.view.LoadStatusView;
import com.jalnelix.android.lib.lifecycle.app.LifecycleFragment;
import com.qualator.framework.annotation.Export;

@Export
public class BaseFragment extends LifecycleFragment implements LoadStatusView.RetryListener {

    /**
     * Created in the constructor, so it exists before any lifecycle callback.
     */
    private MTBaseDecorViewDelegate decorViewDelegate;
    /**
     * Set to the host activity in onCreate; null before then.
     */
    protected Context context;
    private static Logger logger = LoggerFactory.getLogger("MTBaseFragment");

    public BaseFragment() {
        decorViewDelegate = new MTBaseDecorViewDelegate();
    }

    @Deprecated
    protected LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses opt in through useCustomLayout; otherwise neither the decor view nor the
        // retry listener is set up.
        if (!useCustomLayout()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View rootView = createRootView(inflater, container, savedInstanceState);
        DecorView decorView = decorViewDelegate.attachDecorView(getActivity(), rootView, useCustomLayout(), false);
        decorViewDelegate.setLoadStatusListener(this);
        return decorView;
    }

    private View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View customView = getCustomView2(inflater, container, savedInstanceState);
        int layoutId = getCustomLayoutId();
        // At least one source is required, either a non-null custom view or a positive layout id;
        // with neither, view creation throws.
        if (customView == null && layoutId <= 0) {
            // 提供 custom view 错误
            throw new RuntimeException("You should provide root view by " +
                    "getCustomLayout() or getCustomView()");
        }

        // A custom view takes priority, and the layout id is used only when none is given.
        // Inflating with a null parent drops the root's XML layout params.
        if (customView == null) {
            customView = inflater.inflate(layoutId, null);
        }

        return customView;
    }

    protected View getCustomView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // do nothing
        return null;
    }

    protected boolean useCustomLayout() {
        return false;
    }

    protected int getCustomLayoutId() {
        return 0;
    }

    @Override
    public void onRetry() {

    }

    protected MTBaseDecorViewDelegate getDecorViewDelegate() {
        return decorViewDelegate;
    }

    public void dismissDialogs() {
        // Skips the work when there is no live host activity, for example after detach or while
        // finishing.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (getDecorViewDelegate() != null) {
            getDecorViewDelegate().finishLoading();
        }
        // Also dismisses the deprecated loadingDialog if a subclass created and showed it.
        if (null != loadingDialog) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after the view is torn down so no loading UI is left showing.
        dismissDialogs();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            logger.logError("我帮你try了一下尝试用application打开", e);
            e.printStackTrace();
            // Only a launch with request code -1 is retried. With a real code the error is
            // rethrown, since a launch from the application context could not deliver a result to
            // this fragment.
            if (requestCode != -1) {
                throw e;
            } else {
                try {
                    // NEW_TASK is required to start an activity from a non-activity context. If
                    // this attempt also fails, the first exception is the one thrown.
                    WDLiveApp.WDLiveAppContext.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception ex) {
                    // 这会就是彻底抛出异常了
                    throw e;
                }
            }
        }
    }
}
