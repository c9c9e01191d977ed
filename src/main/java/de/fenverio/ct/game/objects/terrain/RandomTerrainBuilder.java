/*
 * Builds a random height grid for a terrain of the given size. Each grid point is given a lake,
 * mountain, puddle or field height at random, and then smoothed and noised before it is handed to
 * Terrain.
 */
package de.fenverio.ct.game.objects.terrain;

import de.fenverio.ct.game.resources.GameResources;

public class RandomTerrainBuilder extends TerrainBuilder  {
	/**
	 * Percent chances: 15 lake, 30 mountain, 10 puddle, and the remaining 45 field.
	 */
	private int lake = 15, puddle = 10, mountain = 30;

	private final float squareSize;
	private final int rows, cols;

	public RandomTerrainBuilder(GameResources resources, float width, float height) {
		super(resources);

		// Columns are rounded down to a multiple of 8, e.g. width 96: 96/3+4=36, 36/8*8=32, so
		// squareSize is 3 and cols is 33.
		squareSize = width / ((int)((width / 3) + 4) / 8 * 8);
		cols = (int) Math.floor(width / squareSize) + 1;
		rows = (int) Math.floor(height / squareSize) + 1;
	}

	private float[] randomize() {
		float heights[] = new float[cols * rows];
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				float r = (float) Math.random() * 100f;

				float h;

				if (r < lake) {
					/* lake */
					h = minHeight * (float) (1.0f - Math.random() * 0.5f);
				} else if (r < lake + mountain) {
					/* mountains */
					h = (float) Math.random() * maxHeight / 2f + maxHeight / 2f;
				} else if (r < lake + mountain + puddle) {
					/* puddle */
					h = -0.35f;
				} else {
					/* field */
					h = (float) Math.random() * maxHeight / 1.9f + 0.4f;
				}

				// Grid is stored row by row: column i, row j.
				heights[i + cols * j] = h;
			}
		}
		return heights;
	}

	public Terrain build() {
		float [] heights = randomize();
		interpolate(heights, cols, rows, 8);
		noise(heights, cols, rows, 0.2f);

		return new Terrain(resources, heights, cols, rows, squareSize);
	}
}
