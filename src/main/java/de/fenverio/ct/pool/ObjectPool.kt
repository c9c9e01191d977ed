/*
 * Keeps released Poolable objects in one list per concrete class. obtain pops a stored object of
 * the requested class, or builds a new one with its no-arg constructor when the list is empty or
 * absent. add stores an object under its runtime class, up to 100 per class. All map access is
 * synchronized on the map.
 */
package de.fenverio.ct.pool

import java.util.HashMap
import java.util.LinkedList

class ObjectPool {
    private val pool: MutableMap<Class<*>, LinkedList<Poolable>> = HashMap()

    companion object

    fun clear() {
        synchronized(pool) {
            pool.clear()
        }
    }

    fun <T> obtain(clazz: Class<T>): T {
        synchronized(pool) {
            val list = pool[clazz]
            if (list != null && list.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                return list.pop() as T
            }
        }
        // Creation runs outside the lock; a failing constructor is rethrown as a RuntimeException.
        try {
            return clazz.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
    }

    fun <T : Poolable> add(t: T) {
        val c: Class<*> = t.javaClass
        synchronized(pool) {
            if (!pool.containsKey(c))
                pool[c] = LinkedList()
            val list = pool[c]
            // Once 100 objects of a class are held, further ones are dropped rather than stored.
            if (list!!.size < 100)
                list.add(t)
        }
    }
}
