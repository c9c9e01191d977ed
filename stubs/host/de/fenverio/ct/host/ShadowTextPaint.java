/*
 * Stand-in for the device's text measurement under Robolectric's legacy graphics, where Paint measures
 * nothing: fixed metrics of a sans-serif font at the paint's text size (ascent 0.93, descent 0.24,
 * cap height 0.73 and an advance of 0.65 per character, in text sizes). Nothing is drawn.
 */
package de.fenverio.ct.host;

import android.graphics.Paint;
import android.graphics.Rect;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@Implements(Paint.class)
public class ShadowTextPaint extends ShadowPaint {
    @Implementation
    protected float ascent() {
        return -0.93f * getTextSize();
    }

    @Implementation
    protected float descent() {
        return 0.24f * getTextSize();
    }

    @Override
    protected float measureText(String text) {
        return 0.65f * getTextSize() * text.length();
    }

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, Math.round(-0.73f * getTextSize()), Math.round(measureText(text.substring(start, end))), 0);
    }
}
