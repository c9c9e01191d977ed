/*
 * Unit of work that UpdateThread calls, given the elapsed seconds since its last call.
 */
package de.fenverio.ct.executable

interface Executable {
    fun execute(seconds: Float)
}
