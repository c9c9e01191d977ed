/*
 * Native calls for a fire effect; native_new needs no terrain, and rendering takes four integer
 * handles from the caller.
 */
package de.fenverio.ct.jni

object Fire {
    external fun native_new(): Long
    external fun native_initialize(pointer: Long, x: Float, y: Float, z: Float, scale: Float)
    external fun native_release(pointer: Long)
    external fun native_render(pointer: Long, offsetHandle: Int, positionHandle: Int, texCoordHandle: Int, colorHandle: Int)
    external fun native_execute(pointer: Long, time: Float, x: Float, y: Float, z: Float): Int
}
