/*
 * Builds a fixed-height panel of chicken-side statistics from a Scores object. It shows column
 * headings, then rows for eggs and kamikazes, each with a hit count and an accuracy percentage. An
 * optional flight-time row follows, and kill and death totals sit near the bottom. Every label is
 * created, placed and added once in the constructor and is never updated afterwards. hitxoffset
 * and accxoffset are column centres: each value is placed at the offset minus half its own width,
 * so its width must already reflect the text set on it.
 */
package de.fenverio.ct.menu.statistics;

import de.fenverio.ct.config.Scores;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.util.Utils;
import de.fenverio.ctdemo.R;

import java.util.Locale;

public class ChickenStatisticsFrame extends ViewGroup {
	public ChickenStatisticsFrame(UI ui, final Scores scores, final float hitxoffset, final float accxoffset, boolean showFlighttime) {
		// Height is set before any layout because the kills and deaths rows are placed relative to
		// it rather than below the rows above them.
		setHeight(205);
		
		TextView header;

		header = new TextView(ui, 18);
		header.setText(R.string.hits);
		header.setPosition(hitxoffset - header.width * 0.5f, 0);
		header.setShadow(true);
		addView(header);
		
		header = new TextView(ui, 18);
		header.setText(R.string.accuracy);
		header.setPosition(accxoffset - header.width * 0.5f, 0);
		header.setShadow(true);
		addView(header);
		
		float y = 0;
		// The running y starts below the heading text plus a 6-unit gap, and the next line adds
		// another 6 before the first weapon row.
		y += header.height + 6;		

		y += 6;

		TextView weapon;
		
		weapon = new TextView(ui, 20);
		weapon.setText(R.string.eggs);
		weapon.setPosition(0, y);
		weapon.setAlpha(0.85f);
		addView(weapon);

		TextView hits = new TextView(ui, 16);
		hits.setText(String.format(Locale.getDefault(), "%d",
				scores.getHits(WeaponType.WEAPON_EGG)));
		// Centres the count on the hits column; with hitxoffset 205 and a text 20 units wide, x =
		// 205 - 10 = 195.
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setAlpha(0.8f);
		hits.setShadow(true);
		addView(hits);
		
		addAccuracy(ui, accxoffset, y, scores.getAccuracy(WeaponType.WEAPON_EGG));

		y += hits.height + 6;

		weapon = new TextView(ui, 20);
		weapon.setText(R.string.kamikazes);
		weapon.setPosition(0, y);
		weapon.setAlpha(0.85f);
		addView(weapon);

		hits = new TextView(ui, 16);
		hits.setText(String.format(Locale.getDefault(), "%d",
				scores.getHits(WeaponType.WEAPON_CHICKEN_KAMIKAZE)));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setAlpha(0.8f);
		hits.setShadow(true);
		addView(hits);
		
		addAccuracy(ui, accxoffset, y, scores.getAccuracy(WeaponType.WEAPON_CHICKEN_KAMIKAZE));

		y += hits.height + 6;

		// Flight time has no accuracy, so its value uses the accuracy column; y is not advanced
		// afterwards because the rows below use an absolute position.
		if (showFlighttime) {
			TextView text = new TextView(ui, 20);
			text.setText(R.string.flight_hours);
			text.setPosition(0, y);
			text.setAlpha(0.85f);
			addView(text);

			TextView time = new TextView(ui, 16);
			time.setText(Utils.formatMinutesTimeText(scores.flightDuration));
			time.setPosition(accxoffset - time.width * 0.5f, y);
			time.setAlpha(0.8f);
			time.setShadow(true);
			addView(time);
		}

		// Bottom rows are anchored to the frame height: with height 205, kills sit at y 154 and
		// deaths at 154 + 31 = 185.
		y = height - 51;

		hits = new TextView(ui, 25);
		hits.setShadow(true);
		hits.setText(R.string.kills);
		hits.setPosition(0, y);
		addView(hits);
		
		hits = new TextView(ui, 25);
		hits.setText(String.format(Locale.getDefault(), "%d", scores.getKillsChicken()));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setShadow(true);
		addView(hits);

		y += 31;

		hits = new TextView(ui, 22);
		hits.setText(R.string.deaths);
		hits.setPosition(0, y);
		hits.setShadow(true);
		addView(hits);
		
		hits = new TextView(ui, 22);
		hits.setText(String.format(Locale.getDefault(), "%d", scores.getDeathsChicken()));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setAlpha(0.9f);
		hits.setShadow(true);
		addView(hits);

	}

	/**
	 * accuracy is a fraction that is scaled to a percentage with one decimal, so 0.4567 becomes
	 * "45.7 %". The decimal separator follows the default locale. The label is centred on
	 * accxoffset and tinted green.
	 */
	private void addAccuracy(UI ui, float accxoffset, float y, float accuracy) {
		TextView acc = new TextView(ui, 15);
		acc.setText(String.format(Locale.getDefault(), "%.1f %%", accuracy * 100.0f));
		acc.setPosition(accxoffset - acc.width * 0.5f, y);
		acc.setColor(0.1f, 1.0f, 0.4f, 0.8f);
		acc.setShadow(true);
		addView(acc);
	}
}
