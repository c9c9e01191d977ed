/*
 * Scenery tree with random rotation, per-axis scale and one of four models, placed at a random
 * position. Once lit, a burn value rises from 0 to 1 over five seconds and is passed to the native
 * draw. At 1 the tree removes itself and unlocks an achievement if no other tree remains.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.achievement.Achievement
import de.fenverio.ct.game.Game
import kotlin.math.PI
import kotlin.random.Random

class Tree(game: Game) : Object(game) {

    private val model: Int
    private val rotation: Float
    private val scaleX: Float
    private val scaleY: Float
    private val scaleZ: Float
    /**
     * A value of -1 means the tree is not burning, and 0 to 1 is burn progress.
     */
    private var burning = -1f

    init {
        val r = Random
        this.rotation = r.nextFloat() * 2f * PI.toFloat()
        // X and Z scales fall in [0.90, 1.10), and Y in [0.65, 1.00).
        this.scaleX = r.nextFloat() * 0.20f + 0.90f
        this.scaleY = r.nextFloat() * 0.35f + 0.65f
        this.scaleZ = r.nextFloat() * 0.20f + 0.90f

        // The height follows the vertical scale, so scaleY 0.8 gives 3.52.
        setSize(0.30f * 0.5f, 4.4f * scaleY)
        game.randomizePosition(this)

        // Truncating Math.random() * 4 yields 0, 1, 2 or 3.
        this.model = (Math.random() * 4).toInt()
    }

    override fun render(vpMatrix: FloatArray) {
        if (!isVisible(vpMatrix))
            return

        game.resources.treeShader.activate()

        de.fenverio.ct.jni.Tree.draw(model, x, y, z, scaleX, scaleY, scaleZ, rotation, burning)
    }

    fun startBurning(height: Float) {
        val fire = game.newObject(Fire::class.java)
        fire.initialize(x, height, z, 120f)
        game.addParticle(fire)
        // Calling this again restarts the progress at 0 and adds another fire.
        burning = 0.0f
    }

    override fun execute(delta: Float) {
        if (burning >= 0.0f) {
            // At 0.2 per second, the value reaches 1 after five seconds.
            burning += delta * 0.2f

            if (burning >= 1.0f) {
                remove()

                // This tree is already marked as removing, so finding any other live tree returns
                // early. The achievement unlocks only when this tree was the last one.
                for (obj in game.objects)
                    if (obj is Tree && !obj.isRemoving)
                        return

                Achievement.BURN_ALL_TREES.unlock(game.ui)
            }
        }
    }
}
