/*
 * Lets the host edit, publish or close a live room's announcement through a dialog. showDialog
 * builds the dialog, fills the text box from the last known notice, and caps its length at a
 * configured size. The publish and close buttons call the "live.upAndSendNotice" and
 * "live.closeNotice" APIs. Their success callbacks update the held notice and the shared
 * PushSettings open flag, dismiss the dialog and notify the listener. Notice state thus lives both
 * in this presenter and in PushSettings, and each later dialog reads both.
 */
package com.peltevan.direct.business.pushflow.poster;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.design.widget.dialog.SafeDialog;
import com.fenvolin.wdutils.DisplayUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.util.PushSettings;
import com.peltevan.direct.library.config.ConfigManager;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.peltevan.direct.library.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementPresenter {
    /**
     * Default length limit, also used whenever the configured size cannot be parsed or is out of
     * range.
     */
    private final int maxLength = 100;
    private MTBaseActivity activity;
    /**
     * Last known announcement. It starts empty, so the dialog opens with a blank box until
     * setNotice or a successful publish fills it.
     */
    private String notice = "";
    private AnnouncementListener listener;
    private long roomId;
    private PushSettings settings = PushSettings.getInstance();

    public AnnouncementPresenter(MTBaseActivity activity, long roomId, AnnouncementListener listener) {
        this.activity = activity;
        this.roomId = roomId;
        this.listener = listener;
    }

    /**
     * Empty input is ignored, so callers cannot clear the notice here; only a successful close
     * resets it to "".
     */
    public void setNotice(String notice) {
        if (!TextUtils.isEmpty(notice)) {
            this.notice = notice;
        }
    }

    public void showDialog() {
        // The limit starts at 100, so any failure inside the try leaves that value. A configured
        // "600" or "0" is reset to 100. "abc" throws from parseInt before the assignment and is
        // caught, which also leaves 100.
        int mAnnencementSize = maxLength;
        try {
            mAnnencementSize = Integer.parseInt(ConfigManager.getString(WDLiveApp.WDLiveAppContext, maxLength + "", "url", "h5", "stream", "announcement_size"));
            if (mAnnencementSize <= 0 || mAnnencementSize > 500) {
                mAnnencementSize = maxLength;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Layout and size are applied in onCreate, so once shown the window is 80% of the screen
        // width with wrapped height.
        final SafeDialog dialog = new SafeDialog(activity, R.style.peltevan_dialogstyle) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                this.setContentView(R.layout.mt_announcement_dialog);
                int dialog_width = (int) (DisplayUtils.getScreenWidth(activity) * 0.8);
                getWindow().setLayout(dialog_width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        };
        // Back presses and outside touches cannot dismiss the dialog. It closes only through its
        // controls or after a successful request.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // These lookups must come after show(), because show() runs onCreate, which sets the
        // content view they search.
        View dialogCloseBtn = dialog.findViewById(R.id.ann_dialog_close_btn);
        dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNotice(dialog);
            }
        });
        if (settings.isNoticeOpen()) {
            dialogCloseBtn.setVisibility(View.VISIBLE);
        } else {
            dialogCloseBtn.setVisibility(View.GONE);
        }

        // This control only dismisses the dialog and notifies the listener. It sends no request
        // and leaves the notice unchanged.
        dialog.findViewById(R.id.live_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNoticeChanged();
                }
            }
        });

        final TextView wordNumTV = dialog.findViewById(R.id.ann_dialog_word_num_tv);
        final EditText annDialogEditText = dialog.findViewById(R.id.ann_dialog_edittext);
        // The counter shows current length over the limit: a stored 12-character notice with a
        // limit of 100 shows "12/100". The cursor is placed after the seeded text.
        if(!TextUtils.isEmpty(notice)){
            annDialogEditText.setText(notice);
            annDialogEditText.setSelection(notice.length());
            wordNumTV.setText(notice.length() + "/" + mAnnencementSize);
        }else{
            wordNumTV.setText("0/" + mAnnencementSize);
        }
        // The LengthFilter blocks input beyond the limit, and the watcher below also trims any
        // excess and keeps the counter in step.
        annDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mAnnencementSize)});
        // Focus and the soft keyboard are requested 300 ms later, posted on a Handler for the
        // current thread, so the dialog window has appeared first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                annDialogEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(annDialogEditText, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
        // The limit is copied into a final local so the anonymous watcher can capture it.
        final int finalMAnnencementSize = mAnnencementSize;
        annDialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text past the limit is deleted from the limit index to the end; for example,
                // 105 characters with a limit of 100 loses indexes 100–104. The counter is then
                // rewritten from the resulting length.
                if (editable.toString().length() > finalMAnnencementSize) {//EditText实时监听
                    editable.delete(finalMAnnencementSize, editable.toString().length());
                }
                wordNumTV.setText(editable.toString().length() + "/" + finalMAnnencementSize);
            }
        });
        annDialogEditText.requestFocus();

        dialog.findViewById(R.id.ann_dialog_publish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                // Event 2101 is reported with an empty map before validation, so it fires even
                // when the text is then rejected.
                EventReporter.report(null, 2101, "showNotice", map);
                String noticeStr = annDialogEditText.getText().toString();
                publishNotice(dialog, noticeStr);
            }
        });
    }

    /**
     * Sends the room id, an empty notice and status "0". On success the held notice is cleared and
     * the PushSettings flag turned off. The dialog is dismissed and the listener notified only if
     * the dialog is still showing, so an already dismissed dialog triggers no listener call.
     */
    private void closeNotice(final SafeDialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + roomId);
        params.put("notice", "");
        params.put("noticeStatus", "0");
        ApiExecutor.getInstance().execute("live", "live.closeNotice",
                "1.0", params,
                null, new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ToastUtil.show(activity, "直播公告关闭");
                        notice = "";
                        settings.setNoticeOpen(false);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onNoticeChanged();
                            }
                        }
                    }

                    @Override
                    public void onFail(ApiError networkErrorException) {
                        // The error text falls back from the API detail, to the exception message,
                        // to the default network error string, using the first one that is not
                        // empty.
                        String errorMsg = networkErrorException.getDetail();
                        if(TextUtils.isEmpty(errorMsg)){
                            errorMsg = networkErrorException.getMessage();
                        }
                        if(TextUtils.isEmpty(errorMsg)){
                            errorMsg = activity.getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(activity, errorMsg);
                    }

                    @Override
                    public void onFinished() {
                        
                    }
                });
    }

    private void publishNotice(final SafeDialog dialog, final String text) {
        // Both empty text and whitespace-only text such as "   " are rejected with a toast, and no
        // request is sent.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(activity, "直播公告不能为空");
            return;
        } else if(TextUtils.isEmpty(text.trim())){
            ToastUtil.show(activity, "直播公告不能为空");
            return;
        }

        // Status "1" with the full, untrimmed text publishes and sends the notice. On success that
        // text becomes the held notice, so the next dialog opens with it.
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + roomId);
        params.put("notice", text);
        params.put("noticeStatus", "1");
        ApiExecutor.getInstance().execute("live", "live.upAndSendNotice",
                "1.0", params,
                null, new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ToastUtil.show(activity, "直播公告提交成功");
                        notice = text;
                        settings.setNoticeOpen(true);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onNoticeChanged();
                            }
                        }

                    }

                    @Override
                    public void onFail(ApiError networkErrorException) {
                        String errorMsg = networkErrorException.getDetail();
                        if(TextUtils.isEmpty(errorMsg)){
                            errorMsg = networkErrorException.getMessage();
                        }
                        if(TextUtils.isEmpty(errorMsg)){
                            errorMsg = activity.getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(activity, errorMsg);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    /**
     * Called after the local close control dismisses the dialog, or after a successful publish or
     * close, so the host can react to a possible change.
     */
    public interface AnnouncementListener {
        void onNoticeChanged();
    }
}
