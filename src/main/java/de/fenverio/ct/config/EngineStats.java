/*
 * Global frame count and accumulated render time, cleared together by reset.
 */
package de.fenverio.ct.config;

public class EngineStats {
	public static long renderms = 0;
	public static int frames = 0;

	public static void reset() {
		frames = 0;
		renderms = 0;
	}
}
