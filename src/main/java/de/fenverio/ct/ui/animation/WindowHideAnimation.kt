/*
 * Plays the show motion backwards over 0.19 s, fading the window out.
 */
package de.fenverio.ct.ui.animation

class WindowHideAnimation : WindowShowAnimation() {
    init {
        setDuration(0.19f)
        setReverse(true)
    }
}
