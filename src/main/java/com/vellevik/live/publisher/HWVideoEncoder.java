/*
 * Wraps an Android MediaCodec H.264 (AVC) encoder that is fed raw YUV frames at a fixed pace and
 * drained on its own thread. configure picks the first AVC encoder and a YUV 4:2:0 color format,
 * builds the MediaFormat, sizes the frame buffer, starts a HandlerThread for input and initialises
 * the native converter. startEncoding then configures and starts the codec, launches the drain
 * thread and posts the first feed message. Each feed message takes one converted frame from a
 * bounded queue, schedules the next one a frame duration later and submits the frame to the codec.
 * Feeding, stopping and teardown synchronize on a shared lock, and the volatile running flag ends
 * both the drain loop and the feed chain.
 */
package com.vellevik.live.publisher;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;


public final class HWVideoEncoder {

    /**
     * What code of the paced message that pushes one frame into the codec; msg.obj holds the
     * elapsedRealtime deadline, in milliseconds, that the message was scheduled for.
     */
    public static final int MSG_FEED_INPUT = 2;
    public static final int MSG_STOP_ENCODE = 3;

    /**
     * Created in configure, and again in startEncoding when null; stopEncoding and destroy stop
     * it, release it and set it to null.
     */
    public MediaCodec codec;

    /**
     * Byte size of one YUV 4:2:0 frame, width * height * 3 / 2; for example 1280x720 gives
     * 1,382,400.
     */
    public int frameBufferSize;

    /**
     * Heap buffer holding the last frame submitted. When the queue is empty, the feed handler
     * submits these same bytes again, so the codec still gets one input per tick.
     */
    public ByteBuffer frameBuffer;

    public MediaFormat format;

    /**
     * Indexed by the input buffer index that dequeueInputBuffer returns; fetched once after
     * codec.start().
     */
    public ByteBuffer[] inputBuffers;

    /**
     * Indexed by the output buffer index; the drain thread replaces it on
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    public ByteBuffer[] outputBuffers;

    /**
     * Direct, native-order copies of the csd-0 (SPS) and csd-1 (PPS) parameter sets, taken when
     * the output format changes. After put their position is at the end, so a reader must rewind
     * or flip them first.
     */
    public ByteBuffer csd0Buffer;

    public ByteBuffer csd1Buffer;

    /**
     * Feed period in whole milliseconds; the feed handler uses it both for scheduling and for the
     * deadline stored in each message.
     */
    public long frameDurationMs;

    public Thread encodeThread;

    /**
     * Guards the codec's lifecycle and input submission. startEncoding, stopEncoding, destroy and
     * the feed handler's codec calls all hold it.
     */
    public Object lock = new Object();

    public EncoderListener listener;

    /**
     * Direct, native-order buffer of frameBufferSize bytes that the native transform writes each
     * converted frame into.
     */
    public ByteBuffer transformBuffer;

    /**
     * Volatile so that the drain thread and the handler thread see a stop without taking the lock.
     */
    public volatile boolean running = false;

    /**
     * Bound to the "video_queue_handler" thread that configure creates; destroy quits its looper.
     */
    public InputHandler handler;

    /**
     * Handle returned by _hwvideoencoder_init and passed to the transform and release calls;
     * destroy sets it back to 0.
     */
    public long nativeEncoder;

    /**
     * Holds converted raw frames waiting for submission. With a capacity of 8, offer drops a new
     * frame instead of blocking when the queue is full. The feed handler polls one frame per tick.
     */
    public LinkedBlockingQueue<ByteBuffer> encodedQueue = new LinkedBlockingQueue<>(8);

    /**
     * Only stores the listener. configure must run before startEncoding, because startEncoding
     * uses the format and handler that configure creates.
     */
    public HWVideoEncoder(EncoderListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing unless running. The input must hold at least frameBufferSize bytes, because
     * that many bytes are copied into a new heap buffer of the input's capacity.
     */
    private void encodeFrame(ByteBuffer buffer) {
        if (!running) {
            return;
        }
        _hwvideoencoder_transform(nativeEncoder, buffer, transformBuffer);
        ByteBuffer newBuffer = ByteBuffer.allocate(buffer.capacity());
        System.arraycopy(transformBuffer.array(), 0, newBuffer.array(), 0, transformBuffer.capacity());
        // Returns false and loses this frame when eight frames are already waiting.
        encodedQueue.offer(newBuffer);
    }

    /**
     * Accepts only the five YUV 4:2:0 layouts listed, all of which fit the width * height * 3 / 2
     * frame size.
     */
    public static boolean isSupportedColorFormat(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                return false;
        }
    }
    /**
     * Returns the first encoder, in MediaCodecList order, that lists the MIME type (matched
     * ignoring case), or null when there is none.
     */
    public static MediaCodecInfo findEncoderForType(String mimeType) {
        int codecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecNum; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }
    /**
     * Prefers planar YUV420, then semi-planar YUV420, then any other accepted format, and throws
     * AssertionError when none is offered. Because push adds at the head, the fallback is the last
     * accepted format in capability order: for [PackedSemiPlanar, TI PackedSemiPlanar] the list
     * becomes [TI, Packed] and TI is returned.
     */
    public static int selectColorFormat(MediaCodecInfo codec, String mimeType) {
        LinkedList<Integer> supportFormats = new LinkedList<>();
        MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int format = capabilities.colorFormats[i];
            if (isSupportedColorFormat(format)) {
                supportFormats.push(format);
            }
        }
        if (supportFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        } else if (supportFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        } else if (supportFormats.size() > 0) {
            return supportFormats.getFirst();
        } else {
            throw new AssertionError("couldn't find a good color format for " + codec.getName() + " / " + mimeType);
        }
    }

    /**
     * Creates the codec again when stopEncoding has released it, so a stop followed by a start
     * reuses the same format.
     */
    private void startEncoding() {
        synchronized (lock) {
            if (codec == null) {
                try {
                    codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            // Fetched only after start(), since the codec allocates its buffers when it starts.
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            // Set before the drain thread starts, otherwise its while loop would exit at once.
            running = true;

            encodeThread = new Thread(new OutputDrainRunnable());
            encodeThread.start();

            // Removing pending feed messages means a restart keeps a single feed chain. The first
            // message carries its deadline in obj: with a 33 ms period at time 1000, obj is 1033
            // and delivery happens at about 1033.
            handler.removeMessages(MSG_FEED_INPUT);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_FEED_INPUT, SystemClock.elapsedRealtime() + frameDurationMs), frameDurationMs);

        }
        Log.d("crash", "start finished");
    }

    /**
     * running is cleared before taking the lock so the drain loop can end. The join then waits for
     * that thread before the codec is stopped, so the codec is never released while
     * dequeueOutputBuffer is running.
     */
    private void stopEncoding() {
        running = false;
        synchronized (lock) {
            if (encodeThread != null) {
                try {
                    encodeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
            // Drops frames that were queued for the stopped session.
            encodedQueue.clear();
        }
    }

    /**
     * Applies the same AVC encoder search and color preference as findEncoderForType and
     * selectColorFormat. It then builds the format, creates the codec, and sets up the buffers,
     * the feed thread and the native converter. fps must be positive, because 1000 / fps throws
     * ArithmeticException when fps is 0.
     */
    private void configure(int width, int height, int bitrate, int fps) {

        int encodeColorFormat = 0;

        MediaCodecInfo encodeCodec = null;
        int codecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecNum; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            boolean brk = false;
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    encodeCodec = codecInfo;
                    brk = true;
                    break;
                }
            }
            if (brk) {
                break;
            }
        }

        LinkedList<Integer> supportFormats = new LinkedList<>();
        MediaCodecInfo.CodecCapabilities colorCapabilities = encodeCodec.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        for (int i = 0; i < colorCapabilities.colorFormats.length; i++) {
            int format = colorCapabilities.colorFormats[i];
            if (isSupportedColorFormat(format)) {
                supportFormats.push(format);
            }
        }
        if (supportFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            encodeColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        } else if (supportFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
            encodeColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        } else if (supportFormats.size() > 0) {
            encodeColorFormat = supportFormats.getFirst();
        } else {
            throw new AssertionError("couldn't find a good color format for " + encodeCodec.getName() + " / " + MediaFormat.MIMETYPE_VIDEO_AVC);
        }

        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // KEY_I_FRAME_INTERVAL is in seconds, so one key frame is requested each second.
        int keyframeInterval = 1;
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, encodeColorFormat);

        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
        }

        frameBufferSize = width * height * 3 / 2;
        frameBuffer = ByteBuffer.allocate(frameBufferSize);
        // Integer division: 30 fps gives 33 ms (about 30.3 frames per second), and 60 fps gives 16
        // ms.
        frameDurationMs = (1000 / fps);

        // Feed messages run on this dedicated thread, not on the thread that called configure.
        HandlerThread thread = new HandlerThread("video_queue_handler");
        thread.start();

        handler = new InputHandler(thread.getLooper());

        // The native converter gets the chosen color format and the frame dimensions.
        nativeEncoder = _hwvideoencoder_init(encodeColorFormat, width, height);

        transformBuffer = ByteBuffer.allocateDirect(frameBufferSize).order(ByteOrder.nativeOrder());
    }

    /**
     * Runs the same teardown as stopEncoding, then frees the native converter and ends the feed
     * thread.
     */
    private void destroy() {
        running = false;
        synchronized (lock) {
            if (encodeThread != null) {
                try {
                    encodeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }

            encodedQueue.clear();
        }
        // Released after the codec has stopped, so no feed tick is still using the converter. The
        // handle is then zeroed.
        HWVideoEncoder.this._hwvideoencoder_release(nativeEncoder);
        nativeEncoder = 0;
        if (handler != null) {
            // quit() discards any pending feed messages and lets the HandlerThread exit.
            handler.getLooper().quit();
        }
    }


    public static native long _hwvideoencoder_init(int inputFormat, int width, int height);

    public static native void _hwvideoencoder_transform(long instance, ByteBuffer inBuffer, ByteBuffer outBuffer);

    public static native void _hwvideoencoder_release(long instance);

    /**
     * Callbacks for codec configuration and for encoded data. The drain thread copies the
     * parameter sets only when a listener is set.
     */
    public interface EncoderListener {
        void onCodecConfig();

        void onEncodedData();
    }

    /**
     * 循环消息处理
     */
    public final class InputHandler extends Handler {

        /**
         * The enclosing encoder, whose queue, lock, codec and buffers this handler uses.
         */
        public HWVideoEncoder encoder;

        public InputHandler(Looper looper) {
            super(looper);
            encoder = HWVideoEncoder.this;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FEED_INPUT: {
                    ByteBuffer buffer = encoder.encodedQueue.poll();
                    // The next deadline is the old deadline plus one period, so timing does not
                    // drift. With obj 1033, a 33 ms period and the time now 1040, the delay is 26
                    // and the next deadline is 1066. If the handler runs past that, the message is
                    // sent at once with a deadline of now + 33.
                    long delayMills = (long) (msg.obj) + encoder.frameDurationMs - SystemClock.elapsedRealtime();
                    // Rescheduling only while running lets the chain die out after a stop.
                    if (encoder.running) {
                        if (delayMills > 0) {
                            encoder.handler.sendMessageDelayed(encoder.handler.obtainMessage(MSG_FEED_INPUT, SystemClock.elapsedRealtime() + delayMills), delayMills);
                        } else {
                            encoder.handler.sendMessage(encoder.handler.obtainMessage(MSG_FEED_INPUT, SystemClock.elapsedRealtime() + encoder.frameDurationMs));
                        }
                    }
                    // The running check and the codec calls share the lock, so stopEncoding cannot
                    // release the codec between them.
                    synchronized (encoder.lock) {
                        if (encoder.running) {
                            long post = SystemClock.elapsedRealtime();
                            // Waits up to 5000 µs. If no input buffer is free, this tick submits
                            // nothing.
                            int inputBufferIndex = encoder.codec.dequeueInputBuffer(5000);
                            if (inputBufferIndex >= 0) {
                                ByteBuffer inputBuffer = encoder.inputBuffers[inputBufferIndex];
                                inputBuffer.position(0);
                                // When the queue was empty, frameBuffer keeps its previous
                                // contents and that frame is sent again. A polled buffer must hold
                                // at least frameBufferSize bytes.
                                if (buffer != null) {
                                    System.arraycopy(buffer.array(), 0, encoder.frameBuffer.array(), 0, encoder.frameBuffer.capacity());
                                }
                                inputBuffer.put(encoder.frameBuffer.array());
                                // The presentation time is the elapsedRealtime at submission,
                                // converted from milliseconds to microseconds; it is captured
                                // before the dequeue wait.
                                encoder.codec.queueInputBuffer(inputBufferIndex, 0, encoder.frameBuffer.capacity(), post * 1000, 0);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 取出编码后的数据
     */
    public final class OutputDrainRunnable implements Runnable {
        /**
         * The enclosing encoder, read for its codec, listener and buffers.
         */
        public HWVideoEncoder encoder;

        public OutputDrainRunnable() {
            encoder = HWVideoEncoder.this;
        }

        /**
         * Polls with a 10 ms timeout, so a cleared running flag is noticed within about one
         * timeout.
         */
        @Override
        public void run() {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long pts = 0;
            while (encoder.running) {
                int encoderStatus = encoder.codec.dequeueOutputBuffer(bufferInfo, 10000);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoder.outputBuffers = encoder.codec.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The parameter sets are copied only when a listener is present.
                    if (encoder.listener != null) {
                        MediaFormat newFormat = encoder.codec.getOutputFormat();
                        ByteBuffer sps = newFormat.getByteBuffer("csd-0");
                        ByteBuffer pps = newFormat.getByteBuffer("csd-1");
                        encoder.csd0Buffer = ByteBuffer.allocateDirect(sps.capacity()).order(ByteOrder.nativeOrder());
                        encoder.csd1Buffer = ByteBuffer.allocateDirect(pps.capacity()).order(ByteOrder.nativeOrder());
                        encoder.csd0Buffer.put(sps);
                        encoder.csd1Buffer.put(pps);
                    }
                } else {
                    // Records the first output buffer's timestamp in milliseconds.
                    if (pts == 0) {
                        pts = bufferInfo.presentationTimeUs / 1000;
                    }
                    // Skips empty buffers and buffers whose flags equal exactly
                    // BUFFER_FLAG_CODEC_CONFIG.
                    if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                            && bufferInfo.size != 0) {
                        ByteBuffer encodedData = outputBuffers[encoderStatus];
                        // skip the 4-byte start code
                        encodedData.position(bufferInfo.offset + 4);
                        // With offset 0 and size 1200, the window is from position 4 to limit
                        // 1200.
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        if (encoder.listener != null) {
                            long start = SystemClock.elapsedRealtime();
                            long end = SystemClock.elapsedRealtime();
                            long elapse = end - start;
                            Log.d("HW", "elapse " + elapse);
                        }
                    }
                    // Every output buffer is returned, skipped ones included, otherwise the codec
                    // would run out of output buffers.
                    encoder.codec.releaseOutputBuffer(encoderStatus, false);
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {

            }
        }
    }

}
