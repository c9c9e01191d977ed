/*
 * Simulates one tumbling piece thrown from a point. Its random direction, pitch, spin axis and
 * speed are added to the given velocity. Each execute step applies gravity, bounces on the terrain
 * height, applies drag below y = 0 and writes a new model matrix, which render then draws. The
 * piece stops moving after a weak bounce and removes itself after five seconds.
 */
package de.fenverio.ct.game.objects

import android.opengl.Matrix
import de.fenverio.ct.config.Config
import de.fenverio.ct.jni.Models
import de.fenverio.ct.pool.Poolable
import de.fenverio.ct.shader.ModelShader
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

class FireGib : Object(), Poolable {
    private var angle = 0.0f
    private var rotateSpeed = 0.0f
    private var elapsed = 0.0f

    private var sx = 0.0f
    private var sy = 0.0f
    private var sz = 0.0f
    private var ax = 0.0f
    private var ay = 0.0f
    private var az = 0.0f

    private var isDone = false

    private val mModelMatrix1 = FloatArray(16)
    private val mModelMatrix2 = FloatArray(16)
    /**
     * Uses two buffers: execute fills the spare one and swaps them, so render reads the last
     * completed matrix rather than one being written.
     */
    private var mCurrentModelMatrix: FloatArray
    private var mNextModelMatrix: FloatArray

    init {
        mCurrentModelMatrix = mModelMatrix1
        mNextModelMatrix = mModelMatrix2

        setSize(0.2f, 0.2f)
    }

    fun initialize(x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float) {
        this.x = x
        this.y = y + 0.3f
        this.z = z

        ax = Random.nextFloat() * 2.0f - 1.0f
        ay = Random.nextFloat() * 2.0f - 1.0f
        az = Random.nextFloat() * 0.9f + 0.1f
        // az has a magnitude of at least 0.1, so the rotation axis is never the zero vector.
        if (Random.nextBoolean()) az = -az
        rotateSpeed = Random.nextFloat() * 100.0f + 60.0f

        val dir = Random.nextFloat() * Math.PI.toFloat() * 2
        // Pitch lies between 0.1π and 0.5π, which is 18 to 90 degrees above horizontal. Vertical
        // speed is also scaled by 1.4.
        val pitch = Random.nextFloat() * Math.PI.toFloat() * 0.4f + Math.PI.toFloat() * 0.10f
        val speed = Random.nextFloat() * 1.0f + 2.5f + Config.goreLevel * 0.3f
        sx = vx + sin(dir.toDouble()).toFloat() * cos(pitch.toDouble()).toFloat() * speed
        sy = vy + sin(pitch.toDouble()).toFloat() * 1.4f * speed
        sz = vz + speed * (cos(dir.toDouble()).toFloat() * cos(pitch.toDouble()).toFloat())

        Matrix.setIdentityM(mCurrentModelMatrix, 0)
        Matrix.translateM(mCurrentModelMatrix, 0, x, y, z)
        Matrix.rotateM(mCurrentModelMatrix, 0, angle, ax, ay, az)

        elapsed = 0.0f
        isDone = false
    }


    override fun execute(delta: Float) {
        elapsed += delta
        if (elapsed > 5.0f) remove()
        if (isDone) return

        x += sx * delta
        y += sy * delta
        z += sz * delta


        if (!isInside(game.terrain)) {
            resolveCollision(game.terrain)
        }

        val height = game.terrain.getHeight(x, z)

        // A bounce keeps half the horizontal speed and 40% of the reversed vertical speed. For
        // example, sy of -5 becomes 2, while sy of -1 becomes 0.4, which is under 0.5 and ends
        // movement.
        if (y < height + 0.2f) {
            y = height + 0.2f
            sx *= 0.5f
            sy = -sy * 0.4f
            sz *= 0.5f
            rotateSpeed *= 0.6f
            if (sy < 0.5f) isDone = true
        } else if (y < 0.0f) {
            sy -= (1.5 * delta).toFloat()
            val friction = 0.01f.pow(delta)
            sx *= friction
            sy *= friction
            sz *= friction
            rotateSpeed *= friction
        } else {
            sy -= 9.81f * delta
        }

        angle += rotateSpeed * delta

        Matrix.setIdentityM(mNextModelMatrix, 0)
        Matrix.translateM(mNextModelMatrix, 0, x, y, z)
        Matrix.rotateM(mNextModelMatrix, 0, angle, ax, ay, az)
        val tmp = mCurrentModelMatrix
        mCurrentModelMatrix = mNextModelMatrix
        mNextModelMatrix = tmp
    }

    override fun render(matrix: FloatArray) {
        if (!isVisible(matrix)) return

        game.resources.modelShader.activate()
        ModelShader.setModelMatrix(mCurrentModelMatrix)
        Models.draw(22)
    }
}
