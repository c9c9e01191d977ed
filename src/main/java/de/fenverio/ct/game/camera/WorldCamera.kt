package de.fenverio.ct.game.camera

import de.fenverio.ct.game.objects.terrain.Terrain

/**
 * A standard camera to rotate around the world
 */
class WorldCamera(terrain: Terrain) : RotateCamera(terrain, terrain.width * 0.5f, terrain.width * 0.1f, terrain.height * 0.5f, (40 * Math.PI / 180).toFloat(), 0f, terrain.width * 0.5f + 10, 0.13f)
