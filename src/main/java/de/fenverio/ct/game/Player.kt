/*
 * Extends Camera with player input from keys, touch, mouse and sensors, a dead flag with revive,
 * UI creation inside a ViewGroup, and a lock object.
 */
package de.fenverio.ct.game

import android.view.KeyEvent
import de.fenverio.ct.game.camera.Camera
import de.fenverio.ct.ui.ViewGroup

/**
 * Interface every player implements.
 */
interface Player : Camera {
    fun onKeyDown(keyCode: Int, msg: KeyEvent?): Boolean
    fun onKeyUp(keyCode: Int, msg: KeyEvent?): Boolean
    fun handleTouchEvent(action: Int, index: Int, x: Float, y: Float)
    fun handleMouseEvent(button: Int, dx: Float, dy: Float, scroll: Int)
    fun onSensorChanged(x: Float, y: Float)
    fun resetTouch()
    val isDead: Boolean
    fun revive()
    fun createUI(view: ViewGroup?)

    val lock: Any
}
