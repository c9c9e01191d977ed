/*
 * Declares an empty final class with no members in the game package.
 */
package de.fenverio.ct.game;

public final /* synthetic */ class Game$$ExternalSyntheticApiModelOutline0 {
}
