/*
 * Resolves the launcher activity through the package manager, builds it to the resumed state and
 * runs pending main-thread work. It then prints the visible view tree, and that of the latest
 * dialog if it is still showing, one indented line per view.
 */
package com.peltevan.direct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The start command (README): boots the manifest's Application under Robolectric, then the launcher
 * activity, and prints what it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // With no activity answering MAIN and LAUNCHER for this package, it prints a note and
        // stops.
        if (found.isEmpty()) {
            System.out.println("No launcher activity in the manifest.");
            return;
        }
        // When several activities match, only the first is started.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs work posted during startup, such as showing a dialog, before anything is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("Launcher: " + launcher.getName());
        print(activity.getWindow().getDecorView(), "  ");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped with its whole subtree, so INVISIBLE and GONE
        // branches print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView and its subclasses add their quoted text to the line.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
