package de.fenverio.ct.game.objects

import de.fenverio.ct.executable.Executable
import de.fenverio.ct.game.Game
import de.fenverio.ct.game.collision.BoundingTube

open class Object : BoundingTube, Executable {
    /**
     * Leaves game uninitialized; it must be assigned before anything reads it, or the lateinit
     * access throws.
     */
    constructor()

    constructor(game: Game) {
        this.game = game
    }

    lateinit var game: Game

    /* set to true for removal */
    @JvmField
    var isRemoving: Boolean = false

    /**
     * Removal is deferred; ObjectList.execute drops flagged objects after the update pass.
     */
    open fun remove() {
        isRemoving = true
    }

    /* execute method */
    override fun execute(delta: Float) {}

    /* render method */
    open fun render(vpMatrix: FloatArray) {}

    /* render method called in pass 2 */
    open fun render_pass2(vpMatrix: FloatArray) {}

    /* local event handlers */
    open fun onPause() {}

    open fun onResume() {}
}
