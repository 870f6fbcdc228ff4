/*
 * Creates an IHunter tied to a Context, an Activity, a FragmentActivity, or a platform or AndroidX
 * Fragment.
 */
package com.qualator.lib.imagehunter.interfaces;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public interface IHunterFactory {

    IHunter create(Context context);

    IHunter create(Activity activity);

    IHunter create(Fragment fragment);

    IHunter create(FragmentActivity activity);

    IHunter create(androidx.fragment.app.Fragment fragment);

}
