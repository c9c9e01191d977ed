/*
 * Declares a weapon a farmer can attach. Shooting is split into shootDown and shootUp calls, and
 * detach takes a thrown flag.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.game.objects.farmer.Farmer

interface Weapon {
    val name: Int
    val crossHair: Int

    fun isShooting(): Boolean
    fun shootDown()
    fun shootUp()

    fun canAttach(): Boolean
    fun attach(farmer: Farmer)
    fun detach(thrown: Boolean)
}
