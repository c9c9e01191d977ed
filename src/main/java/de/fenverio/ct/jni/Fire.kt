package de.fenverio.ct.jni

/**
 * native_new returns the pointer used by every other call. native_release frees it.
 */
object Fire {
    external fun native_new(): Long
    external fun native_initialize(pointer: Long, size: Float, x: Float, y: Float, z: Float)
    external fun native_release(pointer: Long)
    external fun native_render(pointer: Long, x: Int, y: Int, width: Int, height: Int)
    external fun native_execute(pointer: Long, x: Float, y: Float, z: Float, time: Float): Int
}
