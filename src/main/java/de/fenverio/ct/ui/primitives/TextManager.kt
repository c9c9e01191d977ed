/*
 * Renders a fixed character set from a bundled font into a 512×512 alpha-only bitmap and records
 * each glyph's metrics and texture rectangle. createGLObjects needs a current GL context: it
 * uploads that bitmap as a texture, frees the bitmap and creates the shared quad index buffer.
 * getGlyph uppercases its input, so lower-case letters resolve to the capital glyphs. An unknown
 * character is reported to Crashlytics and then maps to the space glyph.
 */
package de.fenverio.ct.ui.primitives

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.opengl.GLES20.*
import android.opengl.GLUtils
import android.os.Build
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import kotlin.math.ceil

class TextManager(context: Context) {
    var texture: IntArray? = null
        private set
    private val glyphs = HashMap<Char, Glyph>()
    private val textPaint: Paint
    var ibo: IndexBuffer
        private set
    /**
     * Non-null from construction until createGLObjects uploads and recycles it.
     */
    private var mBitmap: Bitmap?
    private var currentX = 0
    private var currentY = 0
    private var currentLineHeight = 0

    init {
        @Suppress("DEPRECATION")
        val typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only this branch asks for italic; the older path loads the font without that flag.
            Typeface.Builder(context.assets, "fonts/font.ttf")
                .setItalic(true)
                .build()
        } else {
            Typeface.createFromAsset(context.assets, "fonts/font.ttf")
        }

        textPaint = Paint()
        textPaint.textSize = 50f
        textPaint.typeface = typeface
        textPaint.isAntiAlias = true
        textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF)

        // 120 indices cover 20 quads of text.
        ibo = IndexBuffer(120)
        mBitmap = createBitmap()
    }

    private fun createBitmap(): Bitmap {
        val padding = 2f

        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(bitmap)
        bitmap.eraseColor(0x00000000)

        // Resets the packing cursor and clears the glyph map, so each build starts from an empty
        // atlas.
        currentX = 0
        currentY = 0
        currentLineHeight = 0
        glyphs.clear()

        fun newGlyph(c: Char): Glyph {
            val s = c.toString()

            val clip = Rect()
            textPaint.getTextBounds(s, 0, s.length, clip)
            val clipLeft = clip.left.toFloat()
            val clipRight = clip.right.toFloat()

            // Paint reports the ascent as negative, so it is negated; all metrics are rounded up
            // to whole pixels.
            val ascent = ceil(-textPaint.ascent())
            val descent = ceil(textPaint.descent())
            val advance = ceil(textPaint.measureText(s))
            val lineHeight = ascent + descent
            // The cell takes the larger of the advance and the ink width, so ink that overhangs
            // the advance is not cut off.
            val textWidth = advance.coerceAtLeast(clipRight - clipLeft)


            // Shelf packing: a glyph that would pass x=512 starts a new row, which moves down by
            // the tallest height of the previous row.
            if (currentX + textWidth > 512) {
                // new line
                currentY += currentLineHeight
                currentLineHeight = 0
                currentX = 0
            }

            // The row height is the tallest glyph so far plus 2 px of padding.
            currentLineHeight = currentLineHeight.coerceAtLeast((lineHeight + padding).toInt())

            // Throws once a row would extend past the bottom edge, so the character set must fit
            // in 512×512.
            if (currentLineHeight + currentY > 512)
                throw IllegalStateException("Out of texture space")

            // draw glyph
            canvas.drawText(s, currentX - clipLeft, currentY + ascent, textPaint)

            // The first v value is the row bottom and the second is its top, so v runs flipped.
            // The baseline is a fraction: ascent 47 and descent 13 give 47/60 ≈ 0.78.
            val glyph = Glyph(
                c,
                advance,
                lineHeight,
                clipLeft,
                ascent / lineHeight,
                currentX / 512f,
                (currentY + lineHeight) / 512.0f,
                (currentX + textWidth) / 512f,
                currentY / 512f
            )

            // Converting to Int drops the fraction; the padding keeps neighbouring glyphs from
            // sampling each other under linear filtering.
            currentX = (currentX + textWidth + padding).toInt()

            return glyph
        }

        fun addGlyphs(from: Char, to: Char) = from.rangeTo(to).forEach { c ->
            glyphs[c] = newGlyph(c)
        }

        fun addGlyphs(chars: Iterable<Char>) = chars.forEach { c ->
            glyphs[c] = newGlyph(c)
        }

        addGlyphs('A', 'Z')
        addGlyphs('0', '9')
        addGlyphs(EXTRA_GLYPHS)

        // Estimates the fill as the full rows above currentY plus the used part of the last row.
        // For example, y=256, x=128 and row height 64 give 0.5 + 0.03125 ≈ 53.1%.
        val usage = (currentX * currentLineHeight) / 512f / 512f + currentY / 512f
        val s = String.format(
            "Font texture %.1f%% full (x=%d, y=%d, count=%d)",
            usage * 100f,
            currentX,
            currentY,
            glyphs.size
        )
        Log.w(TAG, s)

        return bitmap
    }

    fun getGlyph(c: Char): Glyph {
        // The lookup uses the upper-case form, so 'a' finds 'A'.
        return glyphs[c.uppercaseChar()] ?: run {
            FirebaseCrashlytics.getInstance().recordException(
                GlyphNotFoundException("Glyph not found: ${c}, locale: ${Locale.getDefault()}")
            )

            // The space glyph comes from EXTRA_GLYPHS; caching it under the missing key means each
            // missing character is reported only once per manager.
            val space = checkNotNull(glyphs[' '])
            glyphs[c.uppercaseChar()] = space
            return space
        }
    }

    fun createGLObjects() {
        texture = IntArray(1)

        // Each call generates a new texture, so a bitmap recycled by an earlier call is rebuilt
        // here.
        if (mBitmap == null)
            mBitmap = createBitmap()

        glGenTextures(1, texture!!, 0)
        // Binds on texture unit 0 for the upload and unbinds afterwards.
        glActiveTexture(GL_TEXTURE0)
        glBindTexture(GL_TEXTURE_2D, texture!![0])
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, mBitmap, 0)
        glBindTexture(GL_TEXTURE_2D, 0)
        // The pixels now live in the GL texture, so the CPU copy is released.
        mBitmap?.recycle()
        mBitmap = null

        // The index buffer's GL name is also created here, so this call must happen before the
        // index buffer is bound.
        ibo.createBuffer()
    }

    fun makeText(): TextObject {
        // Each text object shares this manager's atlas and starts left-aligned.
        return TextObject(this, TextObject.Alignment.ALIGN_LEFT)
    }

    companion object {
        private val TAG = TextManager::class.java.simpleName
        private val EXTRA_GLYPHS = listOf(
            ' ', ':', '.', '%', 'ä', 'ö', 'ü', 'Ä', 'Ö', 'Ü', '(', ')', ',', '?', '!', '"', 'ß',
            '-', '/', '@', '<', '>', '+', '#', '*', '[', ']', '\''
        )
    }
}
