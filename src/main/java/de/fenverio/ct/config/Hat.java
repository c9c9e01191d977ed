/*
 * Maps a hat bit mask to its name resource and index by its lowest set bit, and picks a random
 * single-bit hat.
 */
package de.fenverio.ct.config;

import de.fenverio.ctdemo.R;

public class Hat {
	// @formatter:off
	public static int getName(int hat) {
		// The lowest set bit among the first seven wins: 0x06 has 0x02 as its lowest bit and gives
		// hat2. A value with none of these bits set throws below.
		if ((hat & 0x01)>0)
			return R.string.hat1;
		else if ((hat & 0x02)>0)
			return R.string.hat2;
		else if ((hat & 0x04)>0)
			return R.string.hat3;
		else if ((hat & 0x08)>0)
			return R.string.hat4;
		else if ((hat & 0x10)>0)
			return R.string.hat5;
		else if ((hat & 0x20)>0)
			return R.string.hat6;
		else if ((hat & 0x40)>0)
			return R.string.hat7;

		throw new RuntimeException("Invalid hat: "+ hat);
	}
	// @formatter:on

	// @formatter:off
	public static int getHatIndex(int hat) {
		// Uses the same lowest-bit order as getName, but returns 0 instead of throwing; 0x06 gives
		// 2.
		if ((hat & 0x01) > 0) return 1;
		else if ((hat & 0x02) > 0) return 2;
		else if ((hat & 0x04) > 0) return 3;
		else if ((hat & 0x08) > 0) return 4;
		else if ((hat & 0x10) > 0) return 5;
		else if ((hat & 0x20) > 0) return 6;
		else if ((hat & 0x40) > 0) return 7;
		return 0;
	}
	// @formatter:on

	public static int random() {
		// hat is 0 to 5, so the result is a single bit from 0x01 to 0x20.
		int hat = (int) (Math.random() * 6);
		return (1 << hat);
	}
}
