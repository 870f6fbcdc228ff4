/*
 * Shows a bottom sheet with a three-column grid of the user's stickers, loaded from the
 * live.material.list API. From it the user can pick a sticker when source is 2, preview one
 * otherwise, delete a selection in manage mode, or pick up to nine images to upload. Each upload
 * puts a local placeholder at the head of the list, sends the file through WDUpload, registers the
 * returned URL with live.material.upload, then marks the placeholder done or failed. Counters and
 * a main-thread Handler decide when the batch is over, and the list is then reloaded from the
 * server. While a batch runs, the uploading flag blocks the manage, delete, upload and
 * sticker-click entry points.
 */
package com.peltevan.direct.business.pushflow.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.PermissionRequester;
import com.fenvolin.lib.wdpermission.handler.AbstractPermissionHandler;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.widget.MTBaseBottomDialog;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.peltevan.direct.library.report.EventReporter;
import com.qualator.lib.piston.ImagePicker;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MTStickerLibraryBottomDialog extends MTBaseBottomDialog {

    private static final Logger logger = LoggerFactory.getLogger("MTStickerLibraryBottomDialog");
    /**
     * Request code passed to ImagePicker; results are matched against it after masking with
     * PISTON_REQUEST_CODE_MASK.
     */
    private static final int PISTON_IMAGE_REQUEST_CODE = 1001;
    /**
     * Keeps only the low 16 bits of a request code, so a code with extra high bits still matches:
     * 0x103E9 & 0xFFFF = 0x3E9 = 1001.
     */
    private static final int PISTON_REQUEST_CODE_MASK = 0xFFFF;
    /**
     * Quiet period after the latest successful file upload; if registrations are still pending
     * when it expires, the batch is finished anyway.
     */
    private static final int UPLOAD_COMPLETE_TIMEOUT_MS = 5000;

    private ImageView closeButton;
    private TextView manageButton;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView uploadGuideText;
    private RelativeLayout bottomDeleteContainer;
    private TextView deleteButton;
    private TextView titleText;

    private MTStickerLibraryAdapter adapter;
    private final List<MTStickerItem> stickerItems = new ArrayList<>();
    /**
     * True while the grid is in multi-select delete mode; it controls the bottom delete bar and
     * the adapter's selection mode.
     */
    private boolean manageMode = false;
    /**
     * Set from the "source" argument; the value 2 makes a tap return the sticker to the listener
     * instead of opening a preview.
     */
    private int source = 1;
    /**
     * File uploads of the current batch whose WDUpload callbacks have not yet reached onFinish, or
     * that failed before starting; the batch cannot finish while this is above zero.
     */
    private int pendingUploadCount = 0;
    private int pendingDeleteCount = 0;
    /**
     * Files that uploaded but whose live.material.upload registration has not reported back; the
     * batch waits for these unless uploadTimedOut is set.
     */
    private int uploadingCount = 0;
    /**
     * Set once per batch by tryFinishUploads, so finishUploads runs a single time even if late
     * callbacks or the timeout arrive afterwards.
     */
    private boolean uploadsFinished = false;
    private boolean uploadTimedOut = false;
    private int deleteSuccessCount = 0;
    private int deleteFailCount = 0;
    /**
     * Counted in markUploadFailed and shown in the toast at the end of the batch.
     */
    private int uploadFailCount = 0;
    /**
     * True from the start of a batch until finishUploads; checkUploadingBlocked and uploadImages
     * read it to refuse new actions.
     */
    private boolean uploading = false;
    /**
     * Set when handlePickedImages has consumed a picker result, so repeated deliveries of the same
     * result are ignored until resetPickerState.
     */
    private boolean pickerResultHandled = false;
    /**
     * Largest list of paths received for the current picker session, held until the debounced
     * handlePickedImages runs.
     */
    private ArrayList<String> pickedImagePaths;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The runnables are held in fields so the same instance can be removed from mainHandler before
     * being posted again or when the view is destroyed.
     */
    private final Runnable refreshRunnable = this::refreshStickers;
    private final Runnable handlePickedRunnable = this::handlePickedImages;
    private final Runnable uploadTimeoutRunnable = this::onUploadTimeout;

    public interface OnStickerSelectedListener {
        void onStickerSelected(MTStickerItem item);
    }

    private OnStickerSelectedListener stickerSelectedListener;

    public void setStickerSelectedListener(OnStickerSelectedListener listener) {
        this.stickerSelectedListener = listener;
    }

    /**
     * Stores source in the fragment arguments rather than a field, so onCreate reads it back after
     * the fragment is recreated.
     */
    public static MTStickerLibraryBottomDialog newInstance(int source) {
        Bundle args = new Bundle();
        args.putInt("source", source);
        MTStickerLibraryBottomDialog dialog = new MTStickerLibraryBottomDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Public and static so a host can test a request code before forwarding it to
     * handlePickerResult.
     */
    public static boolean isImagePickRequest(int requestCode) {
        return normalizeRequestCode(requestCode) == PISTON_IMAGE_REQUEST_CODE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, source keeps its default of 1, which is the preview mode.
        Bundle args = getArguments();
        if (args != null) {
            source = args.getInt("source", 1);
        }
        logger.info(("" + getSourceParam()));
    }

    private boolean isSourceLibrary() {
        return source == 2;
    }

    private String getSourceParam() {
        return isSourceLibrary() ? "" : "";
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;

        WindowManager wm = window.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = (int) (metrics.heightPixels * 0.6f);
        window.setAttributes(params);
        // A transparent window background lets the layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        View root = inflater.inflate(R.layout.dialog_sticker_library, container, false);

        bindViews(root);
        setupRecycler();
        loadStickers();
        logPageView();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.removeCallbacks(uploadTimeoutRunnable);
        mainHandler.removeCallbacks(handlePickedRunnable);
        pickedImagePaths = null;
        adapter = null;
    }

    private void bindViews(View root) {
        closeButton = root.findViewById(R.id.btn_close);
        manageButton = root.findViewById(R.id.btn_manage);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyView = root.findViewById(R.id.empty_view);
        uploadGuideText = root.findViewById(R.id.tv_upload_guide);
        bottomDeleteContainer = root.findViewById(R.id.bottom_delete_container);
        deleteButton = root.findViewById(R.id.btn_delete);
        titleText = root.findViewById(R.id.tv_title);

        closeButton.setOnClickListener(v -> onCloseClick(v));
        manageButton.setOnClickListener(v -> onManageClick(v));
        uploadGuideText.setOnClickListener(v -> onUploadGuideClick(v));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
    }

    private void onCloseClick(View v) {
        logEvent("");
        dismiss();
    }

    private void onManageClick(View v) {
        if (checkUploadingBlocked()) return;
        logEvent(manageMode ? "" : "");
        toggleManageMode();
    }

    private void onUploadGuideClick(View v) {
        if (checkUploadingBlocked()) return;
        logEvent("空状态上传引导");
        requestPermissionAndPick();
    }

    private void onDeleteClick(View v) {
        if (checkUploadingBlocked()) return;
        logEvent("");
        deleteSelectedStickers();
    }

    /**
     * 上传中屏蔽操作，Toast 提示后返回 true
     */
    private boolean checkUploadingBlocked() {
        if (uploading) {
            ToastUtil.showToast(getContext(), "素材上传中，请等待上传完成后再操作");
            return true;
        }
        return false;
    }

    private void setupRecycler() {
        // Three columns; the adapter receives the same stickerItems list that this dialog clears
        // and fills, so each change must be followed by a notify call.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MTStickerLibraryAdapter(getContext(), stickerItems);
        // The adapter reports the number of selected items each time the selection changes, and
        // that number goes into the delete button text.
        adapter.setSelectionListener(count -> updateDeleteCount(count));
        adapter.setItemClickListener(new MTStickerLibraryAdapter.ItemClickListener() {
            @Override
            public void onUploadClicked() {
                if (checkUploadingBlocked()) return;
                logEvent("上传素材入口");
                logger.info("点击上传素材入口");
                requestPermissionAndPick();
            }

            @Override
            public void onStickerClicked(MTStickerItem item, int position) {
                if (checkUploadingBlocked()) return;
                logEvent("");
                logger.info(("" + position + "" + item.getMaterialId() + ", status=" + item.getStatus() + "" + getSourceParam()));
                if (isSourceLibrary()) {
                    if (item.getStatus() == 1) {
                        if (stickerSelectedListener != null) {
                            stickerSelectedListener.onStickerSelected(item);
                        }
                        MTStickerLibraryBottomDialog.this.dismiss();
                    }
                } else {
                    previewSticker(item, position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the nested "result" object when there is one; returns data itself when the key is
     * absent or reading it as an object throws JSONException. Returns null only when data is null.
     */
    private static JSONObject extractResult(JSONObject data) {
        if (data == null) return null;
        JSONObject result;
        try {
            result = data.getJSONObject("result");
        } catch (JSONException e) {
            result = null;
        }
        return result != null ? result : data;
    }

    /**
     * Requests page 1 with up to 100 items and replaces stickerItems with the response, which also
     * drops any upload placeholders still in the list.
     */
    private void loadStickers() {
        logger.info("");
        Map<String, Object> apiParams = new HashMap<>();
        apiParams.put("page", 1);
        apiParams.put("pageSize", 100);
        ApiExecutor.getInstance().execute("live", "live.material.list", "1.0", apiParams, null, new ApiCallbacks.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // After the view is destroyed the adapter is null, so the callback returns before
                // touching the list.
                if (!isReady()) return;
                try {
                    JSONObject result = extractResult(data);
                    List<MTStickerItem> items = null;
                    if (result != null && result.containsKey("list")) {
                        // A missing "list" key leaves items null, and the list below then ends up
                        // empty. If parsing throws, the catch runs before the clear, so the old
                        // items stay.
                        items = JSON.parseArray(result.getJSONArray("list").toJSONString(), MTStickerItem.class);
                    }
                    stickerItems.clear();
                    if (items != null && !items.isEmpty()) {
                        stickerItems.addAll(items);
                    }
                    logger.info(("" + stickerItems.size() + ""));
                } catch (Exception e) {
                    logger.error("", e);
                    ToastUtil.showToast(getContext(), "");
                }
                // Runs on both the success and the parse-failure path, so the grid and the empty
                // view always match stickerItems.
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }

            @Override
            public void onFail(ApiError error) {
                logger.d("" + error.getMessage());
                // The error is logged before the readiness check, so failures are recorded even
                // after the view is gone.
                if (!isReady()) return;
                ToastUtil.showToast(getContext(), "");
                updateEmptyState();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Shows the empty view and hides the grid and the manage button when there are no items. The
     * delete bar depends only on manageMode, and the delete count is re-read from the adapter's
     * current selection.
     */
    private void updateEmptyState() {
        if (stickerItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.VISIBLE);
        }
        bottomDeleteContainer.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        updateDeleteCount(adapter != null ? adapter.getSelectedIds().size() : 0);
    }

    /**
     * Flips the mode, passes it to the adapter, resets the delete count, then calls
     * updateEmptyState to show or hide the delete bar.
     */
    private void toggleManageMode() {
        manageMode = !manageMode;
        manageButton.setText(manageMode ? "" : "");
        titleText.setText(manageMode ? "" : "");
        adapter.setSelectionMode(manageMode);
        updateDeleteCount(0);
        updateEmptyState();
    }

    /**
     * Unlike toggleManageMode it leaves the delete bar alone; both callers call updateEmptyState
     * afterwards, directly or through loadStickers.
     */
    private void exitManageMode() {
        manageMode = false;
        manageButton.setText("");
        adapter.setSelectionMode(false);
        updateDeleteCount(0);
    }

    private void updateDeleteCount(int count) {
        if (deleteButton == null) return;
        if (count > 0) {
            deleteButton.setText("" + count + ")");
        } else {
            deleteButton.setText("");
        }
    }

    private void deleteSelectedStickers() {
        // Copies the selected ids so later changes to the adapter's selection cannot alter this
        // loop.
        List<String> selectedIds = new ArrayList<>(adapter.getSelectedIds());
        if (selectedIds.isEmpty()) {
            ToastUtil.showToast(getContext(), "请选择要删除的素材");
            return;
        }

        // 转换 materialId: selectedIds 里存的是 String，需要转成 Long
        List<Long> materialIds = new ArrayList<>();
        for (String idStr : selectedIds) {
            try {
                // Ids that do not parse as a long are logged and skipped; if none parse, nothing
                // is sent.
                materialIds.add(Long.parseLong(idStr));
            } catch (Exception e) {
                logger.d("" + idStr);
            }
        }
        if (materialIds.isEmpty()) {
            ToastUtil.showToast(getContext(), "");
            return;
        }

        logger.info(("" + materialIds.size() + ""));
        // The counters are set before any request is sent, so each callback in onDeleteFinished
        // counts down from the full total; for 3 ids it reaches 0 on the third reply.
        pendingDeleteCount = materialIds.size();
        deleteSuccessCount = 0;
        deleteFailCount = 0;
        for (Long materialId : materialIds) {
            deleteMaterial(materialId);
        }
    }

    private void deleteMaterial(final Long materialId) {
        Map<String, Object> apiParams = new HashMap<>();
        apiParams.put("materialId", materialId);
        ApiExecutor.getInstance().execute("live", "live.material.delete", "1.0", apiParams, null, new ApiCallbacks.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject result = extractResult(data);
                // A delete counts as successful only when the response object has success=true; a
                // missing result or flag counts as a failure.
                boolean success = result != null && result.getBooleanValue("success");
                if (success) {
                    logger.info(("删除素材成功: " + String.valueOf(materialId)));
                    // Removes the item at once so the grid updates before the reload that follows
                    // when all deletes finish.
                    removeStickerById(materialId);
                } else {
                    logger.d("" + String.valueOf(materialId));
                }
                onDeleteFinished(success);
            }

            @Override
            public void onFail(ApiError error) {
                logger.d("" + error.getMessage());
                onDeleteFinished(false);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void removeStickerById(Long id) {
        if (!isReady()) return;
        for (int i = 0; i < stickerItems.size(); i++) {
            MTStickerItem item = stickerItems.get(i);
            // Compares boxed Long values with equals; only the first item with a matching id is
            // removed.
            if (item.getMaterialId() != null && item.getMaterialId().equals(id)) {
                stickerItems.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Called once per delete reply. It decrements the pending count and tallies the outcome; only
     * the last reply chooses the toast (all succeeded, all failed, or mixed), leaves manage mode
     * and reloads the list.
     */
    private void onDeleteFinished(boolean success) {
        if (pendingDeleteCount > 0) {
            pendingDeleteCount--;
        }
        if (success) {
            deleteSuccessCount++;
        } else {
            deleteFailCount++;
        }
        // For 3 deletes with replies ok, fail, ok, the first two return here, and the third shows
        // the mixed toast because both tallies are non-zero.
        if (pendingDeleteCount > 0) return;
        if (isReady() && getContext() != null) {
            if (deleteFailCount == 0) {
                ToastUtil.showToast(getContext(), "");
            } else if (deleteSuccessCount == 0) {
                ToastUtil.showToast(getContext(), "");
            } else {
                ToastUtil.showToast(getContext(), "");
            }
        }
        // Tallies are reset even when the view is gone, so the next batch starts from zero.
        deleteSuccessCount = 0;
        deleteFailCount = 0;
        if (isReady()) {
            exitManageMode();
            loadStickers();
        }
    }

    /**
     * Requests READ_EXTERNAL_STORAGE through PermissionRequester; the picker opens only when every
     * requested permission is granted, otherwise a toast is shown.
     */
    private void requestPermissionAndPick() {
        if (!isAdded()) {
            logger.d("Fragment 未 attached，无法请求权限");
            return;
        }
        FragmentActivity activity = requireActivity();
        if (!(activity instanceof FragmentActivity)) {
            logger.d("Activity 不是 FragmentActivity，无法请求权限");
            return;
        }

        logger.info("");
        new PermissionRequester((FragmentActivity) activity)
                .request(new AbstractPermissionHandler() {
                    @Override
                    public void onAllGranted() {
                        logger.info("权限已授予，打开图片选择器");
                        openImagePicker();
                    }

                    @Override
                    public void onDenied(PermissionRequester permissionHelper, List<Permission> deniedPermissions) {
                        logger.d("" + deniedPermissions);
                        showPermissionDenied();
                    }
                }, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Clears the previous session's picker state before starting, so a stale handled flag or stale
     * paths cannot affect this pick. At most 9 images can be picked.
     */
    private void openImagePicker() {
        if (!isAdded()) {
            logger.d("Fragment 未 attached，无法打开图片选择器");
            return;
        }

        logger.info("打开 Piston 图片选择器");
        resetPickerState();
        ImagePicker.from(this)
                .count(9)
                .start(PISTON_IMAGE_REQUEST_CODE);
    }

    private void showPermissionDenied() {
        if (!isAdded()) return;
        ToastUtil.showToast(getContext(), "无法访问相册，请在系统设置中开启橙果的照片访问权限后重试");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        handlePickerResult(requestCode, resultCode, data);
    }

    /**
     * Returns true for any result that carries the picker request code, even a cancelled or empty
     * one, and false otherwise. Every path that returns true schedules handlePickedImages, which
     * is debounced.
     */
    public boolean handlePickerResult(int requestCode, int resultCode, Intent data) {
        logger.info(("onActivityResult: requestCode=" + requestCode
                + ", normalizedRequestCode=" + normalizeRequestCode(requestCode)
                + ", resultCode=" + resultCode
                + ", data=" + data));
        if (!isImagePickRequest(requestCode)) {
            logger.info(("requestCode 不匹配，忽略 (期望: " + PISTON_IMAGE_REQUEST_CODE + ")"));
            return false;
        }
        // A result that arrives after handlePickedImages has run for this session is reported as
        // handled but not processed again.
        if (pickerResultHandled) {
            logger.info("");
            return true;
        }

        // Cancelled or empty results still schedule the handler; it finds no paths and marks the
        // session as handled.
        if (resultCode != Activity.RESULT_OK) {
            logger.info("resultCode 不是 RESULT_OK，用户取消选择");
            scheduleHandlePicked();
            return true;
        }

        if (data == null) {
            logger.d("data 为 null，无法获取图片");
            scheduleHandlePicked();
            return true;
        }

        ArrayList<String> mResults = ImagePicker.obtainResult(data);
        if (mResults == null || mResults.isEmpty()) {
            logger.d("");
            scheduleHandlePicked();
            return true;
        }

        // If the same result arrives more than once, the longest list is kept: 2 paths then 3
        // replaces the list, 3 then 1 keeps the 3.
        if (pickedImagePaths == null || mResults.size() > pickedImagePaths.size()) {
            pickedImagePaths = new ArrayList<>(mResults);
        }
        logger.info(("收到 Piston 图片选择结果 " + mResults.size() + ""));
        scheduleHandlePicked();
        return true;
    }

    private void resetPickerState() {
        pickerResultHandled = false;
        pickedImagePaths = null;
        mainHandler.removeCallbacks(handlePickedRunnable);
    }

    /**
     * Every call restarts the 100 ms delay, so several deliveries close together lead to a single
     * handlePickedImages run.
     */
    private void scheduleHandlePicked() {
        mainHandler.removeCallbacks(handlePickedRunnable);
        mainHandler.postDelayed(handlePickedRunnable, 100);
    }

    /**
     * Takes the stored paths and clears the field before uploading, so the handled flag and the
     * cleared list both prevent a second upload of the same pick.
     */
    private void handlePickedImages() {
        if (pickerResultHandled) return;
        pickerResultHandled = true;

        ArrayList<String> mResults = pickedImagePaths;
        pickedImagePaths = null;
        if (mResults == null || mResults.isEmpty()) {
            logger.info("Piston 图片选择结果为空，不执行上传");
            return;
        }

        logger.info(("" + mResults.size() + " 张图片，开始上传"));
        uploadImages(mResults);
    }

    /**
     * Refuses while a batch is running. Otherwise it drops unsupported files, resets the batch
     * counters, inserts placeholders and starts one upload per remaining path.
     */
    private void uploadImages(ArrayList<String> imagePaths) {
        if (!isAdded()) {
            logger.d("Fragment 已 detach，中止上传");
            return;
        }
        if (uploading) {
            logger.d("已有上传在进行中，忽略本次选图");
            ToastUtil.showToast(getContext(), "素材上传中，请等待上传完成后再操作");
            return;
        }
        int totalSelected = imagePaths.size();
        imagePaths = filterSupportedImages(imagePaths);
        // The toast appears when at least one file was dropped; if all were dropped, the method
        // then returns without starting a batch.
        if (imagePaths.size() < totalSelected) {
            ToastUtil.showToast(getContext(), "");
        }
        if (imagePaths.isEmpty()) {
            logger.info("选择图片均为不支持格式，不执行上传");
            return;
        }
        if (manageMode) {
            exitManageMode();
        }
        uploading = true;
        uploadFailCount = 0;
        // pendingUploadCount is set to the number of files before the first upload starts, because
        // uploadImage can count down synchronously when it fails before the upload begins.
        pendingUploadCount = imagePaths.size();
        uploadingCount = 0;
        uploadsFinished = false;
        uploadTimedOut = false;
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.removeCallbacks(uploadTimeoutRunnable);

        // 先将所有选中的图片位置显示为上传中状态（插入到最前面，按添加顺序排列）
        for (int i = imagePaths.size() - 1; i >= 0; i--) {
            String path = imagePaths.get(i);
            MTStickerItem item = new MTStickerItem();
            item.setUrl("file://" + path);
            item.setType(0);
            item.setCreateTime(System.currentTimeMillis());
            item.setUploading(true);
            stickerItems.add(0, item);
        }

        // 更新列表和空状态
        adapter.notifyDataSetChanged();
        updateEmptyState();

        // 开始逐张上传
        for (String path : imagePaths) {
            uploadImage(path);
        }
    }

    private ArrayList<String> filterSupportedImages(ArrayList<String> imagePaths) {
        ArrayList<String> filtered = new ArrayList<>();
        for (String path : imagePaths) {
            if (isSupportedImage(path)) {
                filtered.add(path);
            } else {
                logger.info(("过滤不支持格式的素材图片: " + path));
            }
        }
        return filtered;
    }

    /**
     * Accepts png, jpg and jpeg in any letter case, taken from the text after the last dot.
     * "x.JPG" passes, while "x", "x." and "dir.v/file" fail.
     */
    private boolean isSupportedImage(String path) {
        if (path == null) return false;
        int index = path.lastIndexOf('.');
        if (index < 0 || index == path.length() - 1) return false;
        String ext = path.substring(index + 1);
        return "png".equalsIgnoreCase(ext)
                || "jpg".equalsIgnoreCase(ext)
                || "jpeg".equalsIgnoreCase(ext);
    }

    /**
     * Each file goes through two stages: the WDUpload file upload, then registerMaterial.
     * pendingUploadCount tracks the first stage and uploadingCount the second; each early failure
     * still counts down pendingUploadCount, so the batch can finish.
     */
    private void uploadImage(final String path) {
        Context context = getContext();
        if (context == null) {
            logger.d("Context 已失效，中止上传: " + path);
            markUploadFailed(path);
            uploadTimeoutRunnableDone();
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            logger.d("图片不存在，跳过上传: " + path);
            markUploadFailed(path);
            uploadTimeoutRunnableDone();
            return;
        }

        // uploadSucceeded lets onFinish tell whether onSuccess ran; completed is passed on so the
        // registration result is applied once.
        final AtomicBoolean uploadSucceeded = new AtomicBoolean(false);
        final AtomicBoolean completed = new AtomicBoolean(false);
        WDUpload.getInstance().uploadAsync(WDUpload.getInstance().createRequest().context(context).scope("peltevan")
                .file(file).fileType(UploadFileType.IMAGE).callbackOnUI(true).callback(new WDUploadCallback() {
            @Override
            public void onSuccess(File original, UploadResult result) {
                logger.info(("图片上传成功: " + result.getUrl()));
                uploadSucceeded.set(true);
                uploadingCount++;
                // Restarts the five-second window at each successful file, so the timeout measures
                // time since the latest success.
                scheduleUploadTimeout();
                registerMaterial(path, result.getUrl(), completed);
            }

            @Override
            public void onError(File original, UploadException error) {
                logger.d("图片上传失败: " + path + ", code=" + error.getCode() + ", message=" + error.getMessage());
            }

            @Override
            public void onFinish(File original) {
                // A file that never reached onSuccess, including one that went through onError, is
                // marked failed here.
                if (!uploadSucceeded.get()) {
                    markUploadFailed(path);
                }
                uploadTimeoutRunnableDone();
            }
        }));
    }

    /**
     * Clears a previous timeout flag, so a file that succeeds after an earlier timeout makes the
     * batch wait for its registration again.
     */
    private void scheduleUploadTimeout() {
        mainHandler.removeCallbacks(uploadTimeoutRunnable);
        uploadTimedOut = false;
        mainHandler.postDelayed(uploadTimeoutRunnable, UPLOAD_COMPLETE_TIMEOUT_MS);
    }

    /**
     * Allows tryFinishUploads to finish while registrations are still pending; if file uploads are
     * also pending, it waits until the last onFinish calls checkAllUploadsDone.
     */
    private void onUploadTimeout() {
        logger.d("" + uploadingCount + "");
        uploadTimedOut = true;
        tryFinishUploads();
    }

    private void uploadTimeoutRunnableDone() {
        if (pendingUploadCount > 0) {
            pendingUploadCount--;
        }
        checkAllUploadsDone();
    }

    /**
     * A registration counts as successful only when the response contains a materialId; a missing
     * id or a failed call marks the placeholder failed.
     */
    private void registerMaterial(final String path, final String url, final AtomicBoolean completed) {
        Map<String, Object> apiParams = new HashMap<>();
        apiParams.put("url", url);
        apiParams.put("type", 0);
        ApiExecutor.getInstance().execute("live", "live.material.upload", "1.0", apiParams, null, new ApiCallbacks.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject result = extractResult(data);
                Long materialId = result != null ? result.getLong("materialId") : null;
                boolean success = materialId != null;
                if (success) {
                    logger.info(("上传素材成功，materialId: " + materialId));
                } else {
                    logger.d("上传素材失败：响应中没有 materialId");
                }
                onUploadResult(path, success, completed);
            }

            @Override
            public void onFail(ApiError error) {
                logger.d("上传素材失败: " + error.getMessage());
                onUploadResult(path, false, completed);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 同一张图片的结果只处理一次。
     */
    private void onUploadResult(String path, boolean success, AtomicBoolean completed) {
        if (!completed.compareAndSet(false, true)) return;
        if (success) {
            markUploadSuccess(path);
        } else {
            markUploadFailed(path);
        }
        // The count goes down only after the placeholder is marked, so a failure is in
        // uploadFailCount before the batch can finish and show the toast.
        onImageUploadDone();
    }

    /**
     * The zero floor keeps the counter from going negative. A registration that reports after the
     * batch has finished still decrements it, but tryFinishUploads returns early because
     * uploadsFinished is set.
     */
    private void onImageUploadDone() {
        if (uploadingCount > 0) {
            uploadingCount--;
        }
        tryFinishUploads();
    }

    /**
     * 将指定路径的素材占位符标记为上传成功
     */
    private void markUploadSuccess(String path) {
        if (!isReady()) return;

        MTStickerItem item = findStickerByPath(path);
        if (item != null) {
            item.setUploading(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 将指定路径的素材占位符标记为上传失败
     */
    private void markUploadFailed(String path) {
        if (!isReady()) return;

        MTStickerItem item = findStickerByPath(path);
        if (item != null) {
            item.setUploading(false);
            item.setUploadFailed(true);
            // Counted only when the view is ready and the placeholder is found, so a failure after
            // the view is destroyed is not counted.
            uploadFailCount++;
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isReady() {
        // Both parts are needed: isAdded alone stays true briefly after onDestroyView has cleared
        // the adapter.
        return isAdded() && adapter != null;
    }

    private void checkAllUploadsDone() {
        if (pendingUploadCount > 0) return;
        tryFinishUploads();
    }

    /**
     * Finishes the batch only when every file stage is done and either every registration has
     * reported or the timeout has fired; uploadsFinished makes this run once. For 3 files with 2
     * registrations replied and 1 silent, the batch ends when the timeout fires.
     */
    private void tryFinishUploads() {
        if (uploadsFinished) return;
        if (pendingUploadCount > 0) return;
        if (uploadingCount > 0 && !uploadTimedOut) return;

        uploadsFinished = true;
        finishUploads();
    }

    private void finishUploads() {
        // Cleared before the readiness check, so the entry points are unblocked even when no view
        // is left to update.
        uploading = false;
        mainHandler.removeCallbacks(uploadTimeoutRunnable);
        if (!isReady() || getContext() == null) {
            return;
        }
        // 显示上传结果 Toast
        if (uploadFailCount > 0) {
            ToastUtil.showToast(getContext(), uploadFailCount + " 张素材上传失败");
        }

        // 延迟刷新列表
        logger.info("");
        mainHandler.removeCallbacks(refreshRunnable);
        // Delays the reload by 500 ms; loadStickers then replaces all placeholders with the server
        // list.
        mainHandler.postDelayed(refreshRunnable, 500);
    }

    private void refreshStickers() {
        loadStickers();
    }

    /**
     * 根据本地路径查找对应的素材占位符
     */
    private MTStickerItem findStickerByPath(String path) {
        // Matches on the exact URL string the placeholder was created with; the first match in
        // list order is returned.
        String localUrl = "file://" + path;
        for (MTStickerItem item : stickerItems) {
            if (localUrl.equals(item.getUrl())) {
                return item;
            }
        }
        return null;
    }

    private void previewSticker(MTStickerItem item, int position) {
        if (!isAdded()) {
            logger.d("Fragment 未 attached，无法打开预览");
            return;
        }

        if (item == null || item.getUrl() == null || item.getUrl().isEmpty()) {
            logger.d("没有可预览的素材: position=" + position);
            return;
        }
        MTStickerPreviewActivity.start(requireContext(), item.getUrl());
    }

    /**
     * Builds the extra parameters sent with every reported event. Both branches of getSourceParam
     * give the same string.
     */
    private java.util.Map<String, Object> buildSourceParams() {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("source", getSourceParam());
        return params;
    }

    /**
     * Reports the page view once per view creation, using the same source params as logEvent.
     */
    private void logPageView() {
        EventReporter.report("", 2001, "", buildSourceParams());
    }

    private void logEvent(String action) {
        EventReporter.report("", 2101, action, buildSourceParams());
    }

    /**
     * Applied to both the stored constant check and the logged value, so the log shows the masked
     * code that was compared.
     */
    private static int normalizeRequestCode(int requestCode) {
        return requestCode & PISTON_REQUEST_CODE_MASK;
    }

}
