/*
 * Builds the farmer-side counterpart of the chicken statistics panel, with the same fixed height,
 * headings and column-centring scheme. It has four weapon rows: garden claw, harvester, plasma
 * cannon and golf club. Each row shows a kill count, and every row except the harvester's also
 * shows an accuracy value. A golf record line appears only when a record exists. Totals, overall
 * accuracy and deaths are anchored near the bottom.
 */
package de.fenverio.ct.menu.statistics;

import de.fenverio.ct.config.Scores;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ctdemo.R;

import java.util.Locale;

public class FarmerStatisticsFrame extends ViewGroup {
	public FarmerStatisticsFrame(UI ui, final Scores scores, final float hitxoffset, final float accxoffset) {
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
		y += header.height + 6;		

		y += 6;
	
		TextView weapon;
		
		weapon = new TextView(ui, 20);
		weapon.setText(R.string.gardenclaw_short);
		weapon.setPosition(0, y);
		weapon.setAlpha(0.85f);
		addView(weapon);

		TextView hits = new TextView(ui, 16);
		hits.setText(String.format(Locale.getDefault(), "%d",
				scores.getKills(WeaponType.WEAPON_GARDENCLAW)));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setAlpha(0.8f);
		hits.setShadow(true);
		addView(hits);
		
		addAccuracy(ui, accxoffset, y, scores.getAccuracy(WeaponType.WEAPON_GARDENCLAW));

		y += hits.height + 6;

		weapon = new TextView(ui, 20);
		weapon.setText(R.string.harvester);
		weapon.setPosition(0, y);
		weapon.setAlpha(0.85f);
		addView(weapon);

		hits = new TextView(ui, 16);
		hits.setText(String.format(Locale.getDefault(), "%d",
				scores.getKills(WeaponType.WEAPON_HARVESTER)));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setAlpha(0.8f);
		hits.setShadow(true);
		addView(hits);
		
		// The harvester row gets only a count; no accuracy label is added for it.
		y += hits.height + 6;

		weapon = new TextView(ui, 20);
		weapon.setText(R.string.plasmacannon);
		weapon.setPosition(0, y);
		weapon.setAlpha(0.85f);
		addView(weapon);

		hits = new TextView(ui, 16);
		hits.setText(String.format(Locale.getDefault(), "%d",
				scores.getKills(WeaponType.WEAPON_PLASMACANNON)));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setAlpha(0.8f);
		hits.setShadow(true);
		addView(hits);

		addAccuracy(ui, accxoffset, y, scores.getAccuracy(WeaponType.WEAPON_PLASMACANNON));

		y += hits.height + 6;		

		weapon = new TextView(ui, 20);
		weapon.setText(R.string.golfclub);
		weapon.setPosition(0, y);
		weapon.setAlpha(0.85f);
		addView(weapon);

		hits = new TextView(ui, 16);
		hits.setText(String.format(Locale.getDefault(), "%d",
				scores.getKills(WeaponType.WEAPON_GOLFCLUB)));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setAlpha(0.8f);
		hits.setShadow(true);
		addView(hits);

		addAccuracy(ui, accxoffset, y, scores.getAccuracy(WeaponType.WEAPON_GOLFCLUB));

		y += hits.height + 6;

		// The record text is built from a string resource with the golf distance filled in. It is
		// indented 15 and coloured yellow. It is always constructed but only added when the
		// distance exceeds 1, and y is not advanced for it.
		weapon = new TextView(ui, 16);
		weapon.setText(ui.context.getString(R.string.golf_record_score, scores.getGolfDistance()));
		weapon.setPosition(15, y);
		weapon.setColor(1, 1, 0, 1);
		weapon.setShadow(true);
		if (scores.getGolfDistance() > 1)
			addView(weapon);

		// From here, placement ignores the running y: with height 205 the total row is at 154 and
		// deaths at 185.
		y = height - 51;

		hits = new TextView(ui, 25);
		hits.setShadow(true);
		hits.setText(R.string.total);
		hits.setPosition(0, y);
		addView(hits);
		
		hits = new TextView(ui, 25);
		hits.setText(String.format(Locale.getDefault(), "%d", scores.getKillsFarmer()));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setShadow(true);
		addView(hits);

		// Overall accuracy comes from the no-argument getAccuracy rather than any one weapon. It
		// is drawn at full alpha in a larger size than the per-weapon values, 4 units below the
		// total row's y.
		TextView acc = new TextView(ui, 17);
		acc.setText(String.format(Locale.getDefault(), "%.1f %%", scores.getAccuracy() * 100.0f));
		acc.setPosition(accxoffset - acc.width * 0.5f, y + 4);
		acc.setColor(0.1f, 1.0f, 0.4f, 1.0f);
		acc.setShadow(true);
		addView(acc);

		y += 31;

		hits = new TextView(ui, 22);
		hits.setText(R.string.deaths);
		hits.setPosition(0, y);
		hits.setShadow(true);
		addView(hits);
		
		hits = new TextView(ui, 22);
		hits.setText(String.format(Locale.getDefault(), "%d", scores.getDeathsFarmer()));
		hits.setPosition(hitxoffset - hits.width * 0.5f, y);
		hits.setAlpha(0.9f);
		hits.setShadow(true);
		addView(hits);
	}

	/**
	 * Takes a fraction and shows it as a one-decimal percentage, for example 0.25 becomes "25.0
	 * %". The label is centred on the accuracy column.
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
