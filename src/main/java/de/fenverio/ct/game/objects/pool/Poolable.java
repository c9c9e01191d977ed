package de.fenverio.ct.game.objects.pool;

/**
 * Interface for objects which can be stored in an ObjectPool.
 *
 * Classes implementing this interface must have a public constructor
 * without arguments.
 *
 * An ObjectPool uses <code>T.newInstance()</code> to create new objects
 * if the pool is empty, therefore no explicit new will ever occur! It is
 * then the users responsibility to reset and initialize additional member
 * variables.
 *
 */
public interface Poolable {
}
