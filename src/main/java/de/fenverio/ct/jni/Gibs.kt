/*
 * Native calls for a gibs effect bound to a terrain handle; initialize takes a position, a
 * velocity, a flower-mode flag and a gore level.
 */
package de.fenverio.ct.jni

object Gibs {
    external fun native_new(terrain: Long): Long
    external fun native_initialize(pointer: Long, x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float, flowerMode:Boolean, goreLevel: Float)
    external fun native_release(pointer: Long)
    external fun native_render(pointer: Long)
    external fun native_execute(pointer: Long, time: Float)
}
