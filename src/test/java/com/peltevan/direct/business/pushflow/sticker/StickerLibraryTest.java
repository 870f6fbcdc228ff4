/*
 * Checks the sticker library sheet of the broadcast screen under Robolectric, with a local gateway
 * and a local upload server. openLibrary fills the gateway's answers for the live detail and the
 * material list, opens the screen and clicks through the tools sheet to the sticker tile, then
 * hands the library dialog to the test. take pulls recorded requests off a MockWebServer and runs
 * the main looper while none arrive, so answers posted back to the main thread get handled. rows
 * lays the list out so view holders exist. The tests cover listing and preview, delete then
 * reload, upload then registration, and the order of registration and reload when an upload is
 * slow.
 */
package com.peltevan.direct.business.pushflow.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.peltevan.direct.R;
import com.peltevan.direct.business.main.LocalGateway;
import com.peltevan.direct.business.pushflow.MTPushFlowActivity;
import com.peltevan.direct.business.pushflow.widget.MTTXToolsBottomDialog;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The sticker library, opened from the broadcast screen's tools sheet. The gateway and the upload
 * server are local.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StickerLibraryTest {

    /**
     * Shared by every test in the class, so one upload server stays up throughout; MockWebServer
     * serves enqueued responses in the order they were queued, and each is used once.
     */
    @ClassRule
    public static final LocalGateway.UploadServer uploads = new LocalGateway.UploadServer();

    /**
     * A new gateway for each test; its answers map is keyed by API name and must be filled before
     * the action that sends that request.
     */
    @Rule
    public final LocalGateway gateway = new LocalGateway();

    /**
     * stickers is JSON array text that becomes the "list" of the material-list answer, for example
     * "[]" for an empty library.
     */
    private MTStickerLibraryBottomDialog openLibrary(String stickers) throws Exception {
        // The ids here match the extras below, 12 for the live detail and g12 for the room.
        gateway.answers.put("live.sellerLiveDetail", "{\"liveInfo\":{\"id\":12,\"liveId\":\"12\",\"groupid\":\"g12\"}}");
        gateway.answers.put("live.material.list", "{\"list\":" + stickers + "}");
        shadowOf(LocalGateway.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Bundle extras = new Bundle();
        extras.putString("liveDetailId", "12");
        extras.putString("roomId", "g12");
        MTPushFlowActivity screen = LocalGateway.open("MTLiveAnchorPage", MTPushFlowActivity.class, extras);
        // Waits for the message-history request, pumping the looper meanwhile, so the screen's
        // startup calls have gone out before the tools sheet is used.
        take(gateway.server, "livemessage.historyMessage");
        // the broadcast screen's tools sheet opens the library from its sticker tile
        screen.findViewById(R.id.live_bottom_menu_tools).performClick();
        // Runs the posted fragment transaction so the tools dialog is attached and has a view
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((MTTXToolsBottomDialog) screen.getSupportFragmentManager().findFragmentByTag("toolsDialog")).getView()
                .findViewById(R.id.live_dialog_tools_sticker).performClick();
        // The sticker tile's click commits another dialog transaction, which must run before the
        // library can be found under its tag.
        shadowOf(Looper.getMainLooper()).idle();
        MTStickerLibraryBottomDialog library = (MTStickerLibraryBottomDialog) screen.getSupportFragmentManager()
                .findFragmentByTag("stickerLibraryDialog");
        // Consumes the library's first list request, so later take calls in a test only see
        // requests sent after opening.
        take(gateway.server, "live.material.list");
        // The wait ends when the adapter holds more than one item, meaning the upload cell and at
        // least one sticker, or when the empty view is visible. An empty list such as "[]" ends
        // the wait through the second condition.
        LocalGateway.idleUntil(() -> rows(library).getAdapter().getItemCount() > 1 || emptyShown(library));
        return library;
    }

    /** The next request for the API, running the main looper while the answers come in. */
    private static RecordedRequest take(MockWebServer server, String api) throws InterruptedException {
        // Up to 400 rounds, each waiting up to 50 ms on the server, which bounds the real wait at
        // about 20 s. Requests for other APIs are dropped and do not reset the count.
        for (int i = 0; i < 400; i++) {
            RecordedRequest request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request == null) {
                // The looper only advances when nothing arrived, by 50 ms of looper time per empty
                // round.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else if (request.getPath().contains(api)) {
                return request;
            }
        }
        // Fails the test once the budget runs out without a matching request.
        throw new AssertionError(api + " was not asked");
    }

    private static RecyclerView rows(MTStickerLibraryBottomDialog library) {
        RecyclerView rows = library.getView().findViewById(R.id.recycler_view);
        // Measuring and laying out the list to a 1080 by 1920 frame makes the RecyclerView bind
        // its rows; without a layout, findViewHolderForAdapterPosition finds no holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static boolean emptyShown(MTStickerLibraryBottomDialog library) {
        return library.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
    }

    private static View row(MTStickerLibraryBottomDialog library, int position) {
        // Positions count the upload cell at 0 when the list test runs.
        return rows(library).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theLibraryListsTheServersStickersAndATapPreviewsOne() throws Exception {
        // One sticker has status 1 and the other status 0; both are expected in the list.
        MTStickerLibraryBottomDialog library = openLibrary("[{\"materialId\":7,\"url\":\"http://127.0.0.1/a.png\",\"status\":1},"
                + "{\"materialId\":8,\"url\":\"http://127.0.0.1/b.png\",\"status\":0}]");
        // the upload cell first, then the two stickers
        assertEquals(3, rows(library).getAdapter().getItemCount());

        // Position 2 is the second sticker: upload cell at 0, a.png at 1, b.png at 2. So the
        // preview must carry b.png.
        row(library, 2).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once.
        Intent preview = shadowOf(library.requireActivity()).getNextStartedActivity();
        assertEquals(MTStickerPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("http://127.0.0.1/b.png", preview.getStringExtra("extra_preview_url"));
    }

    @Test
    public void deletingTheSelectedStickerAsksTheServerAndReloadsToTheEmptyState() throws Exception {
        MTStickerLibraryBottomDialog library = openLibrary("[{\"materialId\":7,\"url\":\"http://127.0.0.1/a.png\",\"status\":1}]");
        // Both answers are replaced before deleting, so the reload that follows the delete gets an
        // empty list.
        gateway.answers.put("live.material.delete", "{\"success\":true}");
        gateway.answers.put("live.material.list", "{\"list\":[]}");
        library.getView().findViewById(R.id.btn_manage).performClick();
        // Row 0 is clicked once manage mode is on; the delete request is then expected to carry
        // materialId 7.
        row(library, 0).performClick();
        library.getView().findViewById(R.id.btn_delete).performClick();

        // The delete body must include 7, the only sticker's materialId.
        assertTrue(take(gateway.server, "live.material.delete").getBody().readUtf8().contains("7"));
        take(gateway.server, "live.material.list");
        LocalGateway.idleUntil(() -> emptyShown(library));
        assertTrue(emptyShown(library));
    }

    @Test
    public void aPickedImageGoesUpToTheUploadServerAndIsRegistered() throws Exception {
        // Queued before the library opens, so the first upload of this test gets this answer:
        // status code 200 and a result url.
        uploads.server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":200,\"message\":\"OK\"},"
                + "\"result\":{\"key\":\"k1\",\"state\":1,\"url\":\"http://127.0.0.1/s.png\"}}"));
        MTStickerLibraryBottomDialog library = openLibrary("[]");
        gateway.answers.put("live.material.upload", "{\"materialId\":9}");
        // The upload guide starts the image picker for a result, which is read back below.
        library.getView().findViewById(R.id.tv_upload_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity screen = shadowOf(library.requireActivity());
        // The same intent must be passed to receiveResult so the result reaches the request that
        // started the picker.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        File image = new File(library.requireContext().getCacheDir(), "s.png");
        // Writes the first four bytes of the PNG signature, enough to give a non-empty file at
        // that path.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ImageItem item = new ImageItem();
        item.path = image.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));
        // The file first goes to the upload server's direct upload path as an image, then its
        // registration with the gateway names the file s.png.
        assertTrue(take(uploads.server, "/upload/v3/direct").getPath().contains("fileType=image"));
        assertTrue(take(gateway.server, "live.material.upload").getBody().readUtf8().contains("s.png"));
    }

    @Test
    public void anImageThatComesUpAfterTheTimeoutIsRegisteredBeforeTheListReloads() throws Exception {
        String uploaded = "{\"status\":{\"code\":200,\"message\":\"OK\"},\"result\":{\"key\":\"k1\",\"state\":1,\"url\":\"http://127.0.0.1/s.png\"}}";
        // The first upload is answered at once; the second upload's headers come 2 s late in real
        // time while the looper's clock is driven by the test.
        uploads.server.enqueue(new MockResponse().setBody(uploaded));
        uploads.server.enqueue(new MockResponse().setBody(uploaded).setHeadersDelay(2, TimeUnit.SECONDS));
        MTStickerLibraryBottomDialog library = openLibrary("[]");
        // Released only near the end, to hold the second registration on the server thread.
        CountDownLatch held = new CountDownLatch(1);
        AtomicInteger registrations = new AtomicInteger();
        // Replaces the answers map for this test, so every gateway request gets the same body with
        // materialId 9 and an empty list.
        gateway.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // the second image's registration is answered only when the test lets it
                if (request.getPath().contains("live.material.upload") && registrations.incrementAndGet() == 2) {
                    // Blocks the server's dispatch thread for at most 10 s, so the app sees no
                    // answer to the second registration until the latch opens.
                    held.await(10, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":{\"materialId\":9,\"list\":[]}}");
            }
        });
        library.getView().findViewById(R.id.tv_upload_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(library.requireActivity());
        Intent pick = screen.getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File image = new File(library.requireContext().getCacheDir(), name);
            Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            ImageItem item = new ImageItem();
            item.path = image.getPath();
            items.add(item);
        }
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));

        // The first image's registration.
        take(gateway.server, "live.material.upload");
        // the five seconds after the first image pass while the second is still going up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The second image's registration, which the dispatcher now holds.
        take(gateway.server, "live.material.upload");
        // While the second registration waits, the drain below must find no list reload: each
        // takeRequest waits 300 ms, and the loop ends at the first empty wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (RecordedRequest request; (request = gateway.server.takeRequest(300, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(request.getPath().contains("live.material.list"));
        }
        // Answering the held registration must be what lets the list reload go out.
        held.countDown();
        take(gateway.server, "live.material.list");
    }
}
