/*
 * Lets a web page pick one image. The page's chooser callback is stored, READ_EXTERNAL_STORAGE is
 * requested, and ImagePicker is started with request code 1358. The host must route activity
 * results into handleFileResult, which takes the picked path and tries a system crop to 800 by 600
 * under request code 1359, written to a temp file. Finally the resulting Uri, or null, goes to
 * whichever callback is pending, and that callback is cleared. Only one callback of each kind can
 * be pending at a time.
 */
package com.peltevan.direct.businessbase.webview.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.PermissionRequester;
import com.fenvolin.lib.wdpermission.handler.AbstractPermissionHandler;
import com.fenvolin.wdutils.DisplayUtils;
import com.peltevan.direct.businessbase.webview.util.WebViewUtil;
import com.peltevan.direct.library.librarybase.util.FileUtil2;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.piston.ImagePicker;
import com.qualator.lib.webview.external.BaseFileChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理webview中文件选择
 *
 */

public class WebViewFileChooser extends BaseFileChooser {
  private Activity activity;
  private PermissionRequester permissionHelper;
    /**
     * The Uri to deliver: reset to null at each chooser start, then set from the picked file or
     * the crop output.
     */
    private Uri selectedUri;
  /**
   * A temp .jpg made at each chooser start and used as the crop output file.
   */
  private Uri cameraUri;

  /**
   * Pending callback for openFileChooser; while it is non-null, further openFileChooser calls are
   * dropped until a result or a denial clears it.
   */
  private ValueCallback<Uri> uriCallback;
  /**
   * Pending callback for onShowFileChooser; while it is set, new requests of this kind return
   * false.
   */
  private ValueCallback<Uri[]> uriArrayCallback;

  public WebViewFileChooser(Activity activity) {
    super(activity);
    this.activity = activity;
    // The cast requires a FragmentActivity; any other Activity throws ClassCastException here.
    this.permissionHelper = new PermissionRequester((FragmentActivity)this.activity);
  }

  @Override
  public void openFileChooser(ValueCallback<Uri> callback) {
    if (WebViewUtil.isActivityInvalid(activity)) {
      return;
    }

    // A new request is dropped, and its callback is never called, while an earlier one of this
    // kind is still pending.
    if (uriCallback != null) {
      return;
    }

    uriCallback = callback;
    openChooser(1358);
  }
  /**
   * show file chooser
   */
  @Override
  public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
    // The base chooser gets the first claim; if it handles the request, the fields here are left
    // untouched.
    if (super.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
      return true;
    }

    if (WebViewUtil.isActivityInvalid(activity)) {
      return false;
    }

    if (uriArrayCallback != null) {
      return false;
    }

    uriArrayCallback = filePathCallback;
    openChooser(1358);
    return true;
  }

  @Override
  public void startActivityForResult(final Intent intent, final int requestCode) {
    // The intent is launched only from onAllGranted, after the CAMERA permission is granted and
    // the activity is still valid.
    permissionHelper.request(new AbstractPermissionHandler() {
      @Override
      public void onAllGranted() {
        if (WebViewUtil.isActivityInvalid(activity)) {
          return;
        }
        activity.startActivityForResult(intent, requestCode);
      }
    }, new String[]{"android.permission.CAMERA"});
  }

  public boolean handleFileResult(int requestCode, int resultCode, Intent data) {
    // The base class sees results first; if it consumes one, the pending callbacks here are not
    // touched.
    if (super.onActivityResult(requestCode, resultCode, data)) {
      return true;
    }

    if (requestCode == 1358) { //从相册选择
      if (data != null && resultCode == Activity.RESULT_OK) {
        // Only the first picked path is used, matching the single() selection.
        ArrayList<String> imgs = ImagePicker.obtainResult(data);
        if (imgs != null && !imgs.isEmpty()) {
          String imgPath = imgs.get(0);
          // With storage mounted a crop is attempted; otherwise the picked file is delivered
          // directly.
          if (DisplayUtils.isSdCardMounted()) {
            Uri orignExternalStorageUri = Uri.fromFile(new File(imgPath));
            selectedUri = Uri.fromFile(new File(imgPath));
            try {
              // If the crop activity starts, false is returned and delivery waits for the 1359
              // result. A RuntimeException such as ActivityNotFoundException falls through with
              // selectedUri already set to the picked file.
              cropImage(orignExternalStorageUri, 800, 600, cameraUri, 1359);
              return false;
            } catch (RuntimeException e) {
              // crop could not be started: the uncropped image is delivered below
            }
          } else {
            selectedUri = Uri.fromFile(new File(imgPath));
          }
        }
      }
    } else if (requestCode == 1359) { //裁剪
      // A successful crop delivers the temp file, or keeps the picked image when cameraUri is
      // null; any other result code delivers null.
      if (resultCode == Activity.RESULT_OK) {
        if (cameraUri != null) {
          selectedUri = cameraUri;
        }
      } else {
        selectedUri = null;
      }
    } else {
      // not a chooser result: left to the page's other handlers and the bridge plugins
      return false;
    }

    // Each pending callback receives exactly one value and is then cleared, so the next request
    // can go through. Example: a 1358 result that is not RESULT_OK leaves selectedUri at the null
    // set when the chooser started, so the callbacks receive null.
    if (selectedUri != null) {
      if (uriCallback != null) {
        uriCallback.onReceiveValue(selectedUri);
        uriCallback = null;
      }
      if (uriArrayCallback != null) {
        uriArrayCallback.onReceiveValue(new Uri[] {selectedUri});
        uriArrayCallback = null;
      }
    } else {
      if (uriCallback != null) {
        uriCallback.onReceiveValue(null);
        uriCallback = null;
      }
      if (uriArrayCallback != null) {
        uriArrayCallback.onReceiveValue(null);
        uriArrayCallback = null;
      }
    }

    // Both 1358 and 1359 results count as consumed.
    return true;
  }

  private void openChooser(final int requestCode) {
    // Nothing starts unless ImageHunter is initialised, and the stored callback is left as it is.
    if (!ImageHunter.isInitialized()) {
      return;
    }

    permissionHelper.request(new AbstractPermissionHandler() {
      @Override
      public void onAllGranted() {
        // State is reset only after permission is granted: the previous selection is cleared and a
        // new temp .jpg is made as the crop target.
        selectedUri = null;
        cameraUri = Uri.fromFile(FileUtil2.createTempFile(".jpg"));
        if (WebViewUtil.isActivityInvalid(activity)) {
          return;
        }
        // Starts under the given request code, which handleFileResult matches as 1358.
        ImagePicker.from(activity)
                .single()
                .showCamera(true)
                .compress(true)
                .maxSize(1080, -1)
                .start(requestCode);
      }

      @Override
      public void onDenied(PermissionRequester helper, List<Permission> deniedListPermission) {
        super.onDenied(helper, deniedListPermission);
        // Both pending callbacks are released on denial so later requests can go through.
        if(uriCallback != null){
          uriCallback.onReceiveValue(null);
          uriCallback=null;
        }
        if(uriArrayCallback != null){
          uriArrayCallback.onReceiveValue(null);
          uriArrayCallback=null;
        }
      }

      @Override
      public void onNeverAskAgain(PermissionRequester helper, List<Permission> permanentDeniedListPermission) {
        // A permanent denial releases both callbacks with null, just as an ordinary denial does.
        super.onNeverAskAgain(helper, permanentDeniedListPermission);
        if(uriCallback != null){
          uriCallback.onReceiveValue(null);
          uriCallback=null;
        }
        if(uriArrayCallback != null){
          uriArrayCallback.onReceiveValue(null);
          uriArrayCallback=null;
        }
      }
    }, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
  }


  /**
   * Launches the system crop action on the source image, asking for output of width by height
   * written to the given Uri, with the result arriving under requestCode. If no activity handles
   * the action, the exception propagates to the caller.
   */
  public void cropImage(Uri orignExternalStorageUri, int width, int height, Uri cameraUri, int requestCode) {
    Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(orignExternalStorageUri, "image/*")
            .putExtra("outputX", width).putExtra("outputY", height).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
    activity.startActivityForResult(intent, requestCode);
  }
}
