/*
 * Exception that TextManager reports when a character has no glyph in the atlas.
 */
package de.fenverio.ct.ui.primitives

class GlyphNotFoundException(message: String) : IllegalArgumentException(message)
