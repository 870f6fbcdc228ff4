/*
 * Shows a picture captcha in a dialog. When the custom view is created, it binds the widgets and
 * at once requests a picture for the current session id, showing a loading text until the request
 * answers. A successful answer is parsed from JSON and its Base64 picture is drawn. Its session id
 * then replaces the stored one, so later refreshes and submits use the server's session. The
 * trimmed text the user types is kept in a field and passed, with the session id, to the listener
 * when confirm is pressed; cancel only notifies the listener.
 */
package com.jalnelix.android.lib.wdaccount.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACPicCodeRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACPicCodeResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;

public class PicVerifyCodeDialog extends SimpleDialog {
    private EditText            codeInput;
    private ImageView           codeImage;
    private TextView            refreshView;
    private TextView            statusText;
    private PicVerifyCodeListener listener;
    /**
     * Sent with each picture request and passed to onSubmit; set by setSessionId and overwritten
     * by each successful refresh.
     */
    private String              sessionId;
    /**
     * Trimmed copy of the input box, updated on every edit; stays null until the user first types.
     */
    private String              inputCode;

    public PicVerifyCodeDialog(Context context) {
        super(context, 0);
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(AppResources.LayoutIds.dialog_pic_verify_code, container, false);
    }

    @Override
    protected void onCustomViewCreated(View view) {
        super.onCustomViewCreated(view);
        initViews();
        // Loads the first picture as soon as the views exist, using whatever session id is set at
        // that moment.
        refreshPicCode();
    }

    @Override
    public void show() {
        // An empty session id is only reported to the monitor; the dialog is still shown.
        if (TextUtils.isEmpty(sessionId)) {
            ACMonitorManager.INSTANCE.getMonitor().reportError("ACPicVerifyCodeDialog mSessionId is null");
        }
        super.show();
    }

    public void setListener(PicVerifyCodeListener listener) {
        this.listener = listener;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private void initViews() {
        codeInput = (EditText) findViewById(AppResources.WidgetIds.pic_code_input);
        codeImage = (ImageView) findViewById(AppResources.WidgetIds.pic_code_image);
        refreshView = (TextView) findViewById(AppResources.WidgetIds.pic_code_refresh);
        statusText = (TextView) findViewById(AppResources.WidgetIds.pic_code_status);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPicCode();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming here means input made only of spaces counts as empty at submit time.
                inputCode = s.toString().trim();
            }
        });
        setButton(DialogInterface.BUTTON_POSITIVE,getContext().getResources().getString
                (AppResources.StringIds.confirm), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener the confirm button does nothing, not even the empty-input
                // toast.
                if (listener != null) {
                    if (inputCode != null && inputCode.length() != 0) {
                        listener.onSubmit(sessionId, inputCode);
                        // The dialog closes only after a non-empty code was handed over; on empty
                        // input it stays open so the user can type again.
                        dismiss();
                    } else {
                        ToastUtils.showToastResId(getContext(), com.jalnelix.android.lib.wdaccount
                                .ui.AppResources.StringIds.pic_code_empty);
                    }
                }
            }
        }, false);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString
                (AppResources.StringIds.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }, true);

    }

    public void refreshPicCode() {
        // Hides the current picture and shows the loading text until one of the callbacks below
        // replaces it.
        showLoading();
        ACPicCodeRequest request = new ACPicCodeRequest();
        request.sessionId = sessionId;
        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String interceptUrl) {
                // The response body arrives as the string argument and is parsed as JSON into the
                // picture response.
                ACPicCodeResponse response = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson
                        (interceptUrl, ACPicCodeResponse.class);
                showResult(response);
                // Takes the server's session id so the next submit or refresh matches the picture
                // just shown.
                sessionId = response.getSessionId();
            }

            @Override
            public void handleRiskError(ACException error) {
                super.handleRiskError(error);
                // On failure the picture area is swapped for the load-failed text, and the error
                // description is also shown as a toast; tapping refresh tries again.
                statusText.setVisibility(View.VISIBLE);
                codeImage.setVisibility(View.GONE);
                statusText.setText(getContext().getString(AppResources.StringIds.pic_code_load_failed));
                ToastUtils.showToast(getContext(), error.getDescription());
            }
        });
    }

    private void showPicture(ACPicCodeResponse response) {
        // With no picture data the image view keeps whatever bitmap it had, though showResult has
        // already made it visible.
        if (TextUtils.isEmpty(response.getPicture())) {
            return;
        }
        // The picture arrives as Base64 text; the decoded bytes are turned into a bitmap by the
        // platform decoder.
        byte[] bytes = Base64.decode(response.getPicture(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        codeImage.setImageBitmap(bitmap);
    }

    private void showLoading() {
        codeImage.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getContext().getString(AppResources.StringIds.pic_code_loading));
    }

    private void showResult(ACPicCodeResponse response) {
        codeImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        showPicture(response);
    }

    /**
     * Callbacks for the caller: onSubmit receives the latest session id and the trimmed, non-empty
     * code, and onCancel fires when the cancel button is pressed.
     */
    public interface PicVerifyCodeListener {
        void onSubmit(String sessionId, String inputCode);

        void onCancel();
    }
}
