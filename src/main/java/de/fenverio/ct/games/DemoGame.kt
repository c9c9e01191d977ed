/*
 * Builds a self-running demo scene. fillScene first runs the base setup, then replaces the terrain
 * with a random 55 by 55 one. It adds 25 chickens with default characters and a simple brain, 13
 * trees and 2 hen houses, and finally points a world camera at the terrain. playSound always
 * returns null, pausing is refused, and the lifecycle hooks do nothing.
 */
package de.fenverio.ct.games

import de.fenverio.ct.game.Game
import de.fenverio.ct.game.camera.WorldCamera
import de.fenverio.ct.game.objects.HenHouse
import de.fenverio.ct.game.objects.Sound
import de.fenverio.ct.game.objects.Tree
import de.fenverio.ct.game.objects.chicken.Character
import de.fenverio.ct.game.objects.chicken.Chicken
import de.fenverio.ct.game.objects.chicken.SimpleBrain
import de.fenverio.ct.game.objects.terrain.RandomTerrainBuilder
import de.fenverio.ct.game.resources.GameResources
import de.fenverio.ct.ui.UI

class DemoGame(resources: GameResources, ui: UI) : Game(resources, ui) {

    override fun playSound(soundId: Int, priority: Int, volume: Float, rate: Float, loop: Boolean): Sound? {
        return null
    }

    override fun fillScene() {
        super.fillScene()

        terrain = RandomTerrainBuilder(resources, 55f, 55f).build()

        repeat(25) {
            val character = Character()
            Chicken(this, character).apply {
                setAI(SimpleBrain(this))
                revive()
                addObject(this)
            }
        }
        repeat(13) {
            addObject(Tree(this))
        }
        repeat(2) {
            addObject(HenHouse(this))
        }

        // The camera is created after the terrain is replaced, so it receives the new terrain.
        setCamera(WorldCamera(terrain))
    }

    override fun canPause(): Boolean {
        return false
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun createUI() {
    }
}
