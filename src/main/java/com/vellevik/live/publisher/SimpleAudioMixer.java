/*
 * Wraps a native audio mixer identified by a long handle, and each public method forwards that
 * handle plus its arguments to a matching native function. Sources are addressed by an int type:
 * addSource registers one with its sample rate, and push, flush, volume, lock, enable and remove
 * calls use the same type. The constructor hands the native side a HandlerForwarder rather than a
 * handler. Native callbacks therefore reach whatever handler the field holds at that moment, and
 * they are dropped while it is null.
 */
package com.vellevik.live.publisher;

import java.nio.ByteBuffer;

public class SimpleAudioMixer {
	/**
	 * Holds -1 only until the constructor stores the value returned by native creation.
	 */
	public long handle = -1;
	private native long _simplemixer_create(AudioMixerHandler handler);
	private native void _simplemixer_destroy(long handle);
	private native void _simplemixer_pushBuffer(long handle, int type, ByteBuffer buffer);
	private native void _simplemixer_pushFrame(long handle, int type, ByteBuffer buffer);
	private native int _simplemixer_pullBuffer(long handle, byte[] destBuf, byte[] deviceBuf);
	private native void _simplemixer_flushStream(long handle, int type);
	private native void _simplemixer_addSource(long handle, int type, int sampleRate);
	private native void _simplemixer_lockSource(long handle, int type, boolean lock);
	private native void _simplemixer_removeSource(long handle, int type);
	private native void _simplemixer_enableSource(long handle, int type, boolean enable);
	private native void _simplemixer_pushByteArray(long handle, int type, byte[] arr, int len);
	private native int _simplemixer_connectmic_pullBuffer(long handle, byte[] destBuf);
	private native void _simplemixer_setVolume(long handle, int type, float volume);
	private native void _simplemixer_setOutputVolume(long handle, float volume);
	private native void _simplemixer_setMute(long handle, boolean mute);
	private native void _simplemixer_stop(long handle);
	private native void _simplemixer_start(long handle);

	/**
	 * Read on every native callback, so the handler can be assigned or replaced after the native
	 * mixer already exists.
	 */
	public AudioMixerHandler handler;

	/**
	 * Static accessor the inner forwarder uses to read the outer instance's current handler.
	 */
	public static AudioMixerHandler getHandler(SimpleAudioMixer receiver) {
		return receiver.handler;
	}

	public final void enableSource(int sourceType, boolean enabled) {
		_simplemixer_enableSource(handle, sourceType, enabled);
	}

	private void setMute(boolean isMute) {
		_simplemixer_setMute(handle, isMute);
	}

	private int connectPullBuffer(byte[] destBuf) {
		return _simplemixer_connectmic_pullBuffer(handle, destBuf);
	}

	private void pushByteArray(int sourceType, byte[] arr, int len) {
		_simplemixer_pushByteArray(handle, sourceType, arr,len);
	}

	private void setOutputVolume(float volume) {
		_simplemixer_setOutputVolume(handle, volume);
	}

	// Forwards native mixer callbacks to the currently registered handler
	private final class HandlerForwarder implements AudioMixerHandler {
		@Override
		public void onPlaybackDataReady(byte[] data) {
			if (getHandler(SimpleAudioMixer.this) == null) {
				return;
			}
			getHandler(SimpleAudioMixer.this).onPlaybackDataReady(data);
		}

		@Override
		public void onAllMixedDataReady(byte[] data) {
			if (getHandler(SimpleAudioMixer.this) == null) {
				return;
			}
			getHandler(SimpleAudioMixer.this).onAllMixedDataReady(data);
		}

	}

	private void setHandler(AudioMixerHandler handler) {
		this.handler = handler;
	}

	public SimpleAudioMixer() {
		// The forwarder, not the handler, is registered with native code, which lets the handler
		// field change later without re-registering.
		handle = _simplemixer_create(new HandlerForwarder());
	}

	public final void destroy() {
		// Frees the native mixer; handle keeps its old value afterwards, so no other method should
		// be called after this.
		_simplemixer_destroy(handle);
	}


	public final void pushBuffer(int sourceType, ByteBuffer pcmBuffer) {
		_simplemixer_pushBuffer(handle, sourceType, pcmBuffer);
	}

	public final void pushFrame(int sourceType, ByteBuffer frameBuffer) {
		_simplemixer_pushFrame(handle, sourceType, frameBuffer);
	}

	/**
	 * Returns the native int result unchanged; both arrays are handed to native code as they are.
	 */
	public final int pullBuffer(byte[] destBuffer, byte[] deviceBuffer) {
		return _simplemixer_pullBuffer(handle, destBuffer, deviceBuffer);
	}

	public final void flushStream(int sourceType) {
		_simplemixer_flushStream(handle, sourceType);
	}

	/**
	 * The sourceType registered here is the key later calls use to push data to, adjust or remove
	 * this source.
	 */
	public final void addSource(int sourceType, int sampleRate) {
		_simplemixer_addSource(handle, sourceType, sampleRate);
	}

	public final void removeSource(int sourceType) {
		_simplemixer_removeSource(handle, sourceType);
	}

	public final void setVolume(int sourceType, float volume) {
		_simplemixer_setVolume(handle, sourceType, volume);
	}

	public final void start() {
		_simplemixer_start(handle);
	}

	private void stop() {
		_simplemixer_stop(handle);
	}

	public final void lockSource(int sourceType, boolean lock) {
		_simplemixer_lockSource(handle, sourceType, lock);
	}

	/**
	 * Implemented by users of the mixer; calls arrive through HandlerForwarder and only when a
	 * handler is set.
	 */
	public static interface AudioMixerHandler {
		public void onAllMixedDataReady(byte[] data);
		public void onPlaybackDataReady(byte[] data);
	}

}
