/*
 * Native drawing for one tree model, given its position, per-axis scale, angle and a burning
 * value.
 */
package de.fenverio.ct.jni

object Tree {
    external fun shaderLoaded(shader: Int)
    external fun draw(model: Int, x: Float, z: Float, y: Float, scaleX: Float, scaleY: Float, scaleZ: Float, angle: Float, burning: Float)
}
