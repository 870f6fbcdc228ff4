/*
 * Robolectric tests run with native graphics, so Bitmap encoding and decoding produce real image
 * bytes. Each test goes through the VDImageCompress entry point. The tests cover app-wide default
 * options by input format, EXIF rotation and shrinking to a file-size cap, async results delivered
 * on the main looper and refused after the activity is destroyed, error results for non-image
 * input and a factory with no engines, and whether the format checker recognises each engine's
 * output from its header. imageFile writes a solid-colour bitmap into the cache directory in the
 * given format.
 */
package com.jalnelix.android.lib.imagecompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngineFactory;
import com.jalnelix.android.lib.imagecompress.base.error.EngineNotSupportException;
import com.jalnelix.android.lib.imagecompress.base.error.FormatNotSupportException;
import com.jalnelix.android.lib.imagecompress.base.format.DefaultImageFormatChecker;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.png.PngCompressOptions;
import com.jalnelix.android.lib.imagecompress.ut.CompressUTUploadHelper;
import com.jalnelix.android.lib.imagecompress.webp.WebpCompressOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private File imageFile(int width, int height, Bitmap.CompressFormat format, String name) throws Exception {
        // A single solid colour keeps the encoded file small and the same on every run.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void appStartDefaultsApplyToRequestsWithoutOptions() throws Exception {
        // as WDLiveApp.initImgCompress does
        CompressUTUploadHelper.setup(app);
        // The same JPEG options object is registered as the default for both PNG and JPEG inputs,
        // so a PNG request with no options of its own comes out as JPEG.
        JpegCompressOptions defaults = new JpegCompressOptions.Builder().maxImageSize(1200, 1200).quality(75).build();
        VDImageCompress.get(app).setDefaultCompressOptions(ImageFormat.PNG, defaults)
                .setDefaultCompressOptions(ImageFormat.JPEG, defaults);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompressResult result = VDImageCompress.with(app)
                .addRequest(CompressRequest.from(imageFile(2400, 1200, Bitmap.CompressFormat.PNG, "big.png")).setOutputStream(out))
                .compressSingleSync();

        assertTrue(String.valueOf(result.getError()), result.isSuccess());
        assertEquals(ImageFormat.JPEG, result.getOutputFormat());
        Bitmap decoded = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        // The source is 2400x1200, which is 2,880,000 pixels, above 1200*1200 = 1,440,000. Only
        // the total area is checked, not each side.
        assertTrue(decoded.getWidth() * decoded.getHeight() <= 1200 * 1200);
    }

    @Test
    public void jpegFileIsRotatedByExifAndShrunkUntilItFitsMaxFileSize() throws Exception {
        Bitmap noise = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise the same on every run. Noise also compresses poorly, which
        // pushes the compressor toward its size limit.
        Random random = new Random(7);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 800; x++) {
                // OR with 0xFF000000 forces full alpha on every random colour.
                noise.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        File source = new File(app.getCacheDir(), "noise.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(source.getAbsolutePath());
        // Tags the 800x400 file as rotated 90 degrees. An output taller than it is wide shows the
        // compressor rotated the pixels.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        CompressOptions options = new JpegCompressOptions.Builder().maxFileSize(30 * 1024).quality(90).build();
        CompressResult result = VDImageCompress.with(app)
                .addRequest(CompressRequest.from(source).setCompressOptions(options)
                        .setOutPath(new File(app.getCacheDir(), "noise_out").getAbsolutePath(), true))
                .compressSingleSync();

        assertTrue(String.valueOf(result.getError()), result.isSuccess());
        assertTrue(result.getOutputPath().endsWith("noise_out.jpg"));
        File out = new File(result.getOutputPath());
        // The written file must be within the 30 * 1024 = 30720-byte cap.
        assertTrue(out.length() <= 30 * 1024);
        byte[] bytes = Files.readAllBytes(out.toPath());
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(decoded.getHeight() > decoded.getWidth());
    }

    @Test
    public void asyncCompressCallsBackOnMainAndActivityDestroyCancels() throws Exception {
        // setup() takes the activity through to resumed, so the manager is bound to a live
        // activity.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        File source = imageFile(300, 200, Bitmap.CompressFormat.PNG, "async.png");
        AtomicReference<List<CompressResult>> results = new AtomicReference<>();
        VDImageCompress.with(controller.get())
                .addRequest(CompressRequest.from(source).setCompressOptions(new PngCompressOptions.Builder().build())
                        .setOutputStream(new ByteArrayOutputStream()))
                .compressAsync(results::set);
        // Polls up to 100 times at 20 ms (about 2 seconds), running the main looper each time
        // because the callback is posted there.
        for (int i = 0; i < 100 && results.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, results.get().size());
        assertTrue(results.get().get(0).isSuccess());

        // The manager is built while the activity is alive. Once the activity is destroyed,
        // compressSync must throw IllegalStateException instead of compressing.
        CompressManager pending = VDImageCompress.with(controller.get()).addRequest(source);
        controller.pause().stop().destroy();
        try {
            pending.compressSync();
            throw new AssertionError("a manager of a destroyed activity still compressed");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void unknownSourcesAndMissingEnginesEndAsErrorResults() throws Exception {
        File text = new File(app.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "not an image at all".getBytes());
        // A text file gives a result whose error is FormatNotSupportException. No exception is
        // thrown to the caller.
        CompressResult unknown = VDImageCompress.with(app).addRequest(text).compressSingleSync();
        assertTrue(unknown.getError() instanceof FormatNotSupportException);

        CompressResult noEngine = VDImageCompress.with(app)
                .setCompressEngineFactory(new CompressEngineFactory() {
                    @Override
                    public CompressEngineFactory clone() {
                        return this;
                    }

                    @Override
                    public CompressEngine getCompressEngine(ImageFormat format) {
                        return null;
                    }
                })
                .addRequest(imageFile(20, 20, Bitmap.CompressFormat.JPEG, "small.jpg"))
                .compressSingleSync();
        assertTrue(noEngine.getError() instanceof EngineNotSupportException);
    }

    @Test
    public void formatCheckerTellsEachEngineOutputFromItsHeader() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        DefaultImageFormatChecker checker = new DefaultImageFormatChecker();
        CompressOptions[] options = {new JpegCompressOptions.Builder().build(),
                new PngCompressOptions.Builder().build(), new WebpCompressOptions.Builder().build()};
        for (CompressOptions option : options) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CompressResult result = VDImageCompress.with(app)
                    .addRequest(CompressRequest.from(bitmap).setCompressOptions(option).setOutputStream(out))
                    .compressSingleSync();
            byte[] bytes = out.toByteArray();
            // Passes the checker only min(length, header size) bytes. The format it finds must
            // match the one the result reports for each of the three engines.
            assertEquals(result.getOutputFormat(), checker.determineFormat(bytes, Math.min(bytes.length, checker.getHeaderSize())));
        }
        // A GIF signature is none of the recognised formats, so the checker gives UNKNOWN.
        assertEquals(ImageFormat.UNKNOWN, checker.determineFormat("GIF89a......".getBytes(), 12));
        // A declared length of 2 is too short for a match, so this also gives UNKNOWN.
        assertEquals(ImageFormat.UNKNOWN, checker.determineFormat(new byte[]{(byte) 0xFF, (byte) 0xD8, 0}, 2));
    }
}
