/*
 * Places a static hen house at a random terrain position and draws it as a model translated to
 * that spot, skipping the draw when it is outside the view.
 */
package de.fenverio.ct.game.objects

import android.opengl.Matrix
import de.fenverio.ct.game.Game
import de.fenverio.ct.jni.Models
import de.fenverio.ct.shader.ModelShader
import kotlin.math.sqrt

class HenHouse(game: Game) : Object(game) {

    private val modelMatrix = FloatArray(16)
    private val width = 2.2f

    init {
        // Evaluates to 3.825.
        val height = 3.6f * 1.0625f

        // sqrt(2) * 2.2 is about 3.11, the distance from the center to each corner of the square
        // spanning x ± width, z ± width that is sampled below.
        setSize(sqrt(2f) * width, height)
        // The position has to be chosen before the corner heights are read, because those samples
        // use x and z.
        game.randomizePosition(this)

        // y is the height of the lowest point, of all corners
        y = listOf(game.terrain.getHeight(x - width, z - width),
            game.terrain.getHeight(x + width, z - width),
            game.terrain.getHeight(x - width, z + width),
            game.terrain.getHeight(x + width, z + width)).minOrNull() ?: 0f
    }

    override fun render(vpMatrix: FloatArray) {
        if (!isVisible(vpMatrix))
            return

        game.resources.modelShader.activate()
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.translateM(modelMatrix, 0, x, y, z)
        ModelShader.setModelMatrix(modelMatrix)
        Models.draw(24)
    }
}
