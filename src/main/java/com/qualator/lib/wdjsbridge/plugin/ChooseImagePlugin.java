/*
 * Lets the page pick images from a gallery grid or take one photo with the camera, then reports
 * the file paths back. execute stores the callback, and applyOptions configures the
 * ImageLoaderProvider from the parameters. startChoose then either goes through the camera
 * permission step or opens ImageGridActivity for a result. Results arrive in onActivityResult
 * under request codes 1000 (CameraPermissionActivity), 1001 (grid) and 1002 (camera).
 * deliverImages and deliverError pass them to a MediaFileUploadPlugin.ImageChooseCallback found
 * inside the callback wrappers, or else reply straight to the stored callback.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

import androidx.fragment.app.FragmentActivity;

import com.jalnelix.imagechooser.imageChooser.ImageLoaderProvider;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.jalnelix.imagechooser.imageChooser.view.CropImageView;
import com.qualator.lib.wdjsbridge.callback.OnceCallback;
import com.qualator.lib.wdjsbridge.callback.PluginResultCallback;
import com.qualator.lib.wdjsbridge.contract.ActivityResultListener;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.ui.CameraPermissionActivity;
import com.qualator.lib.wdjsbridge.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseImagePlugin extends BasePlugin implements ActivityResultListener {

    /**
     * Set by applyOptions from the type parameter and read by startChoose during the same call.
     */
    private boolean useCamera;
    /**
     * The instance from ImageLoaderProvider.getInstance, configured in applyOptions and used by
     * takePhoto to launch the camera.
     */
    private ImageLoaderProvider imageChooser;
    /**
     * Only the latest callback is kept, so a second execute before a result arrives sends that
     * result to the newer caller.
     */
    private JsHandler callback;

    /**
     * Width-to-height crop ratios, rounded to two decimals except 1:1. applyCropRatio divides the
     * screen width by the ratio to get the crop height.
     */
    private enum CROP_RATIO {
        RATIO_1_1(1f),
        RATIO_4_3(1.33f),
        RATIO_16_9(1.78f),
        RATIO_9_16(0.56f),
        RATIO_3_4(0.75f);

        private float ratio;

        CROP_RATIO(float ratio) {
            this.ratio = ratio;
        }

        float getRatio() {
            return ratio;
        }
    }

    public ChooseImagePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("chooseImage");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject params, JsHandler callback) {
        // Stored before anything starts, because the reply comes later from onActivityResult
        // rather than during this call.
        this.callback = callback;
        if ("chooseImage".equals(action)) {
            startChoose(params);
        }
    }

    private void applyOptions(JSONObject params) {
        // With null params nothing is configured, and useCamera keeps its previous value (false on
        // first use).
        if (params == null) {
            return;
        }
        int type = params.optInt("type", 1);
        int count = params.optInt("count", 1);
        int cropMode = params.optInt("ratio", 0);
        int maxWidth = params.optInt("maxWidth", 0);
        int quality = params.optInt("quality", 100);

        // Only type 1 selects the camera. Any other value, including the 0 that
        // MediaFileUploadPlugin sends for the gallery, opens the grid.
        if (type == 1) {
            useCamera = true;
        } else {
            useCamera = false;
        }

        imageChooser = com.jalnelix.imagechooser.imageChooser.ImageLoaderProvider.getInstance();
        imageChooser.setShowCamera(true);
        imageChooser.setImageLoader(new WdImageLoader());
        // Multi-select up to count is the default here; applyCropRatio turns multi mode off again
        // when a crop is requested.
        imageChooser.setMultiMode(true);
        imageChooser.setSelectLimit(count);

        // A value outside 1 to 5 hits the default case in applyCropRatio and returns, so for
        // example 9 leaves the chooser uncropped and multi-select.
        if (cropMode > 0) {
            applyCropRatio(cropMode);
        }
    }

    /**
     * Maps modes 1 to 5 to a ratio and sizes both the crop frame and the output to the screen
     * width. Example: with a width of 1080, mode 3 (1.78) gives a height of (int)(1080/1.78) =
     * 606, and mode 4 (0.56) gives 1928.
     */
    private void applyCropRatio(int cropMode) {
        CROP_RATIO ratio = null;
        switch (cropMode) {
            case 1:
                ratio = CROP_RATIO.RATIO_1_1;
                break;
            case 2:
                ratio = CROP_RATIO.RATIO_4_3;
                break;
            case 3:
                ratio = CROP_RATIO.RATIO_16_9;
                break;
            case 4:
                ratio = CROP_RATIO.RATIO_9_16;
                break;
            case 5:
                ratio = CROP_RATIO.RATIO_3_4;
                break;
            default:
                break;
        }

        if (ratio == null) {
            return;
        }

        imageChooser.setCrop(true);
        // Cropping handles a single image, so the multi-select set in applyOptions is switched off
        // here.
        imageChooser.setMultiMode(false);
        imageChooser.setSaveRectangle(true);
        imageChooser.setStyle(CropImageView.Style.RECTANGLE);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        imageChooser.setFocusWidth(screenWidth);
        imageChooser.setFocusHeight((int) (screenWidth / ratio.getRatio()));
        imageChooser.setOutPutX(screenWidth);
        imageChooser.setOutPutY((int) (screenWidth / ratio.getRatio()));
    }

    private void startChoose(JSONObject params) {
        // Must run first, because useCamera and imageChooser are both set there.
        applyOptions(params);
        if (useCamera) {
            openCamera();
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), ImageGridActivity.class);

            // An Activity is needed to receive the result. The context is checked directly, then
            // one level inside a MutableContextWrapper; if neither holds an Activity, no screen
            // opens and no reply is sent.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).startActivityForResult(intent, 1001);
            } else if (getContext() instanceof MutableContextWrapper) {
                Context baseContext = ((MutableContextWrapper) getContext()).getBaseContext();
                if (baseContext instanceof Activity) {
                    ((Activity) baseContext).startActivityForResult(intent, 1001);
                }
            }
        }
    }

    private void openCamera() {
        // A FragmentActivity asks for the permission through PermissionHelper and gets its answer
        // in the callbacks below. Any other Activity launches CameraPermissionActivity with
        // request code 1000 and continues in onActivityResult. With no Activity at all, nothing
        // happens.
        if (getActivity() instanceof FragmentActivity) {
            PermissionHelper.requestCameraPermission((FragmentActivity) getActivity(), new PermissionHelper.Callback() {
                @Override
                public void onGranted() {
                    takePhoto();
                }

                @Override
                public void onDenied() {
                    deliverError(-600001, "camera permission denied");
                }

                @Override
                public void onDeniedForever() {
                    // A permanent denial is reported with the same status and message as a single
                    // denial.
                    deliverError(-600001, "camera permission denied");
                }
            });
        } else if (getActivity() != null) {
            Intent permissionIntent = new Intent(getActivity(), CameraPermissionActivity.class);
            getActivity().startActivityForResult(permissionIntent, 1000);
        }
    }

    private void takePhoto() {
        // Uses the same context unwrapping as startChoose; the camera result comes back under
        // request code 1002.
        Context context = getContext();
        if (context instanceof Activity) {
            imageChooser.takePicture((Activity) context, 1002);
        } else if (context instanceof MutableContextWrapper) {
            Context baseContext = ((MutableContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                imageChooser.takePicture((Activity) baseContext, 1002);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the cancel branch because a result code of 0 equals
        // Activity.RESULT_CANCELED. Here, 0 continues to the camera and any other code is reported
        // as a denial.
        if (requestCode == 1000) {
            if (resultCode == 0) {
                takePhoto();
            } else {
                deliverError(-600001, "camera permission denied");
            }
            return;
        }

        // For the grid and the camera, a cancel is reported as -600003 with the message "user
        // canceled".
        if (resultCode == Activity.RESULT_CANCELED) {
            deliverError(-600003, "user canceled");
            return;
        }

        List<String> images = new ArrayList<>();
        // The grid's picks are read only with result code 1004, as a serialized list under
        // extra_result_items, and each item's path is collected.
        if (requestCode == 1001 && resultCode == 1004) {
            @SuppressWarnings("unchecked") ArrayList<ImageItem> results = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            for (ImageItem image : results) {
                images.add(image.path);
            }
        }

        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            String cameraPath = ImageLoaderProvider.getInstance().getTakeImageFile().getPath();
            File imageFile = new File(cameraPath);
            // A missing file is reported as -500003 rather than returning a path to nothing.
            if (!imageFile.exists()) {
                deliverError(-500003, "take photo failed");
                return;
            }
            images.add(cameraPath);
        }
        // Any other combination of request and result code arrives here with an empty list, which
        // is still delivered as a success.
        deliverImages(images);
    }

    /**
     * Unwraps OnceCallback and then PluginResultCallback to see whether MediaFileUploadPlugin
     * started this choose. If so, the paths go to onImagesChosen for upload; otherwise the page
     * gets {"images": [paths]}.
     */
    private void deliverImages(List<String> images) {
        if (callback instanceof OnceCallback) {
            JsHandler delegate = ((OnceCallback) callback).getCallback();
            if (delegate instanceof PluginResultCallback) {
                JsHandler realHandler = ((PluginResultCallback) delegate).getCallback();
                if (realHandler instanceof MediaFileUploadPlugin.ImageChooseCallback) {
                    ((MediaFileUploadPlugin.ImageChooseCallback) realHandler).onImagesChosen(images);
                    return;
                }
            }
        }

        JSONObject result = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (String item : images) {
                array.put(item);
            }
            result.put("images", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.sendJson(result);
    }

    private void deliverError(int status, String message) {
        if (callback instanceof OnceCallback) {
            JsHandler delegate = ((OnceCallback) callback).getCallback();
            if (delegate instanceof PluginResultCallback) {
                JsHandler realHandler = ((PluginResultCallback) delegate).getCallback();
                if (realHandler instanceof MediaFileUploadPlugin.ImageChooseCallback) {
                    // In the upload flow, -600003 and -600001 go to onChooseError and every other
                    // status goes to onChooseFailed. Outside that flow, only the message is sent,
                    // through sendString.
                    if (-600003 == status
                            || -600001 == status) {
                        ((MediaFileUploadPlugin.ImageChooseCallback) realHandler).onChooseError(status, message);
                    } else {
                        ((MediaFileUploadPlugin.ImageChooseCallback) realHandler).onChooseFailed(status, message);
                    }
                    return;
                }
            }
        }
        callback.sendString(message);
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
