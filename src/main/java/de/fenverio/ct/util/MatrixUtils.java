package de.fenverio.ct.util;

/**
 * Vector and quaternion helpers for the chicken flight. Quaternions are stored as 4 floats in the
 * order x, y, z, w; angles are in radians and rotate counter-clockwise about their axis, as
 * android.opengl.Matrix.rotateM does.
 */
public class MatrixUtils {

	/** Dot product of the first three components only. */
	public static float dotProduct(float[] a, int ao, float[] b, int bo) {
		return a[ao] * b[bo] + a[ao + 1] * b[bo + 1] + a[ao + 2] * b[bo + 2];
	}

	public static void setV(float[] v, int off, float x, float y, float z, float w) {
		v[off] = x;
		v[off + 1] = y;
		v[off + 2] = z;
		v[off + 3] = w;
	}

	/** Signed square root: sqrtaf(-4) is -2. */
	public static float sqrtaf(float x) {
		return Math.signum(x) * (float) Math.sqrt(Math.abs(x));
	}

	/** Signed power: powaf(-2, 2) is -4. */
	public static float powaf(float x, float e) {
		return Math.signum(x) * (float) Math.pow(Math.abs(x), e);
	}

	/**
	 * q = Ry(yaw) * Rx(pitch) * Rz(roll): roll about the local z axis first, then pitch about x,
	 * then yaw about the world y axis. This is the same order as rotateM(a, 0,1,0) followed by
	 * rotateM(-ax, 1,0,0) that Chicken.Flight.start uses for the launch velocity.
	 */
	public static void setYawPitchRoll(float[] q, int off, float yaw, float pitch, float roll) {
		float cy = (float) Math.cos(yaw * 0.5f), sy = (float) Math.sin(yaw * 0.5f);
		float cx = (float) Math.cos(pitch * 0.5f), sx = (float) Math.sin(pitch * 0.5f);
		float cz = (float) Math.cos(roll * 0.5f), sz = (float) Math.sin(roll * 0.5f);
		setV(q, off,
				cy * sx * cz + sy * cx * sz,
				sy * cx * cz - cy * sx * sz,
				cy * cx * sz - sy * sx * cz,
				cy * cx * cz + sy * sx * sz);
	}

	/** Writes the rotation of the unit quaternion q (x, y, z, w) as a column-major 4x4 matrix. */
	public static void setRotateQuaternionM(float[] m, int mOff, float[] q, int qOff) {
		float x = q[qOff], y = q[qOff + 1], z = q[qOff + 2], w = q[qOff + 3];

		m[mOff] = 1 - 2 * (y * y + z * z);
		m[mOff + 1] = 2 * (x * y + z * w);
		m[mOff + 2] = 2 * (x * z - y * w);
		m[mOff + 3] = 0;

		m[mOff + 4] = 2 * (x * y - z * w);
		m[mOff + 5] = 1 - 2 * (x * x + z * z);
		m[mOff + 6] = 2 * (y * z + x * w);
		m[mOff + 7] = 0;

		m[mOff + 8] = 2 * (x * z + y * w);
		m[mOff + 9] = 2 * (y * z - x * w);
		m[mOff + 10] = 1 - 2 * (x * x + y * y);
		m[mOff + 11] = 0;

		m[mOff + 12] = 0;
		m[mOff + 13] = 0;
		m[mOff + 14] = 0;
		m[mOff + 15] = 1;
	}
}
