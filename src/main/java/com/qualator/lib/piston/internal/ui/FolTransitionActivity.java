/*
 * Base activity that, from Lollipop MR1 on, postpones its enter transition and maps the shared
 * element to the view for the subclass's current position.
 */
package com.qualator.lib.piston.internal.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.SharedElementCallback;

import java.util.List;
import java.util.Map;

public abstract class FolTransitionActivity extends AppCompatActivity implements TransitionProvider {

    public static final String KEY_RETURN_INDEX = "key_return_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The enter transition stays postponed until startPostponedEnterTransition is called,
            // which this class never does.
            postponeEnterTransition();
            // 设置共享元素
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // An empty name or a null view keeps the default mapping. Otherwise every
                    // mapping is replaced by the single pair for the current page.
                    int currentPosition = getCurrentPosition();
                    String transactionName = getTransactionName(currentPosition);
                    View transactionView = getTransactionView(currentPosition);
                    if (TextUtils.isEmpty(transactionName) || null == transactionView) {
                        // 设置默认
                        super.onMapSharedElements(names, sharedElements);
                    } else {
                        // 设置
                        sharedElements.clear();
                        sharedElements.put(transactionName, transactionView);
                    }
                }
            });
        }
    }

    protected abstract View getTransactionView(int index);

    protected abstract String getTransactionName(int index);

    protected abstract int getCurrentPosition();

}
