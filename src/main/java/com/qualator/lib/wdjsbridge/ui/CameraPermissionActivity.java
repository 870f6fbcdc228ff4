/*
 * Shows the camera permission prompt once and then closes. On API 23 and later, when the camera
 * permission is denied, it asks the system and finishes after the answer arrives. Otherwise it
 * finishes straight from onCreate.
 */
package com.qualator.lib.wdjsbridge.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CameraPermissionActivity extends AppCompatActivity {
  private static final int REQUEST_CAMERA_PERMISSION = 10000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Before API 23, permissions are granted at install time, so there is no runtime request and
    // the activity finishes at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
        requestPermissions(new String[]{ Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
        return;
      }
    }
    finish();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_CAMERA_PERMISSION) {
      // An empty grantResults array, which Android returns when the request is interrupted, takes
      // the else branch. The finish call below runs for every request code.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setResult(RESULT_CANCELED);
      }
      else {
        setResult(RESULT_OK);
      }
    }
    finish();
  }
}
