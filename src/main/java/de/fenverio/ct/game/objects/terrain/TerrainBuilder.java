/*
 * Holds the resources and the height range from −1.6 to 5.3 for subclasses, and gives them two
 * static helpers that work in place on a row-major heightmap. interpolate fills the cells between
 * samples spaced stepSize apart, and noise adds a random offset to every cell.
 */
package de.fenverio.ct.game.objects.terrain;

import de.fenverio.ct.game.resources.GameResources;

public abstract class TerrainBuilder {
	protected GameResources resources;
	protected float minHeight;
	protected float maxHeight;

	public TerrainBuilder(GameResources resources) {
		this.resources = resources;
		
		minHeight = -1.6f;
		maxHeight = 5.3f;
	}
	
	/**
	 * Interpolate a heightmap
	 * @param values
	 * @param cols number of columns in the values array
	 * @param rows number of rows in the values array
	 * @param stepSize distance in between filled values in array
	 */
	protected static void interpolate(float[] values, int cols, int rows, int stepSize) {
		// Only cells at multiples of stepSize are read, and writing such a cell leaves it
		// unchanged (fraction 0 gives weight 1 on itself), so working in place is sound.
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++) {
				double cs = x / (float) stepSize;
				double rs = y / (float) stepSize;
				int a = ((int)Math.floor(cs)) * stepSize;
				int b = ((int)Math.floor(rs)) * stepSize;
				int c = ((int)Math.ceil(cs)) * stepSize;
				int d = ((int)Math.ceil(rs)) * stepSize;
				
				// Upper neighbours past the edge are pulled back to the last sample; with cols 10
				// and stepSize 4, x = 9 gets a = c = 8, so the edge stays flat.
				while (c >= cols)
					c -= stepSize;
				while (d >= rows)
					d -= stepSize;

				// cos² and sin² of the fraction scaled to π/2 sum to 1 and ease between samples;
				// with stepSize 4, x = 2 gives 0.5 each and x = 1 gives about 0.85 and 0.15.
				float ratio1 = (float) Math.pow(Math.cos((cs - Math.floor(cs)) * Math.PI / 2), 2);
				float ratio2 = (float) Math.pow(Math.sin((cs - Math.floor(cs)) * Math.PI / 2), 2);

				float ratio3 = (float) Math.pow(Math.cos((rs - Math.floor(rs)) * Math.PI / 2), 2);
				float ratio4 = (float) Math.pow(Math.sin((rs - Math.floor(rs)) * Math.PI / 2), 2);

				float value1 = values[a + b * cols];
				float value2 = values[c + b * cols];
				float value4 = values[a + d * cols];
				float value3 = values[c + d * cols];
				
				// The two bracketed sums expand to the same four weighted corners, grouped once by
				// column and once by row, so halving gives that single bilinear blend.
				values[x + cols * y] = (ratio1 * (ratio3 * value1 + ratio4 * value4) +
						ratio2 * (ratio3 * value2 + ratio4 * value3) + ratio3 * (value1 * ratio1 + value2 * ratio2) +
						ratio4 * (value4 * ratio1 + value3 * ratio2)) * 0.5f;
			}
	}

	protected static void noise(float[] values, int cols, int rows, float amplitude) {
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++)
				values[y * cols + x] += (float) (Math.random() - 0.5) * amplitude;
		
	}
}
