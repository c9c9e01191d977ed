/*
 * Contract that turns a progress value t into a phase; the cosine and linear interpolators
 * implement it.
 */
package de.fenverio.ct.ui.interpolator

interface Interpolator {
    fun getPhase(t: Float): Float
}
