/*
 * Builds a renderable landscape from a row-major heightmap of cols × rows samples, plus a sky
 * cube, water and a native forest layer. The constructor sets up the sky's client-side arrays,
 * allocates direct buffers, then fills them once: interleaved vertices with normals, texture
 * coordinates and blend weights, and one triangle strip joined by degenerate triangles. The same
 * heights go to a native terrain object whose handle serves the height queries, forest drawing and
 * alignment, and is released in finalize. GPU buffers are made lazily in render whenever
 * invalidateGLResources has set the flag, so render must run before renderWater, which reuses
 * them.
 */
package de.fenverio.ct.game.objects.terrain;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import de.fenverio.ct.game.resources.GameResources;
import de.fenverio.ct.shader.SkyShader;
import de.fenverio.ct.shader.TerrainShader;
import de.fenverio.ct.shader.WaterShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Terrain {
	private static final String tag = Terrain.class.getSimpleName();
	private final GameResources resources;
	/**
	 * Vertex and index buffers for the ground; the sky buffers are drawn straight from client
	 * memory, not uploaded.
	 */
	private FloatBuffer vertexBuffer, skyVertices;
	private ShortBuffer indexBuffer, skyIndices;
	private int[] vbo;
	/**
	 * Set by invalidateGLResources and cleared by render after it uploads the buffers.
	 */
	private boolean invalid;
	public final float width, height;
	private final float[] heights;
	private final int rows, cols;
	private float waterPhase;
	/**
	 * Index count of the full strip, derived once in the constructor and checked against what
	 * fillBuffers writes.
	 */
	private final int indices;

	/**
	 * Handle to the native terrain; 0 means not created yet, which fillBuffers uses to refuse a
	 * second fill.
	 */
	public long native_terrain;

	public Terrain(GameResources resources, float[] heightmap, int cols, int rows, float squareSize) {
		Log.d(tag, String.format("Terrain %dx%d (a %.2f)", cols, rows, squareSize));

		this.resources = resources;
		this.cols = cols;
		this.rows = rows;
		heights = heightmap;

		width = (cols-1)*squareSize;
		height = (rows-1)*squareSize;

		// Indices are signed 16-bit shorts, so any vertex number above 32767 could not be
		// addressed.
		if (heightmap.length > 32767)
			throw new RuntimeException("too many vertices, can't create index");

		// Each of the rows-1 strips lists cols×2 indices, and each of the rows-2 joins adds 2
		// repeated indices; for 3×3 that is 2·3·2 + 1·2 = 14.
		indices = (rows-1) * cols * 2  + (rows - 2) * 2;
		
		native_terrain = 0;

		createSky();

		initializeBuffers(rows, cols);

		fillBuffers(squareSize);
	}

	private void initializeBuffers(int rows, int cols) {
        ByteBuffer buf;

        // Each vertex holds 10 floats of 4 bytes (see putVertex).
        buf = ByteBuffer.allocateDirect(cols * rows * 4 * 4 * 10);
        buf.order(ByteOrder.nativeOrder());
        vertexBuffer = buf.asFloatBuffer();

		// Two bytes per short index.
		buf = ByteBuffer.allocateDirect(indices * 2);
		buf.order(ByteOrder.nativeOrder());
		indexBuffer = buf.asShortBuffer();
	}

	private void fillBuffers(float squareSize) {
		if (native_terrain != 0)
			throw new IllegalStateException("terrain buffers already filled");
		
		native_terrain = de.fenverio.ct.jni.Terrain.native_new_terrain(width, height, cols, rows, squareSize, heights);

		indexBuffer.position(0);
		vertexBuffer.position(0);

		// create vertex data
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				int index = cols * y + x;

				float height = heights[index];
				float slopeX = 0.0f, slopeY = 0.0f;
				if (x > 0) slopeX = (float) Math.atan2(heights[index-1] - height, 3);
				if (x < cols - 1) slopeX -= (float) Math.atan2(heights[index+1] - height, 3);
				if (y > 0) slopeY = (float) Math.atan2(heights[index-cols] - height, 3);
				if (y < rows - 1) slopeY -= (float) Math.atan2(heights[index+cols] - height, 3);

				float S = 0.7f;
				// The summed angles are scaled by S and passed through sin to get tilt components,
				// then normalised together with an up component of 1.
				slopeX = (float) Math.sin(slopeX * S);
				slopeY = (float) Math.sin(slopeY * S);
				float slopeZ = 1.0f;
				float length = (float) Math.sqrt(slopeX*slopeX + slopeY*slopeY + slopeZ*slopeZ);
				slopeX /= length;
				slopeY /= length;
				slopeZ /= length;

				// Height goes in the Y slot, so the normal is passed as (slopeX, up, slopeY) to
				// match the position's (x, height, z) order.
				putVertex(x * squareSize, height, y * squareSize, slopeX, slopeZ, slopeY);
			}
		}

		// vertex indices
		for (int y = 0; y < rows - 1; y++) {
			if (y > 0)
				indexBuffer.put((short) (cols * y));

			for (int x = 0; x < cols; x++) {
				indexBuffer.put((short) (y * cols + x + 0));
				indexBuffer.put((short) (y * cols + x + 0 + cols));
			}
			// The last strip gets no trailing repeat, which keeps the count equal to the indices
			// formula.
			if (y < rows - 2)
				indexBuffer.put((short) (y * cols + cols - 1 + cols));
		}
		
		if (indexBuffer.position() != indices)
			throw new RuntimeException("index buffer position (" + indexBuffer.position() + ") differs from indices (" + indices + ")");

		Log.d(tag, heights.length + " vertices, " + indexBuffer.position() + " indices");

		// Positions are reset so glBufferData later reads both buffers from their start.
		vertexBuffer.position(0);
		indexBuffer.position(0);

		// Makes the next render upload the freshly filled buffers.
		invalidateGLResources();
	}

	public void invalidateGLResources() {
		invalid = true;
	}

	/**
	 * A unit cube around the origin: 8 corners of 3 floats and 12 triangles (36 indices), drawn
	 * with depth test off in renderSky.
	 */
	private void createSky() {
		ByteBuffer buf;

		// indices
		buf = ByteBuffer.allocateDirect(6 * 6 * 2);
		buf.order(ByteOrder.nativeOrder());
		skyIndices = buf.asShortBuffer();

		// vertices
		buf = ByteBuffer.allocateDirect(24 * 4);
		buf.order(ByteOrder.nativeOrder());
		skyVertices = buf.asFloatBuffer();

		skyVertices.put(new float[] {
				-1, -1, -1,
				+1, -1, -1,
				-1, -1, +1,
				+1, -1, +1,
				-1, +1, -1,
				+1, +1, -1,
				-1, +1, +1,
				+1, +1, +1
		});

		skyIndices.put(new short[] {
				0, 2, 1, 1, 2, 3, // bottom
				0, 1, 4, 1, 5, 4, // front
				2, 6, 3, 6, 7, 3, // back
				0, 4, 2, 2, 4, 6, // left
				1, 3, 5, 3, 7, 5, // right
				4, 5, 6, 5, 7, 6  // top
			});

		skyVertices.position(0);
		skyIndices.position(0);

	}

	/**
	 * Writes one 10-float vertex: position (offset 0), normal (12), texture coordinates (24) and
	 * two blend weights (32), matching the 40-byte stride in render.
	 */
	private void putVertex(float x, float y, float z, float nx, float ny, float nz) {
		vertexBuffer.put(x);
		vertexBuffer.put(y);
		vertexBuffer.put(z);
		vertexBuffer.put(nx);
		vertexBuffer.put(ny);
		vertexBuffer.put(nz);

		// Texture coordinates follow world x/z at 0.6 scale with up to 0.4 of random jitter per
		// vertex.
		float stx = x * 0.6f + (float) Math.random() * 0.4f;
		float sty = z * 0.6f + (float) Math.random() * 0.4f;
		vertexBuffer.put(stx);
		vertexBuffer.put(sty);

		// The first weight is a sine of normal, texture coordinate and height mapped from [-1, 1]
		// into [0, 1].
		float fw1 = (float) Math.sin((nx + sty + y) * 107.3f);
		fw1 = clamp(0.5f + 0.5f * fw1, 0.0f, 1.0f);

		// The second weight is 1 at heights of 0.02 or below, 0 at 0.2 or above and linear
		// between; y = 0.11 gives (0.2 − 0.11) / 0.18 = 0.5.
		float fw2 = (0.2f - y) * 1.0f / 0.18f;
		fw2 = clamp(fw2, 0.0f, 1.0f);

		vertexBuffer.put(fw1);
		vertexBuffer.put(fw2);
	}
	
	private void createGLObjects(Context context) {
		vbo = new int[2];
		
		// vbo[0] takes the vertex data and vbo[1] the indices; both are unbound again after
		// upload.
		GLES20.glGenBuffers(2, vbo, 0);
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4 * vertexBuffer.capacity(), vertexBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo[1]);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 2 * indexBuffer.capacity(), indexBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		
	}
	
	public void freeGLResources() {
		if (vbo != null)
			GLES20.glDeleteBuffers(2, vbo, 0);

		// Nulling the array makes a second call do nothing.
		vbo = null;
	}

	/**
	 * Does not select a shader program, so the terrain shader must already be in use for the
	 * attribute and uniform locations to apply.
	 */
	public void render() {
		if (invalid) {
			createGLObjects(resources.context);
			invalid = false;
		}
		
		GLES20.glEnableVertexAttribArray(TerrainShader.mPosition);
		GLES20.glEnableVertexAttribArray(TerrainShader.mNormal);
		GLES20.glEnableVertexAttribArray(TerrainShader.mTexCoords);
		GLES20.glEnableVertexAttribArray(TerrainShader.mWeights);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0]);
		GLES20.glVertexAttribPointer(TerrainShader.mPosition, 3, GLES20.GL_FLOAT, false, 10 * 4, 0);
		GLES20.glVertexAttribPointer(TerrainShader.mNormal, 3, GLES20.GL_FLOAT, false, 10 * 4, 12);
		GLES20.glVertexAttribPointer(TerrainShader.mTexCoords, 2, GLES20.GL_FLOAT, false, 10 * 4, 24);
		GLES20.glVertexAttribPointer(TerrainShader.mWeights, 2, GLES20.GL_FLOAT, false, 10 * 4, 32);

		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo[1]);

		// Texture units 0, 1 and 2 get textures 0, 2 and 1 in that order, and the three samplers
		// are pointed at those units below.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resources.textures[0]);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resources.textures[2]);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resources.textures[1]);

		GLES20.glUniform1i(TerrainShader.mTexture1, 0);
		GLES20.glUniform1i(TerrainShader.mTexture2, 1);
		GLES20.glUniform1i(TerrainShader.mTexture3, 2);
		
		GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indices, GLES20.GL_UNSIGNED_SHORT, 0);

		// All textures, buffers and attribute arrays are reset so later client-side drawing, such
		// as renderSky, starts from unbound state.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		GLES20.glDisableVertexAttribArray(TerrainShader.mNormal);
		GLES20.glDisableVertexAttribArray(TerrainShader.mPosition);
		GLES20.glDisableVertexAttribArray(TerrainShader.mTexCoords);
		GLES20.glDisableVertexAttribArray(TerrainShader.mWeights);
	}

	/**
	 * Reuses the ground geometry and index strip; it enables no attribute array and selects no
	 * shader, so the caller must do both.
	 */
	public void renderWater() {
		GLES20.glUniform1f(WaterShader.mPhase1, waterPhase);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0]);
		GLES20.glVertexAttribPointer(WaterShader.mPosition, 3, GLES20.GL_FLOAT, false, 4 * 10, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo[1]);
        
		GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indices, GLES20.GL_UNSIGNED_SHORT, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Switches to the tree shader and texture 8, then leaves the forest draw to the native
	 * terrain.
	 */
	public void renderWall() {
		resources.treeShader.activate();
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resources.textures[8]);
		
		de.fenverio.ct.jni.Terrain.native_draw_forest(native_terrain);
	}

	public void renderSky() {
		GLES20.glEnableVertexAttribArray(SkyShader.mPosition);

		// Depth testing is off while the cube is drawn so the sky never hides or is hidden by
		// depth, then turned back on.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		// Vertices and indices come straight from the direct buffers, which only works while no
		// array or element buffer is bound.
		GLES20.glVertexAttribPointer(SkyShader.mPosition, 3, GLES20.GL_FLOAT, false, 3 * 4, skyVertices);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, resources.textures[4]);
		GLES20.glUniform1i(SkyShader.mTexture1, 1);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 36, GLES20.GL_UNSIGNED_SHORT, skyIndices);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		GLES20.glDisableVertexAttribArray(SkyShader.mPosition);
	}

	public final float getHeight(float x, float y) {
		return de.fenverio.ct.jni.Terrain.native_get_height(native_terrain, x, y, null);
	}

	/**
	 * The native call may fill result with extra data; the other overload passes null.
	 */
	public final float getHeight(float x, float y, float result[]) {
		return de.fenverio.ct.jni.Terrain.native_get_height(native_terrain, x, y, result);
	}

	public final void alignToTerrain(float result[], int offset, float x, float y) {
		de.fenverio.ct.jni.Terrain.native_align_to_terrain(result, offset, native_terrain, x, y);
	}

	public void execute(float delta) {
		// Advances the water phase at 1.2 units per unit of delta; renderWater sends it to the
		// shader.
		waterPhase += delta * 1.2f;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (native_terrain != 0)
			de.fenverio.ct.jni.Terrain.native_release_terrain(native_terrain);
		
		super.finalize();
	}
	
	private static float clamp(float f, float min, float max) {
		if (f < min)
			return min;
		if (f > max)
			return max;
		return f;
	}
}
