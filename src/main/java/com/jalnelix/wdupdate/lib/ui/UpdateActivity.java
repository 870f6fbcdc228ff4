/*
 * Shows the update dialog for an UpdateResponse passed in the launch Intent and acts on the user's
 * choice. viewReset picks between a download prompt and an install prompt depending on whether the
 * update file is ready, and runs again on every onStart. Confirming installs, starts an in-dialog
 * download with this activity as observer, or hands off to AppUtils.startUpdate and closes,
 * depending on updateType. The overridden download callbacks switch between button and progress
 * views, and success leads to installation, first asking for the install-packages grant on Android
 * O and later.
 */
package com.jalnelix.wdupdate.lib.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.jalnelix.wdupdate.lib.R;
import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.download.request.DefaultDownloadHandler;
import com.jalnelix.wdupdate.lib.download.request.DownloadRequestBuilder;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.ImageLoader;
import com.jalnelix.wdupdate.lib.util.Logger;
import com.jalnelix.wdupdate.lib.util.ThreadUtils;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;

public class UpdateActivity extends BaseActivity {
    /**
     * Intent extra key for an optional layout resource id; 0 or absent falls back to
     * R.layout.activity_update.
     */
    public static final String UPDATE_LAYOUT = "layout";
    /**
     * Intent extra key for the serialized UpdateResponse; without it the activity finishes at
     * once.
     */
    public static final String UPDATE_INFO = "data";

    /**
     * Request code used when asking for REQUEST_INSTALL_PACKAGES after a download.
     */
    private static final int INSTALL_PACKAGES_REQUESTCODE = 1000;

    private LinearLayout dialogLayout;
    private TextView updateInfoTV;
    private ScrollView updateInfoSV;
    private TextView okBtn;
    private TextView updateTitleTV;
    private RelativeLayout updateTitleLayout;
    private TextView titleInstall;
    private ImageView updateImg;
    private ImageView closeBtn;
    private ProgressBar mProgressBar;
    private TextView mProgressTxt;

    private UpdateResponse mUpdateResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUpdateResponse = (UpdateResponse) getIntent().getSerializableExtra(UPDATE_INFO);
        if (mUpdateResponse == null) {
            finish();
            return;
        }
        int layoutId = getIntent().getIntExtra(UPDATE_LAYOUT, 0);
        setContentView(layoutId == 0 ? R.layout.activity_update : layoutId);
        // A custom layout must provide every id looked up below with a matching view type, or the
        // casts fail or later calls reach a null view.
        dialogLayout = (LinearLayout)findViewById(R.id.dialog_layout);
        updateInfoTV = (TextView)findViewById(R.id.update_info);
        updateInfoSV = (ScrollView)findViewById(R.id.update_info_scroll);
        updateTitleTV = (TextView)findViewById(R.id.update_title);
        updateTitleLayout = (RelativeLayout)findViewById(R.id.update_title_layout);
        okBtn = (TextView)findViewById(R.id.ok_btn);
        titleInstall = (TextView)findViewById(R.id.title_install);
        updateImg = (ImageView)findViewById(R.id.update_img);
        closeBtn = (ImageView)findViewById(R.id.close_btn);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mProgressTxt = (TextView)findViewById(R.id.progress_txt);

        viewSetup();
    }

    private void viewSetup() {
        // The dialog closes when UpdateContext is not initialized, before any view or listener
        // work runs.
        if (!UpdateContext.getInstance().isInitialized()){
            finish();
            return;
        }
        // The layout listener is registered before viewReset fills the description, so the first
        // layout pass measures the full text.
        dialogUiSet();
        viewReset();

        if(!TextUtils.isEmpty(mUpdateResponse.imgUrl)){
            ImageLoader.loadImage(updateImg,mUpdateResponse.imgUrl);
        }
        // Close button visibility is set only when updateType is 2: hidden on Wi-Fi, otherwise
        // shown only when isShowCloseButton is true; for other types the layout's own visibility
        // stands.
        if (mUpdateResponse.updateType == 2){
            if (AppUtils.isWifiConnected()){ // wifi下不显示关闭按钮
                closeBtn.setVisibility(View.GONE);
            } else if (UpdateContext.getInstance().isShowCloseButton()){ //非wifi下根据配置显示关闭按钮
                closeBtn.setVisibility(View.VISIBLE);
            } else {
                closeBtn.setVisibility(View.GONE);
            }
        }
    }

    private void dialogUiSet(){
        updateInfoTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int windowHeight = AppUtils.getScreenHeight(UpdateActivity.this);
                int maxHeight = windowHeight * 7 / 10;  //设置话框最大高度为屏幕高度的70%
                int layoutHeight = dialogLayout.getMeasuredHeight();
                // Caps the dialog at 70% of the screen by shrinking the description scroll area to
                // whole lines. Example: screen 2000 gives max 1400; dialog 1600 with scroll area
                // 600 leaves 600 - 200 = 400; line height 48 fits 8 lines; the height becomes 8*48
                // - 24 = 360.
                if (layoutHeight > maxHeight) {
                    int scrollViewHeight = updateInfoSV.getHeight() - (layoutHeight - maxHeight); //更新描述滚动区的高度
                    int line = updateInfoTV.getLineHeight(); //更新描述每行高度
                    int count = scrollViewHeight / line; //更新描述显示完整行数
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) updateInfoSV.getLayoutParams();
                    lp.height = count * line - line / 2; // 修正高度为完整行数
                    updateInfoSV.setLayoutParams(lp);
                    // The listener is removed only after a shrink, and only on JELLY_BEAN or later
                    // where removeOnGlobalLayoutListener exists; otherwise it checks again on
                    // every layout pass.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        updateInfoTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private void viewReset(){
        // Install prompt hides the title, description and progress views; download prompt shows
        // the title and description with the update_now label.
        if (AppUtils.isUpdateFileReady(mUpdateResponse.apkUrl)) {  // 当前已下载完成
            updateTitleLayout.setVisibility(View.GONE);
            titleInstall.setVisibility(View.VISIBLE);
            updateInfoSV.setVisibility(View.GONE);
            updateInfoTV.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mProgressTxt.setVisibility(View.GONE);
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setText(getString(R.string.update_install));
        } else {
            updateTitleLayout.setVisibility(View.VISIBLE);
            // The title falls back to update_default_title when empty and always gets " V" plus
            // versionName appended, e.g. title Update with versionName 2.1 gives "Update V2.1".
            updateTitleTV.setText(((TextUtils.isEmpty(mUpdateResponse.title)) ? getResources().getString(R.string.update_default_title) : mUpdateResponse.title) + " V" + mUpdateResponse.versionName);
            titleInstall.setVisibility(View.GONE);
            updateInfoSV.setVisibility(View.VISIBLE);
            updateInfoTV.setVisibility(View.VISIBLE);
            updateInfoTV.setText(createDescription());
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setText(getString(R.string.update_now));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-running viewReset here makes the install or download prompt match the file state each
        // time the activity becomes visible.
        viewReset();
    }


    /**
     * Reports "2" when the file is already downloaded and "1" when it is not, then tells the
     * update UI the user confirmed.
     */
    public void onUpdate(View view) {
        // 上报数据
        UpdateStatReporter.reportUpdateError(mUpdateResponse,
                AppUtils.isUpdateFileReady(mUpdateResponse.apkUrl) ? "2" : "1");

        if(UpdateContext.getInstance().getUpdateUi() != null) {
            UpdateContext.getInstance().getUpdateUi().onConfirm();
        }

        // For updateType 2 the dialog stays open: it installs a ready file, or starts a download
        // with this activity as observer, DefaultDownloadHandler as handler and silent left false.
        // Other types hand the work to AppUtils.startUpdate non-silently and close the dialog.
        if (mUpdateResponse.updateType == 2) {
            if (AppUtils.isUpdateFileReady(mUpdateResponse.apkUrl)) {
                AppUtils.installApp(AppUtils.getUpdateFile(false).getAbsolutePath());
            } else {
                DownloadRequestBuilder.create(mUpdateResponse)
                        .setObserver(this)
                        .setHandler(new DefaultDownloadHandler())
                        .build()
                        .start();
            }
            return;
        } else {
            AppUtils.startUpdate(mUpdateResponse, false);
            finish();
        }

    }

    /**
     * Returns the response description as it is; StringBuffer.append turns a null description into
     * the text "null".
     */
    private String createDescription() {
        final StringBuffer description = new StringBuffer();
        description.append(mUpdateResponse.description);
        return description.toString();
    }

    /**
     * Reports "0", tells the update UI the user cancelled, may start a silent Wi-Fi download, then
     * closes.
     */
    public void onClose(View view) {
        // 上报点击数据
        UpdateStatReporter.reportUpdateError(mUpdateResponse, "0");

        if(UpdateContext.getInstance().getUpdateUi() != null) {
            UpdateContext.getInstance().getUpdateUi().onCancel();
        }
        wifiDownload();
        finish();
    }

    /**
     * Starts a background update only if the file is not yet ready, Wi-Fi is connected and silent
     * install is configured; in every other case it does nothing.
     */
    public void wifiDownload() {
        if (AppUtils.isUpdateFileReady(mUpdateResponse.apkUrl))
            return;

        if (AppUtils.isWifiConnected()){
            if (UpdateContext.getInstance().isSilentInstall()){
                AppUtils.startUpdate(mUpdateResponse, true);
            }
        }
    }


    @Override
    public void onStartUp() {
        super.onStartUp();
        // super keeps the listener and stats handling; view changes are posted to the main thread
        // because Android views may only be changed there.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("download start");
                okBtn.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressTxt.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onProgress() {
        super.onProgress();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads downloadInfo when it runs, so it shows the latest
                // notification stored by update rather than the one that scheduled it, and unlike
                // the base class it also updates at 0.
                int progress = (int) (downloadInfo.progress * 100.0f / downloadInfo.total);
                mProgressBar.setProgress(progress);
                mProgressTxt.setText(progress + "%");
            }
        });
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("download success");

                mProgressTxt.setText("100%");
                mProgressBar.setProgress(100);
                okBtn.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mProgressTxt.setVisibility(View.GONE);

                // On Android O and later, installing needs the unknown-sources grant; without it
                // the permission is requested and installation waits for
                // onRequestPermissionsResult.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    boolean canInstall = getPackageManager().canRequestPackageInstalls();
                    if (!canInstall) {
                        //请求安装未知应用来源的权限
                        ActivityCompat.requestPermissions(UpdateActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
                        return;
                    }
                }

                AppUtils.installApp(AppUtils.getUpdateFile(false).getAbsolutePath());
            }
        });
    }

    @Override
    public void onError() {
        super.onError();
        // onError runs on the notifying thread rather than being posted like the other callbacks;
        // the log falls back to a generic message when msg is empty.
        Logger.error(String.format("下载失败:%1s", (!TextUtils.isEmpty(downloadInfo.msg)) ? downloadInfo.msg : "下载失败"));
        AppUtils.showToast("下载失败，请稍后重试");
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Installs only if the first grant result is PERMISSION_GRANTED; on denial the install
        // button made visible by onSuccess is still there to retry.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppUtils.installApp(AppUtils.getUpdateFile(false).getAbsolutePath());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return true;
    }

}
