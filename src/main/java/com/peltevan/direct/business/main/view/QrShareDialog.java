/*
 * Dialog that shows a QR image loaded from a URL, with an optional title and text, sized to 80% of
 * the screen width. WDLiveMainListView.showQrDialog creates it and keeps it as its qrDialog, and
 * the view supplies the context used to measure the screen. The close view dismisses this dialog
 * through CloseClickListener. The save button goes through SaveClickListener back to the view,
 * which downloads and stores the image.
 */
package com.peltevan.direct.business.main.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.base.device.display.util.ScreenUtils;
import lib.base.framework.ui.dialog.common.BaseDialog;
import lib.support.core.common.image.ImageLoader;

import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.qualator.lib.imagehunter.Format;

public class QrShareDialog extends BaseDialog {

    public final String imageUrl;
    public final String title;
    public final String content;
    public final WDLiveMainListView listView;

    public QrShareDialog(WDLiveMainListView listView, Context context, int theme, String imageUrl, String title, String content) {
        super(context, theme);
        this.listView = listView;
        this.imageUrl = imageUrl;
        this.title = title;
        this.content = content;
    }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.live_qr_share_view);
            View close = findViewById(R.id.live_dialog_close_layout);
            ImageView imageView = (ImageView) findViewById(R.id.live_dialog_view_img);
            findViewById(R.id.live_dialog_layout_root);
            // Width is 80% of the screen width, truncated, so 1080 px gives 864. -2 is
            // WRAP_CONTENT, so the height follows the content.
            int width = (int) (ScreenUtils.getScreenWidth(WDLiveMainListView.getContext(listView)) * 0.8);
            getWindow().setLayout(width, -2);
            // The image loads with the application context rather than the dialog's own context,
            // decoded as RGB_565.
            ImageLoader.getInstance()
                    .with(WDLiveApp.WDLiveAppContext)
                    .decodeFormat(Format.RGB_565)
                    .load(this.imageUrl)
                    .into(imageView);

            // Title and content are set only when non-empty; otherwise the layout's own text
            // stays.
            if (!TextUtils.isEmpty(this.title)) {
                TextView titleText = (TextView) findViewById(R.id.live_dialog_view_title);
                titleText.setText(this.title);
            }

            if (!TextUtils.isEmpty(this.content)) {
                TextView contentText = (TextView) findViewById(R.id.live_dialog_view_content);
                contentText.setText(content);
            }

            // The close listener is attached only if the layout has that view, while the save
            // button below is used without a null check.
            if (close != null) {
                close.setOnClickListener(new CloseClickListener(this));
            }
            View saveButton = findViewById(R.id.live_dialog_save);
            saveButton.setOnClickListener(new SaveClickListener(this));
        }
}
