/*
 * Renders a GL texture into an offscreen render target, reads the result back as RGBA bytes, and
 * converts those bytes through native code into a caller-supplied buffer. init() must run once
 * with a current context before draw(). It sizes the render target, the native converter and the
 * RGBA buffer to one width and height, and draw() reads back exactly that area. release() frees
 * the GL objects and the converter, after which init() can run again.
 */
package com.vellevik.live.publisher;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureReader {
	public EglCore context = null;
	public RenderTarget renderTarget = null;
	public int program;
	public int positionLocation;
	public int texCoordLocation;

	public int width = 0;
	public int height = 0;
	public int framebuffer;
	public int texture;
	public ByteBuffer pixelBuffer = null;

	public long handle;
	private native long _texturereader_cf_initialize(int width, int height, int pixFormat);
	private native int _texturereader_cf_convert(long handle,
			ByteBuffer inputBuf, ByteBuffer outputBuf);
	private native void _texturereader_cf_release(long handle);

	public TextureReader(EglCore context) {
		this.context = context;
	}

	public final void init(int width, int height, int pixFormat) {
		// Skips re-initialization while a render target exists, so a new size or format takes
		// effect only after release().
		if ((this.context == null) ||
				(this.renderTarget != null)) {
			return;
		}

		this.width = width;
		this.height = height;

		//application framebuffer
		this.renderTarget = new RenderTarget(this.context);
		this.renderTarget.init(width, height);

		//shader program
		this.program = GlHelper.createProgram();
		this.positionLocation = GLES20.glGetAttribLocation(this.program, "aPosition");
		this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "aTextureCoord");

		//video converter
		_texturereader_cf_release(this.handle);
		this.handle = _texturereader_cf_initialize(width, height, pixFormat);

		//image: 32bit RGBA
		this.pixelBuffer = ByteBuffer.allocateDirect(this.width * this.height << 2);
	}

	public final void draw(int texId, FloatBuffer vtxBuf, ShortBuffer idxBuf,
			FloatBuffer fragBuf, ByteBuffer outputBuffer) {
		this.renderTarget.bind();
		if (this.framebuffer > 0) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer);
		}

		GLES20.glUseProgram(this.program);

		//set texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);

		//draw...
		GlHelper.setVertexAttribs(this.positionLocation,
				this.texCoordLocation, vtxBuf, fragBuf);
		// Draws idxBuf.limit() indices as triangles, for example 6 for a quad made of two
		// triangles.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, idxBuf.limit(),
				GLES20.GL_UNSIGNED_SHORT, idxBuf);
		GlHelper.disableVertexAttribs(this.positionLocation,
				this.texCoordLocation);

		//read pixels to buffer
		GLES20.glReadPixels(0, 0, this.width, this.height,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixelBuffer);

		GLES20.glUseProgram(0);
		// Restores the default framebuffer and program, so later drawing by the caller does not
		// land in this render target.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		//convert pixelBuffer ==> outputBuffer
		_texturereader_cf_convert(this.handle, this.pixelBuffer, outputBuffer);
	}

	public final void release() {
		if ( this.renderTarget == null ) {
			return;
		}

		this.renderTarget.bind();
		GLES20.glDeleteProgram(this.program);
		if ( this.framebuffer >= 0 ) {
			GLES20.glDeleteFramebuffers(1, new int[] {
				this.framebuffer
			}, 0);
			this.framebuffer = -1;
		}

		if (this.texture >= 0) {
			GLES20.glDeleteTextures(1, new int[] {
				this.texture
			}, 0);
			this.texture = -1;
		}

		this.renderTarget.release();
		this.renderTarget = null;

		// Resetting handle to 0 means the release call at the start of a later init() receives 0
		// instead of a freed handle.
		_texturereader_cf_release(this.handle);
		this.handle = 0;
	}
}
