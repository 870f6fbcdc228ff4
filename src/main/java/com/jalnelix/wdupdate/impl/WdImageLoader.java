/*
 * Implements ImageLoader on the WdImage fetch pipeline. It builds a fetcher from the URL string
 * with a callback fetch behavior and a listener, then performs the fetch, printing any exception
 * instead of throwing it.
 */
package com.jalnelix.wdupdate.impl;

import android.widget.ImageView;

import com.jalnelix.wdupdate.api.ImageLoader;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

public class WdImageLoader implements ImageLoader {

    // Fails early with a hint when the WdImage library is missing from the classpath
    static {
        try {
            // The class literal makes the JVM resolve WdImage while this class is being
            // initialized, so the check runs before the first load call rather than inside it.
            Class<WdImage> x = WdImage.class;
        } catch (NoClassDefFoundError e) {
            throw new NoClassDefFoundError("please compile('com.qualator.android.lib.wdimagecenter:WdImageCenter:${latest_version}')");
        }
    }

    @Override
    public void load(ImageView imageView, String imageUrl) {
        try {
            WdFetcherBuilder.newBuilderWithString(imageUrl)
                    .setFetchBehavior(new FetchImgForCallback())
                    .setCallBack(new WdImageFetchListener() {
                    })
                    .build()
                    .performFetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
