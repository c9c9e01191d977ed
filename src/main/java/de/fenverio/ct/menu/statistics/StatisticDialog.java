/*
 * Shows the farmer and chicken statistics as two pages of one snapping ListView inside a window,
 * with two toggle tabs above it. Both pages are built once from the same Scores, with shared
 * column offsets. Scrolling the list reports a position that decides which tab is checked, and
 * pressing a tab scrolls the list to its page. The list layout must be computed before its maximum
 * is read for the initial page.
 */
package de.fenverio.ct.menu.statistics;

import de.fenverio.ct.config.Scores;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ListView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import de.fenverio.ctdemo.R;

public class StatisticDialog extends Window implements ListView.OnScrollListener, Button.OnButtonPressedListener {
	private final ListView list;
	private final ToggleButton farmerButton;
	private final ToggleButton chickenButton;
	private final ViewGroup farmer, chicken;
	private final float contentWidth;
	private final float contentHeight;
	
	public StatisticDialog(UI ui, final Scores scores, boolean chickenFirst) {
		super(ui, 420, 255);
		addCloseButton();
		setBackgroundColor(0.6f, 0.6f, 0.65f);
		
		float border = 5;
		float contentY = 8.5f;
		// The content area is inset 5 on each side and 8.5 from the top; with the 420 x 255 window
		// this gives 410 x 241.5.
		this.contentWidth = this.width - border - border;
		this.contentHeight = this.height - contentY - border;		
		
		farmerButton = new ToggleButton(ui, 1);
		farmerButton.setOnButtonClickListener(this);
		farmerButton.setSize(115, 33);
		farmerButton.setText(R.string.farmer);
		// Tabs sit symmetrically around the centre with a 10-unit gap and 15 units above the
		// window's top: farmer at x 90, chicken at x 215.
		farmerButton.setPosition(width * 0.5f - 5 - farmerButton.width, -15);
		farmerButton.setColor(0.9f, 0.9f, 1.0f, 0.6f, 0.6f, 0.65f);
		addView(farmerButton);

		chickenButton = new ToggleButton(ui, 2);
		chickenButton.setOnButtonClickListener(this);
		chickenButton.setSize(115, 33);
		chickenButton.setText(R.string.chook);
		chickenButton.setColor(0.9f, 0.9f, 1.0f, 0.6f, 0.6f, 0.65f);
		chickenButton.setPosition(width * 0.5f + 5, -15);
		addView(chickenButton);

		list = new ListView(10, 1);
		list.setPosition(border, contentY);
		list.setSize(this.contentWidth, contentHeight);
		list.setClipping(true);
		list.setSnap(true);
		list.setOnScrollListener(this);
		addView(list);

		// Column centres are shared so both pages line up when switching between them.
		float hitxoffset = 205;
		float accxoffset = 315;

		farmer = new FarmerStatisticsFrame(ui, scores, hitxoffset, accxoffset);
		addFrame(farmer);
		chicken = new ChickenStatisticsFrame(ui, scores, hitxoffset, accxoffset, true);
		addFrame(chicken);
		
		// need this for list.max to be valid
		list.updateLayout();
		updateTitles(0);
		
		// Farmer is page 0 and chicken is the last page, so starting on chicken means jumping to
		// getMax.
		list.setPosition(chickenFirst ? list.getMax() : 0, false);
	}
	
	/**
	 * Each frame is wrapped in a container the size of the whole content area, so each list item
	 * is exactly one page. The frame is inset 10 on each side and 15 from the top, giving 390 x
	 * 226.5.
	 */
	private void addFrame(ViewGroup frame) {
		ViewGroup container = new ViewGroup();
		container.setSize(contentWidth, contentHeight);
		
		float innerborder = 10;
		frame.setPosition(innerborder, 15);
		frame.setSize(contentWidth - innerborder - innerborder, contentHeight - 15);
		container.addView(frame);
		list.addView(container);
	}

	/**
	 * position is a 0 to 1 fraction of the scroll range; exactly 0.5 leaves neither tab checked.
	 */
	private void updateTitles(float position) {
		chickenButton.setChecked(position > 0.5f);
		farmerButton.setChecked(position < 0.5f);
	}
	
	@Override
	public void onListScrolled(ListView list, float position, float max) {
		// Normalises by max; if max were 0 the float division yields NaN or infinity instead of
		// throwing.
		updateTitles(position / max);
	}

	@Override
	public void onButtonPressed(Button button) {
		// Ids 1 and 2 are the ones given to the farmer and chicken toggle buttons; id 3 opens the
		// leaderboards.
		switch(button.getId()) {
		case 1:
			list.setPosition(0, true); break;
		case 2:
			list.setPosition(list.getMax(), true); break;
		case 3:
			ui.instance.googleGames.startLeaderboardsIntent();
			break;
		}
	}
}
