/*
 * Plays a placeholder file through the video player using Robolectric's shadow media player. The
 * path is registered with a 3000 ms duration, so nothing is really decoded. The test checks that
 * the callbacks go prepared, start, end-progress, end, in that order, with no error.
 */
package com.jalnelix.android.lib.media.ugckit.video.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsAGiftVideoToItsEndIntoTheSurface() throws Exception {
        File video = File.createTempFile("gift", ".mp4");
        // One byte is enough for the file to exist. The shadow uses the registered media info, not
        // the file's contents.
        Files.write(video.toPath(), new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<String> events = new ArrayList<>();
        VideoPlayer player = new VideoPlayer(540, 960);
        // Looping is off so playback finishes and onEnd fires once.
        player.setLoop(false);
        player.loadRes(new PlayConfig.Builder()
                .setSurfaceTexture(new SurfaceTexture(0))
                .setPath(video.getPath())
                .setCallback(new VideoPlayer.Callback() {
                    public void onPrepared(int durationMs, int width, int height) {
                        events.add("prepared " + durationMs);
                    }

                    public void onProgress(int timeMs, boolean isEnd) {
                        // Only the final progress is recorded, so the expected list does not
                        // depend on how many progress ticks occur.
                        if (isEnd) {
                            events.add("progress end " + timeMs);
                        }
                    }

                    public void onStart() {
                        events.add("start");
                    }

                    public void onEnd() {
                        events.add("end");
                    }

                    public void onError(Exception e) {
                        events.add("error " + e);
                    }
                })
                .build());
        // Advances the main looper clock by 4 seconds, past the 3000 ms duration, so the shadow
        // reaches completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(List.of("prepared 3000", "start", "progress end 3000", "end"), events);
        player.release();
    }
}
