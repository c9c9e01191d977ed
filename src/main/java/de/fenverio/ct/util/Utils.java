package de.fenverio.ct.util;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Locale;

public class Utils {
	private static final String tag = "Utils";

	/**
	 * Logs every pending GL error with the given label; never throws. GL thread only. The label
	 * is shown as is for a String, as the simple class name for a Class or any other object.
	 */
	public static void glCheckError(Object label) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			String name;
			if (label == null) name = "null";
			else if (label instanceof String) name = (String) label;
			else if (label instanceof Class) name = ((Class<?>) label).getSimpleName();
			else name = label.getClass().getSimpleName();
			Log.e(tag, String.format("GL error 0x%04x at %s", error, name));
		}
	}

	/**
	 * Formats seconds as hours and whole minutes, "h:mm". For example, 3725 s gives "1:02".
	 */
	public static String formatMinutesTimeText(float seconds) {
		long minutes = (long) (seconds / 60.0f);
		return String.format(Locale.getDefault(), "%d:%02d", minutes / 60, minutes % 60);
	}
}
