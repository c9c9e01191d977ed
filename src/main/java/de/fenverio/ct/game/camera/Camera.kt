/*
 * Per-frame view source: advance by dt, write view matrix, report speed, expose next camera.
 */
package de.fenverio.ct.game.camera

import de.fenverio.ct.util.MatrixStack

interface Camera {
    fun executeCamera(dt: Float)
    fun getViewMatrix(stack: MatrixStack?)
    fun getWorldSpeed(): Float
    val next: Camera
}
