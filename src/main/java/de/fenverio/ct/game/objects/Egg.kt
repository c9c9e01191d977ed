/*
 * Simulates a thrown egg as a projectile under gravity. It splats on the terrain, when it leaves
 * the terrain bounds, or when it hits a harvester, hen house, tree or living farmer. Farmer hits,
 * and harvester hits that have a player, go through game.farmerIsHit with the stored owner and
 * damage. initialize must run before execute because owner is lateinit. Entering water slows the
 * egg but does not stop it. execute rebuilds the model matrix and render reads it, both under a
 * lock on that matrix.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.config.Config
import de.fenverio.ct.config.WeaponType
import de.fenverio.ct.game.objects.chicken.Chicken
import de.fenverio.ct.game.objects.farmer.Farmer
import de.fenverio.ct.jni.Models
import de.fenverio.ct.pool.Poolable
import de.fenverio.ct.shader.ModelShader
import de.fenverio.ct.util.MatrixStack
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class Egg : Object(), Poolable {
    private val mModelMatrix = MatrixStack()

    private var angx = 0f
    private var angy = 0f

    private var sx = 0f
    private var sy = 0f
    private var sz = 0f

    private var damage = 0f
    private lateinit var owner: Chicken

    private var inWater = false

    init {
        setSize(0.2f, 0.2f)
    }

    fun initialize(x: Float, y: Float, z: Float, damage: Float, owner: Chicken) {
        setPosition(x, y, z)

        inWater = false

        this.damage = damage
        this.owner = owner
    }

    private fun splat() {
        val blood = game.newObject(Blood::class.java)
        blood.initialiseEgg(x, y + 0.1f, z, 0.4f * sx, -sy * 0.35f, 0.4f * sz)
        game.addParticle(blood)
        game.playSound3D(game.resources.SOUND_EGG_SPLAT_ID, x, y, z, 1, 0.4f, 1.0f)

        remove()
    }

    private fun splatWater() {
        if (Config.waterEffects) {
            val blood = game.newObject(Blood::class.java)
            blood.initializeWater(x, y + 0.1f, z, 0.4f * sx, -sy * 0.35f, 0.4f * sz)
            game.addParticle(blood)
        }

        val which = game.resources.SOUND_WATER_SPLASH_ID[3 + (Math.random() * 2).toInt()]
        game.playSound3D(which, x, y, z, 2, 1.0f, 1.0f)
    }

    fun setSpeed(sx: Float, sy: Float, sz: Float) {
        this.sx = sx
        this.sy = sy
        this.sz = sz
        // Both angles are in degrees: angy is the heading around the y axis and angx the pitch of
        // the velocity. For example, speed (0, 1, 1) gives angx of -45.
        angx = -atan2(sy, sqrt(sx * sx + sz * sz)) / Math.PI.toFloat() * 180.0f
        angy = atan2(sx, sz) / Math.PI.toFloat() * 180.0f
    }

    override fun execute(delta: Float) {
        x += sx * delta
        y += sy * delta
        z += sz * delta
        sy -= 8.0f * delta

        if (inWater) {
            // 0.03 raised to delta keeps 3% of horizontal speed per second, whatever the frame
            // length; vertical speed is damped by the square of that factor.
            val f = 0.03f.pow(delta)
            sx *= f
            sy *= f * f
            sz *= f
        }

        if (y < game.terrain.getHeight(x, z) || !isInside(game.terrain)) {
            splat()
            // When the player's egg hits the ground or leaves the terrain, setAccuracy is called
            // with 0 for the egg weapon on both score objects.
            if (owner == game.player) {
                game.scores.setAccuracy(WeaponType.WEAPON_EGG, 0.0f)
                Config.scores.setAccuracy(WeaponType.WEAPON_EGG, 0.0f)
            }
        } else {
            // The inWater flag makes the splash sound and particles happen only once per egg.
            if (y < 0.0f && !inWater) {
                splatWater()
                inWater = true
            }

            run {
                val size = game.objects.size
                for (i in 0 until size) {
                    val obj = game.objects[i]
                    if (obj is Harvester) {
                        if (obj.outer.isInside(this)) {
                            splat()
                            val player = obj.player
                            if (player != null) game.farmerIsHit(player, owner, WeaponType.WEAPON_EGG, damage)
                            // Returning ends execute at the first hit, so the egg affects only one
                            // object and skips the matrix update.
                            return
                        }
                    } else if (obj is HenHouse || obj is Tree) {
                        if (obj.isInside(this)) {
                            splat()
                            return
                        }
                    } else if (obj is Farmer) {
                        if (obj.isInside(this) && !obj.isDead) {
                            splat()
                            game.farmerIsHit(obj, owner, WeaponType.WEAPON_EGG, damage)
                            return
                        }
                    }
                }
            }

            // Only the pitch follows the current velocity. The heading from setSpeed stays valid
            // because neither gravity nor the water drag changes the ratio of sx to sz.
            angx = -atan2(sy.toDouble(), sqrt(sx * sx + sz * sz).toDouble()).toFloat() / Math.PI.toFloat() * 180.0f

            synchronized(mModelMatrix) {
                mModelMatrix.identity()
                mModelMatrix.translate(x, y, z)
                mModelMatrix.rotate(angy, 0.0f, 1.0f, 0.0f)
                mModelMatrix.rotate(angx + 90.0f, 1.0f, 0.0f, 0.0f)
            }
        }
    }

    override fun render(matrix: FloatArray) {
        if (!isVisible(matrix)) return

        game.resources.modelShader.activate()
        synchronized(mModelMatrix) { ModelShader.setModelMatrix(mModelMatrix.m) }
        Models.draw(13)
    }
}
