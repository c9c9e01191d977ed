/*
 * Models a vertical cylinder standing at (x, y, z) with its height running upward along y, for
 * overlap tests against spheres, other tubes and terrain bounds. The resolve methods push a tube
 * out of an overlap or back inside the terrain with a 0.1 margin. isVisible frustum-tests a
 * bounding sphere, and getDistance2 returns squared distances measured from the tube's mid-height.
 */
package de.fenverio.ct.game.collision

import android.opengl.Visibility
import de.fenverio.ct.game.objects.terrain.Terrain

/**
 * Axis aligned Bounding Tube */
open class BoundingTube {
    @JvmField
    var x = 0f

    @JvmField
    var y = 0f

    @JvmField
    var z = 0f

    @JvmField
    var radius = 0f

    @JvmField
    var height = 0f

    constructor() {}
    constructor(radius: Float, height: Float) {
        this.radius = radius
        this.height = height
    }

    fun setPosition(x: Float, y: Float, z: Float) {
        this.x = x
        this.y = y
        this.z = z
    }

    fun setSize(radius: Float, height: Float) {
        this.radius = radius
        this.height = height
    }

    /**
     * A sphere of radius pr overlaps when its y span meets [y, y + height] and its horizontal
     * center distance is at most radius + pr; touching counts.
     */
    fun isInside(px: Float, py: Float, pz: Float, pr: Float): Boolean {
        if (py + pr < y) return false
        if (py - pr > y + height) return false
        return (x - px) * (x - px) + (z - pz) * (z - pz) <= (radius + pr) * (radius + pr)
    }

    fun isInside(b: BoundingTube): Boolean {
        if (b.y + b.height <= y) return false
        // Uses strict comparisons, so tubes that only touch do not overlap.
        return if (y + height <= b.y) false else (b.x - x) * (b.x - x) + (b.z - z) * (b.z - z) < (radius + b.radius) * (radius + b.radius)
    }

    fun isInside(world: Terrain): Boolean {
        if (x - radius < 0.1f) return false
        if (x + radius > world.width - 0.1f) return false
        if (z - radius < 0.1f) return false
        return z + radius <= world.height - 0.1f
    }

    fun resolveCollision(b: BoundingTube) {
        val dx = x - b.x
        val dz = z - b.z
        if (dx == 0f && dz == 0f) {
            x += radius + b.radius
            return
        }
        // Scales the horizontal offset to exactly the sum of radii, moving only this tube; e.g.
        // radii 1 and 1 with dx = 1, dz = 0 give f = 2, so x moves by +1. Coincident centers shift
        // along +x.
        val f = (radius + b.radius) / Math.sqrt((dx * dx + dz * dz).toDouble()).toFloat()
        x += -dx + dx * f
        z += -dz + dz * f
    }

    fun resolveCollision(world: Terrain) {
        if (x - radius < 0.1f) x = radius + 0.1f
        if (x + radius > world.width - 0.1f) x = world.width - 0.1f - radius
        if (z - radius < 0.1f) z = radius + 0.1f
        if (z + radius > world.height - 0.1f) z = world.height - 0.1f - radius
    }

    protected fun isVisible(VPMatrix: FloatArray): Boolean {
        sphere[0] = x
        sphere[1] = y
        sphere[2] = z
        // The sphere sits at the tube base with the larger of radius and height as its radius,
        // written into arrays shared by all instances.
        sphere[3] = if (radius > height) radius else height
        return Visibility.frustumCullSpheres(VPMatrix, 0, sphere, 0, 1, results, 0, 1) >= 1
    }

    /**
     * Squared distance between mid-heights, so callers can compare without a square root.
     */
    fun getDistance2(b: BoundingTube): Float {
        val dx = b.x - x
        val dz = b.z - z
        val dy = b.y + b.height * 0.5f - (y + height * 0.5f)
        return dx * dx + dz * dz + dy * dy
    }

    fun getDistance2(px: Float, py: Float, pz: Float): Float {
        val dx = px - x
        val dz = pz - z
        val dy = py - (y + height * 0.5f)
        return dx * dx + dz * dz + dy * dy
    }

    companion object {
        private val sphere = floatArrayOf(0f, 0f, 0f, 0f)
        private val results = IntArray(1)
    }
}
