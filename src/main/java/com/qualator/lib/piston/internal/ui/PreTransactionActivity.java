/*
 * Base activity that, when a launched activity returns with a KEY_RETURN_INDEX extra, moves to
 * that index and remaps the exit shared elements to the views there. onActivityReenter stores the
 * index and, if isVisibleAtPosition accepts it, postpones the enter transition, calls gotoPosition
 * and restarts the transition on a later main-thread message. The exit callback then consumes the
 * index once.
 */
package com.qualator.lib.piston.internal.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.SharedElementCallback;

import java.util.List;
import java.util.Map;

/**
 * 返回本页时，根据返回的索引重新映射共享元素，使转场动画对应到正确位置的视图
 */
public abstract class PreTransactionActivity extends AppCompatActivity {

    public static final String KEY_RETURN_INDEX = "key_return_index";
    /**
     * -1 means no pending return; the callback resets it after one mapping, so later transitions
     * keep the default elements.
     */
    private int mCalledReturnIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    if (mCalledReturnIndex != -1) {
                        sharedElements.putAll(getSharedElements(mCalledReturnIndex));
                        mCalledReturnIndex = -1;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && data != null) {
            mCalledReturnIndex = data.getIntExtra(KEY_RETURN_INDEX, -1);
            if (mCalledReturnIndex != -1) {
                //条件：校验是否在该位置的view
                if (isVisibleAtPosition(mCalledReturnIndex)) {
                    postponeEnterTransition();
                    gotoPosition(mCalledReturnIndex);
                    // Posting defers the restart to a later main-thread message, after
                    // gotoPosition has run.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                startPostponedEnterTransition();
                            }
                        }
                    });
                }
            }
        }
    }


    protected abstract void gotoPosition(int position);

    protected abstract boolean isVisibleAtPosition(int calledReturnPos);

    /**
     * Subclasses return transition names mapped to the views at the given index; the result is
     * merged into the framework's sharedElements map.
     */
    protected abstract Map<String, View> getSharedElements(int index);

}
