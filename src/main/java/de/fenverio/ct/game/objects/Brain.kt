/*
 * Contract for agent decision logic: a per-frame think step and a reset.
 */
package de.fenverio.ct.game.objects

interface Brain {
    fun think(delta: Float)

    fun reset()
}
