/*
 * Wraps a native demuxer identified by a long handle, and each public method forwards that handle
 * to a matching native function. The constructor stores the caller's callback and registers a
 * CallbackForwarder with native code. Stream info, codec configuration, end-of-stream and error
 * events are then passed to whichever callback the field holds at that moment. Buffering begin and
 * end events are swallowed by the forwarder. Packet reads and open return the native result
 * unchanged.
 */
package com.vellevik.live.publisher;

import java.nio.ByteBuffer;

public class VzanDemuxer {
	/**
	 * Receives events that the forwarder passes on from native code, with every argument
	 * unchanged.
	 */
	public interface VzanDemuxerCallback {
		public void onGeneralInfo(boolean hasAudio, boolean hasVideo, long duration);

		public void onAudioCodecConfig(String mime, int sampleRate, int channels,
				int audioFormat, ByteBuffer csd, boolean tailCodecConfig);

		public void onVideoCodecConfig(String mime, int width, int height,
				int fps, ByteBuffer csd);

		public void onEofStream();

		public void onDemuxerError(String err);

		public void onBufferingBegin();

		public void onBufferingEnd();
	}

	/**
	 * Holds -1 only until the constructor stores the value returned by native creation.
	 */
	public long handle = -1;
	private native long _vzan_demuxer_create(VzanDemuxerCallback callback);
	private native void _vzan_demuxer_destroy(long handle);
	private native int _vzan_demuxer_open(long handle, String url);
	private native void _vzan_demuxer_seek(long handle, long timestamp);
	private native void _vzan_demuxer_pause(long handle);
	private native void _vzan_demuxer_resume(long handle);
	private native long _vzan_demuxer_read_video_packet(long handle, ByteBuffer buf);
	private native long _vzan_demuxer_read_audio_packet(long handle, ByteBuffer buf);
	private native long _vzan_demuxer_read_audio_frame(long handle, ByteBuffer buf);
	private native void _vzan_demuxer_close(long handle);

	// Forwards native demuxer callbacks to the currently registered callback
	private final class CallbackForwarder implements VzanDemuxerCallback {

		@Override
		public void onGeneralInfo(boolean hasAudio, boolean hasVideo, long duration) {
			if (getCallback(VzanDemuxer.this) == null) {
				return;
			}
			getCallback(VzanDemuxer.this).onGeneralInfo(hasAudio, hasVideo, duration);
		}

		@Override
		public void onAudioCodecConfig(String mime, int sampleRate, int channels,
				int audioFormat, ByteBuffer csd, boolean tailCodecConfig) {
			if (getCallback(VzanDemuxer.this) == null) {
				return;
			}
			getCallback(VzanDemuxer.this).onAudioCodecConfig(mime, sampleRate, channels, audioFormat,
					csd, tailCodecConfig);
		}

		@Override
		public void onVideoCodecConfig(String mime, int width, int height, int fps, ByteBuffer csd) {
			if (getCallback(VzanDemuxer.this) == null) {
				return;
			}
			getCallback(VzanDemuxer.this).onVideoCodecConfig(mime, width, height, fps, csd);
		}

		@Override
		public void onEofStream() {
			if (getCallback(VzanDemuxer.this) == null) {
				return;
			}
			getCallback(VzanDemuxer.this).onEofStream();
		}

		@Override
		public void onDemuxerError(String err) {
			if (getCallback(VzanDemuxer.this) == null) {
				return;
			}
			getCallback(VzanDemuxer.this).onDemuxerError(err);
		}

		/**
		 * Buffering notifications stop here and never reach the registered callback, even when one
		 * is set.
		 */
		@Override
		public void onBufferingBegin() {
		}

		@Override
		public void onBufferingEnd() {
		}
	}

	/**
	 * Read on each native event, so a null value silently drops every event, and replacing it
	 * redirects later events.
	 */
	public VzanDemuxerCallback callback = null;

	private long readAudioPacket(ByteBuffer buffer) {
		return _vzan_demuxer_read_audio_packet(handle, buffer);
	}

	private void setCallback(VzanDemuxerCallback callback) {
		this.callback = callback;
	}

	public static VzanDemuxerCallback getCallback(VzanDemuxer obj) {
		return obj.callback;
	}

	public VzanDemuxer(VzanDemuxerCallback callback) {
		// Assigned before native creation, so any event raised while the native object is being
		// created already finds this callback.
		this.callback = callback;
		this.handle = _vzan_demuxer_create(new CallbackForwarder());
	}

	public final void destroy() {
		_vzan_demuxer_destroy(this.handle);
	}

	/**
	 * Returns the native int status as is; this wrapper gives it no meaning.
	 */
	public final int open(String url) {
		return _vzan_demuxer_open(this.handle, url);
	}

	public final void seek(long timestamp) {
		_vzan_demuxer_seek(this.handle, timestamp);
	}

	public final void pause() {
		_vzan_demuxer_pause(this.handle);
	}

	public final void resume() {
		_vzan_demuxer_resume(this.handle);
	}

	/**
	 * The returned long comes straight from native code; the caller must supply a buffer the
	 * native side can write into.
	 */
	public final long readVideoPacket(ByteBuffer buffer) {
		return _vzan_demuxer_read_video_packet(this.handle, buffer);
	}

	public final long readAudioFrame(ByteBuffer frameBuffer) {
		return _vzan_demuxer_read_audio_frame(this.handle, frameBuffer);
	}

	public final void close() {
		_vzan_demuxer_close(this.handle);
	}
}
