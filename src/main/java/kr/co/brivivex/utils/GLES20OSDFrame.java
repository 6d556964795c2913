package kr.co.brivivex.utils;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import kr.co.brivivex.log.Log;

// Draws the on-screen display the native decoder composes (the subtitle bitmap, RGBA)
// blended over the video, on the GL thread of the video view.
public class GLES20OSDFrame {
	private static final String TAG = "GLES20OSDFrame";

	private static final String VERTEX_SHADER =
		"attribute vec4 aPosition;\n" +
		"attribute vec2 aTexCoord;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  gl_Position = aPosition;\n" +
		"  vTexCoord = aTexCoord;\n" +
		"}\n";

	private static final String FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"varying vec2 vTexCoord;\n" +
		"uniform sampler2D sTexture;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
		"}\n";

	/**
	 * 4 floats (X, Y, U, V) of 4 bytes each make 16 bytes per vertex, so both attributes step over
	 * the whole vertex.
	 */
	private static final int QUAD_STRIDE_BYTES = 4 * 4;
	private static final float[] QUAD = {
		// X, Y, U, V: the whole viewport, first line of the bitmap on top
		-1.0f, -1.0f, 0.0f, 1.0f,
		 1.0f, -1.0f, 1.0f, 1.0f,
		-1.0f,  1.0f, 0.0f, 0.0f,
		 1.0f,  1.0f, 1.0f, 0.0f,
	};

	private final FloatBuffer quad;
	private int program;
	private int positionHandle;
	private int texCoordHandle;
	private int textureId;

	private ByteBuffer pixels;
	private int width;
	private int height;

	public GLES20OSDFrame() {
		// GLES20 reads vertex data straight from native memory, so the buffer must be direct and
		// in the platform's byte order.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
	}

	// (re)creates program and texture in the GL context that was just created
	public void surfaceCreated() {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		width = height = 0; // the new texture holds nothing yet
	}

	public void draw() {
		int size = ndkGetOSDSize(); // width << 16 | height, 0 while nothing is shown
		// The mask drops the sign bits that >> copies in, e.g. 1280 x 720 arrives as 0x050002D0
		// and unpacks to w 0x500, h 0x2D0.
		int w = (size >> 16) & 0xffff;
		int h = size & 0xffff;
		if (w == 0 || h == 0)
			return;

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// A new size, and the first frame after surfaceCreated (width and height 0), must upload
		// even if the bitmap is unchanged, because the texture has no storage at that size yet.
		boolean resized = (w != width || h != height);
		if (resized) {
			// The buffer only grows (4 bytes per RGBA pixel); a smaller bitmap reuses the larger
			// buffer.
			if (pixels == null || pixels.capacity() < w * h * 4)
				pixels = ByteBuffer.allocateDirect(w * h * 4);
			width = w;
			height = h;
		}
		if (ndkCopyOSD(pixels) || resized) {
			pixels.position(0);
			// The bitmap's rows are read tightly packed, with no padding between them.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		}

		GLES20.glUseProgram(program);
		// glVertexAttribPointer reads from the buffer's current position, so X, Y start at float 0
		// and U, V at float 2.
		quad.position(0);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, QUAD_STRIDE_BYTES, quad);
		GLES20.glEnableVertexAttribArray(positionHandle);
		quad.position(2);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, QUAD_STRIDE_BYTES, quad);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		// The bitmap's alpha lets the video show through; blending is switched off again so other
		// draws in this context are not blended.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * A compile failure is only logged; the shader id is returned and linked regardless.
	 */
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

	// the OSD bitmap's size as width << 16 | height
	private static native int ndkGetOSDSize();
	// copies the OSD bitmap (RGBA) into pixels; true when it changed since the last copy
	private static native boolean ndkCopyOSD(ByteBuffer pixels);
}
