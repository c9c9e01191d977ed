/*
 * Accumulates frame time and calls the listener each time the timeout passes, removing itself when
 * the listener returns false.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.game.Game

class Timer(game: Game, timeout: Float, id: Int, private val listener: OnTimeoutListener) : Object(game) {
    private var timeout: Float = 0f
    private var elapsed = 0f
    var id: Int = 0
        private set

    init {
        this.timeout = timeout
        this.id = id
    }

    /**
     * Returns this so calls can be chained. The new value also applies to the current interval,
     * because elapsed is not reset.
     */
    fun setTimeout(timeout: Float): Timer {
        this.timeout = timeout
        return this
    }

    interface OnTimeoutListener {
        /**
         * @return return true to continue timer, return false to remove the
         * corresponding timer.
         */
        fun onTimeout(t: Timer): Boolean
    }

    override fun execute(delta: Float) {
        elapsed += delta
        if (elapsed > timeout) {
            // Subtracting keeps the overshoot: with timeout 1.0 and elapsed 1.3, the next interval
            // starts at 0.3. Only one callback fires per frame, even if delta spans several
            // timeouts.
            elapsed -= timeout
            if (!listener.onTimeout(this))
                remove()
        }
    }

}
