/*
 * Declares native calls for a particle effect held in native memory. native_new returns a handle
 * tied to a terrain handle, and every other call except shaderLoaded takes that handle first. The
 * effect can be initialised as blood, water, egg or flowers, then stepped by time, rendered and
 * released.
 */
package de.fenverio.ct.jni

object Blood {
    external fun native_new(terrain: Long): Long
    external fun native_initialize_blood(pointer: Long, x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float, radius: Float)
    external fun native_initialize_water(pointer: Long, x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float, radius: Float, speed:Float)
    external fun native_initialize_egg(pointer: Long, x: Float, y: Float, z: Float, vx: Float, vy: Float, vz:Float)
    external fun native_initialize_flowers(pointer: Long, x: Float, y: Float, z: Float, vx: Float, vy: Float, vz:Float)
    external fun native_release(pointer: Long)
    external fun native_set_num_particles(pointer: Long, num: Int)
    external fun native_render(pointer: Long)
    external fun native_execute(pointer: Long, time: Float)
    external fun shaderLoaded(program: Int)
}
