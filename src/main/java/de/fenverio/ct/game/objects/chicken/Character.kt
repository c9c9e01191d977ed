/*
 * Holds the tuning values that drive one chicken's behaviour and sets them per difficulty.
 * setDefault fills every field with a fixed or randomised base value. The easy, medium and hard
 * presets each reset to that base before scaling selected fields, so calling one preset after
 * another never compounds. Each preset returns the same instance for chaining. fromDifficulty maps
 * 0 and 1 to easy, 2 to medium and 3 to hard, and throws for any other value.
 */
package de.fenverio.ct.game.objects.chicken

import kotlin.random.Random

/** The characteristics of a chicken. Also defines the difficulty. */
open class Character {
    @JvmField var tickTime: Float = 0f
    @JvmField var seeChance: Float = 0f
    /**
     * Like the other fields ending in 2, this holds a squared distance: setDefault squares the
     * drawn radius, so a radius of 20 is stored as 400.
     */
    @JvmField var seeDistance2: Float = 0f

    @JvmField var eggProduction: Float = 0f
    @JvmField var eggProductionHenHouse: Float = 0f
    @JvmField var eggDefaultQuantity: Int = 0
    @JvmField var eggDamage: Float = 0f
    @JvmField var eggThrowSpeed: Float = 0f
    @JvmField var eggThrowDelay: Float = 0f
    @JvmField var eggsWanted: Float = 0f

    @JvmField var basespeed: Float = 0f

    @JvmField var escapespeed: Float = 0f
    @JvmField var attackspeed: Float = 0f
    @JvmField var maxAttackDistance2: Float = 0f
    @JvmField var minTargetDistance: Float = 0f
    @JvmField var minSitDistance2: Float = 0f

    @JvmField var omega: Float = 0f

    init {
        setDefault()
    }

    protected fun setDefault() {
        eggDefaultQuantity = 7
        omega = Random.nextFloat() * 60.0f + 200.0f
        minTargetDistance = Random.nextFloat() * 2.0f + 3.5f
        // Draws a radius in [10, 11) and stores its square, which falls between 100 and 121.
        minSitDistance2 = sqr(Random.nextFloat() * 1.0f + 10.0f)
        maxAttackDistance2 = sqr(Random.nextFloat() * 3.0f + 7.5f)
        seeDistance2 = sqr(Random.nextFloat() * 5.0f + 18.0f)
        seeChance = 0.5f
        eggProduction = 1.5f
        eggProductionHenHouse = 3.5f
        eggThrowSpeed = 9.5f
        eggThrowDelay = 0.35f
        basespeed = Random.nextFloat() * 2.0f + 4.5f
        escapespeed = Random.nextFloat() * 4.0f + 15.0f
        attackspeed = Random.nextFloat() * 3.0f + 9.0f
        // nextInt(5) yields 0 to 4, so the chicken wants between 7 and 11 eggs.
        eggsWanted = Random.nextInt(5) + 7f
        eggDamage = 1.0f
        tickTime = Random.nextFloat() * 0.3f + 1.0f
    }

    fun easy(): Character {
        setDefault()
        tickTime *= 1.15f
        seeDistance2 *= 0.75f
        eggThrowDelay *= 1.5f
        eggDefaultQuantity = 4
        eggDamage *= 0.9f
        omega *= 0.8f
        attackspeed *= 0.8f
        escapespeed *= 0.75f
        seeChance = 0.35f
        return this
    }

    fun medium(): Character {
        setDefault()
        return this
    }

    fun hard(): Character {
        setDefault()
        tickTime *= 0.6f
        seeDistance2 *= 1.35f
        eggThrowDelay *= 0.95f
        eggDefaultQuantity = 10
        omega *= 1.1f
        attackspeed *= 1.1f
        escapespeed *= 1.3f
        eggThrowSpeed = 11.0f
        eggDamage *= 1.1f
        minTargetDistance *= 1.1f
        // This scales a squared distance, so multiplying by 1.1 stretches the actual radius by
        // only about 4.9 percent.
        maxAttackDistance2 *= 1.1f
        seeChance = 0.8f
        return this
    }

    fun fromDifficulty(difficulty: Int): Character {
        when (difficulty) {
            0, 1 -> return easy()
            2 -> return medium()
            3 -> return hard()
            else -> throw RuntimeException("invalid difficulty: $difficulty")
        }
    }

    companion object {
        private fun sqr(f: Float): Float {
            return f * f
        }
    }
}
