/*
 * Keeps a free list per runtime class so game objects can be reused instead of allocated. obtain
 * pops a stored instance of exactly the requested class, or creates one by reflection when none is
 * stored. add files an object under its own runtime class. List access is synchronized on the map,
 * but reflective construction runs outside the lock.
 */
package de.fenverio.ct.game.objects.pool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ObjectPool {
    private final Map<Class<?>, LinkedList<Poolable>> pool = new HashMap<Class<?>, LinkedList<Poolable>>();

    public void clear() {
        synchronized (pool) {
            pool.clear();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends de.fenverio.ct.game.objects.Object> T obtain(Class<T> clazz) {
        synchronized (pool) {
            if (pool.containsKey(clazz) && !pool.get(clazz).isEmpty())
                return (T) pool.get(clazz).pop();
        }

        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public <T extends Poolable> void add(T o) {
        final Class<T> clazz = (Class<T>) o.getClass();

        synchronized (pool) {
            if (!pool.containsKey(clazz)) {
                pool.put(clazz, new LinkedList<Poolable>());
            }

            // Each class keeps at most 100 spare objects; any object offered beyond that is simply
            // not stored.
            if (pool.get(clazz).size() < 100) {
                pool.get(clazz).add(o);
            }
        }
    }
}
