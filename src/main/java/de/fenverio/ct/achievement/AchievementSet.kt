/*
 * Holds one unlocked flag per Achievement, indexed by its ordinal, and serializes the flags as a
 * string with one 't' or 'f' per ordinal.
 */
package de.fenverio.ct.achievement

/**
 * Represents a set of all achievements
 */
class AchievementSet {
    fun hasAchivement(achievement: Achievement): Boolean {
        return unlocked[achievement.ordinal]
    }

    fun setAchivement(achievement: Achievement, value: Boolean) {
        unlocked[achievement.ordinal] = value
    }

    private val unlocked: BooleanArray = BooleanArray(Achievement.values().size)

    fun clear() {
        unlocked.fill(false)
    }

    /**
     * Clears first, so null or short input leaves the rest locked; extra characters are ignored
     * and anything but 't' counts as locked, e.g. "tfx" unlocks only ordinal 0.
     */
    fun fromString(s: String?) {
        clear()
        if (s == null) return
        for (i in 0 until s.length) {
            if (i >= unlocked.size) return
            unlocked[i] = s[i] == 't'
        }
    }

    override fun toString(): String {
        var s = ""
        var i = 0
        val l = unlocked.size
        while (i < l) {
            s += if (unlocked[i]) 't' else 'f'
            i++
        }
        return s
    }
}
