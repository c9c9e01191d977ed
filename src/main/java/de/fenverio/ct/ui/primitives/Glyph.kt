/*
 * Holds one character's size, horizontal offset, baseline fraction and atlas texture rectangle;
 * toString gives just the character.
 */
package de.fenverio.ct.ui.primitives

class Glyph(
    @JvmField val c: Char,
    @JvmField val width: Float,
    @JvmField val height: Float,
    @JvmField val xOffset: Float,
    @JvmField val baseline: Float,
    @JvmField val u1: Float,
    @JvmField val v1: Float,
    @JvmField val u2: Float,
    @JvmField val v2: Float
) {
    override fun toString(): String {
        return c.toString()
    }
}
