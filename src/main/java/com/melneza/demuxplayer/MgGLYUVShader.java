package com.melneza.demuxplayer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Draws a planar YUV 4:2:0 frame with a GLES 2.0 shader, fitted into the surface by its aspect ratio.
abstract class MgGLYUVShader {

	// the frame to draw: its planes, sizes and display aspect ratio
	abstract static class YUVVideoFrame {
		abstract int getSerial();
		abstract int getVideoWidth();
		abstract int getVideoHeight();
		abstract int getSurfaceWidth();
		abstract int getSurfaceHeight();
		abstract float getAspectW();
		abstract float getAspectH();
		abstract ByteBuffer getYBuffer();
		abstract ByteBuffer getUBuffer();
		abstract ByteBuffer getVBuffer();
	}

	private static final String VERTEX_SHADER =
		"attribute vec4 aPosition;\n" +
		"attribute vec2 aTexCoord;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  gl_Position = aPosition;\n" +
		"  vTexCoord = aTexCoord;\n" +
		"}\n";

	// ITU-R BT.601, video range
	private static final String FRAGMENT_SHADER =
		"precision " + DemuxPlayerConfig.floatPrecision + " float;\n" +
		"varying vec2 vTexCoord;\n" +
		"uniform sampler2D sY;\n" +
		"uniform sampler2D sU;\n" +
		"uniform sampler2D sV;\n" +
		"void main() {\n" +
		"  float y = 1.164 * (texture2D(sY, vTexCoord).r - 0.0625);\n" +
		"  float u = texture2D(sU, vTexCoord).r - 0.5;\n" +
		"  float v = texture2D(sV, vTexCoord).r - 0.5;\n" +
		"  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
		"}\n";

	private static final int QUAD_STRIDE_BYTES = 4 * 4;
	private static final float[] QUAD = {
		// X, Y, U, V: the whole viewport, first line of the frame on top
		-1.0f, -1.0f, 0.0f, 1.0f,
		 1.0f, -1.0f, 1.0f, 1.0f,
		-1.0f,  1.0f, 0.0f, 0.0f,
		 1.0f,  1.0f, 1.0f, 0.0f,
	};

	private final FloatBuffer quad;
	private final int[] textures = new int[3]; // Y, U, V
	private int program;
	private int positionHandle;
	private int texCoordHandle;
	private int viewX, viewY, viewW, viewH;    // viewport last applied

	MgGLYUVShader() {
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
	}

	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		program = TextureRenderer.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		GLES20.glUseProgram(program);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sY"), 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sU"), 1);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sV"), 2);

		GLES20.glGenTextures(3, textures, 0);
		for (int texture : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		resetViewport(); // the new context has its own viewport
	}

	// makes the next updateViewport apply the viewport again
	void resetViewport() {
		viewW = viewH = 0;
	}

	// fits the frame's aspect ratio into the surface, centred
	void updateViewport(YUVVideoFrame frame) {
		int surfaceW = frame.getSurfaceWidth();
		int surfaceH = frame.getSurfaceHeight();
		float aspectW = frame.getAspectW();
		float aspectH = frame.getAspectH();
		int w = surfaceW;
		int h = surfaceH;
		if (aspectW > 0 && aspectH > 0) {
			if (surfaceW * aspectH > surfaceH * aspectW)
				w = (int)(surfaceH * aspectW / aspectH);
			else
				h = (int)(surfaceW * aspectH / aspectW);
		}
		int x = (surfaceW - w) / 2;
		int y = (surfaceH - h) / 2;
		if (x != viewX || y != viewY || w != viewW || h != viewH) {
			viewX = x;
			viewY = y;
			viewW = w;
			viewH = h;
			GLES20.glViewport(x, y, w, h);
		}
	}

	void drawFrame(YUVVideoFrame frame) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		int width = frame.getVideoWidth();
		int height = frame.getVideoHeight();
		ByteBuffer y = frame.getYBuffer();
		ByteBuffer u = frame.getUBuffer();
		ByteBuffer v = frame.getVBuffer();
		if (width == 0 || height == 0 || y == null || u == null || v == null)
			return; // nothing decoded yet

		GLES20.glUseProgram(program);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		loadPlane(0, y, width, height);
		loadPlane(1, u, width / 2, height / 2);
		loadPlane(2, v, width / 2, height / 2);

		quad.position(0);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, QUAD_STRIDE_BYTES, quad);
		GLES20.glEnableVertexAttribArray(positionHandle);
		quad.position(2);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, QUAD_STRIDE_BYTES, quad);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void loadPlane(int plane, ByteBuffer data, int width, int height) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + plane);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[plane]);
		data.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
	}

	// keeps the decoder from writing the frame's planes while they are read
	static native void NDKlockYUV(boolean lock);
}
