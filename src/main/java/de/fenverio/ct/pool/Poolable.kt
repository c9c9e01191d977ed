/*
 * Marker type; only its implementers can be handed back to ObjectPool.add.
 */
package de.fenverio.ct.pool

interface Poolable
