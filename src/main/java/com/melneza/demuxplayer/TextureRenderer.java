package com.melneza.demuxplayer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import kr.co.brivivex.log.Log;

// Draws the SurfaceTexture the decoder renders into (an external OES texture) over the viewport.
class TextureRenderer {
	private static final String TAG = "TextureRenderer";

	private static final int FLOAT_SIZE_BYTES = 4;
	private static final int VERTICES_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
	private static final int VERTICES_POS_OFFSET = 0;
	private static final int VERTICES_UV_OFFSET = 3;
	private static final float[] VERTICES = {
		// X, Y, Z, U, V
		-1.0f, -1.0f, 0, 0.f, 0.f,
		 1.0f, -1.0f, 0, 1.f, 0.f,
		-1.0f,  1.0f, 0, 0.f, 1.f,
		 1.0f,  1.0f, 0, 1.f, 1.f,
	};

	private static final String VERTEX_SHADER =
		"uniform mat4 uSTMatrix;\n" +
		"attribute vec4 aPosition;\n" +
		"attribute vec4 aTextureCoord;\n" +
		"varying vec2 vTextureCoord;\n" +
		"void main() {\n" +
		"  gl_Position = aPosition;\n" +
		"  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
		"}\n";

	private static final String FRAGMENT_SHADER =
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision " + DemuxPlayerConfig.floatPrecision + " float;\n" +
		"varying vec2 vTextureCoord;\n" +
		"uniform samplerExternalOES sTexture;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
		"}\n";

	private final FloatBuffer vertices;
	private final float[] stMatrix = new float[16];
	private int program;
	private int textureId = -1;
	private int stMatrixHandle;
	private int positionHandle;
	private int textureCoordHandle;

	TextureRenderer() {
		vertices = ByteBuffer.allocateDirect(VERTICES.length * FLOAT_SIZE_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(VERTICES).position(0);
	}

	int getTextureId() {
		return textureId;
	}

	void drawFrame(SurfaceTexture st) {
		st.getTransformMatrix(stMatrix);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

		vertices.position(VERTICES_POS_OFFSET);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, VERTICES_STRIDE_BYTES, vertices);
		GLES20.glEnableVertexAttribArray(positionHandle);
		vertices.position(VERTICES_UV_OFFSET);
		GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, VERTICES_STRIDE_BYTES, vertices);
		GLES20.glEnableVertexAttribArray(textureCoordHandle);

		GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
	}

	// (re)creates program and texture in the GL context that was just created
	void surfaceCreated() {
		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
		stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	static int createProgram(String vertexSource, String fragmentSource) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE)
			Log.e(TAG, "could not link program: %s", GLES20.glGetProgramInfoLog(program));
		return program;
	}

	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0)
			Log.e(TAG, "could not compile shader %d: %s", shaderType, GLES20.glGetShaderInfoLog(shader));
		return shader;
	}
}
