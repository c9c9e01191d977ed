/*
 * Holds game objects in an ArrayList that can itself be executed. Execute steps every object and
 * then sweeps out those marked for removal, handing poolable ones to the optional pool. Each pass
 * takes the list's lock only while it fetches one element, so another thread can add objects
 * mid-pass, and object code runs outside the lock.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.executable.Executable
import de.fenverio.ct.pool.ObjectPool
import de.fenverio.ct.pool.Poolable
import de.fenverio.ct.util.Utils

class ObjectList(private val pool: ObjectPool?) : ArrayList<Object>(), Executable {

    override fun add(element: Object): Boolean {
        synchronized(this) {
            // Clearing the flag lets a recycled object from the pool be reused without the next
            // sweep removing it.
            element.isRemoving = false
            return super.add(element)
        }
    }

    override fun execute(delta: Float) {
        // With zero or negative delta nothing is stepped, but the removal sweep below still runs.
        if (delta > 0f) {
            var i = 0
            while (i < this.size) {
                val o = synchronized(this) {
                    // The size is checked again inside the lock because the list may have changed
                    // since the loop test.
                    if (i < this.size)
                        get(i)
                    else
                        null
                } ?: break

                o.execute(delta)

                i++
            }
        }

        synchronized(this) {
            var i = 0
            while (i < this.size) {
                val o = get(i)
                if (o.isRemoving) {
                    // Decrementing i before the later increment keeps the index on the element
                    // that moved into this slot. For example, removing index 2 shifts the old
                    // index 3 to 2, and that element is checked next.
                    this.removeAt(i--)
                    if (pool != null && o is Poolable)
                        pool.add(o)
                }
                i++
            }
        }
    }

    /**
     * Uses the same per-element locking as execute, and passes each object to glCheckError right
     * after drawing it.
     */
    fun render(vpMatrix: FloatArray) {
        var i = 0
        while (true) {
            val o = synchronized(this) {
                if (i < this.size)
                    get(i)
                else
                    null
            } ?: break

            o.render(vpMatrix)
            Utils.glCheckError(o)

            i++
        }
    }

    fun render_pass2(vpMatrix: FloatArray) {
        var i = 0
        while (true) {
            val o = synchronized(this) {
                if (i < this.size)
                    get(i)
                else
                    null
            } ?: break

            o.render_pass2(vpMatrix)
            Utils.glCheckError(o)

            i++
        }
    }

    fun removeAll() {
        synchronized(this) {
            var i = 0
            while (i < this.size) {
                val o = get(i)
                // Calling remove lets overrides such as Sound's run their cleanup before the
                // object goes to the pool.
                o.remove()
                if (pool != null && o is Poolable)
                    pool.add(o)
                i++
            }
            clear()
        }
    }
}
