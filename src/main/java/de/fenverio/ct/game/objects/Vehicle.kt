/*
 * Declares what a drivable vehicle adds to being a player and camera: farmer attachment and
 * steering.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.game.Player
import de.fenverio.ct.game.camera.Camera
import de.fenverio.ct.game.objects.farmer.Farmer

interface Vehicle : Player, Camera {
    val name: Int

    fun canAttach(): Boolean
    fun attach(farmer: Farmer)
    fun detach()
    fun setSteering(steering: Float)
}
