/*
 * Native terrain calls: native_new_terrain builds a terrain from a size, tessellation counts, a
 * square size and a height map, and returns a handle that the query, alignment, drawing and
 * release calls take.
 */
package de.fenverio.ct.jni

object Terrain {
    @JvmStatic
    external fun native_new_terrain(width: Float, height: Float, tesselationX: Int, tesselationY: Int, squareSize: Float, heightMap: FloatArray): Long
    @JvmStatic
    external fun native_release_terrain(terrain: Long)
    @JvmStatic
    external fun native_get_height(terrain: Long, x: Float, y: Float, terrain_normal: FloatArray): Float
    @JvmStatic
    external fun native_align_to_terrain(m: FloatArray, offset: Int, terrain: Long, x: Float, y: Float)
    @JvmStatic
    external fun native_draw_forest(terrain: Long)
}
