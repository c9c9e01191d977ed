package de.fenverio.ct.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of tab buttons on the left, buttonWidth wide, and right of it, gap apart, the content
 * of the selected tab. Exactly one tab is selected; the first added tab starts selected.
 */
public class TabViewGroup extends ViewGroup {
	public interface OnTabChangeListener {
		void onTabSelected(TabViewGroup group, Tab tab, int index);
	}

	public static class Tab {
		public final String title;
		final ToggleButton button;
		final View content;

		Tab(String title, ToggleButton button, View content) {
			this.title = title;
			this.button = button;
			this.content = content;
		}
	}

	private static final float buttonHeight = 41;

	private final UI ui;
	private final float buttonWidth, gap;
	private final OnTabChangeListener listener;
	private final List<Tab> tabs = new ArrayList<>();
	private int selected = -1;

	public TabViewGroup(UI ui, float buttonWidth, float gap, OnTabChangeListener listener) {
		this.ui = ui;
		this.buttonWidth = buttonWidth;
		this.gap = gap;
		this.listener = listener;
	}

	public float getButtonWidth() {
		return buttonWidth;
	}

	public float getContentWidth() {
		return width - buttonWidth - gap;
	}

	public float getContentHeight() {
		return height;
	}

	/**
	 * Adds a tab with a new button under the previous ones, labelled with the title and showing
	 * the icon if one is given.
	 */
	public Tab addTab(int titleResId, ImageView icon, View content) {
		String title = ui.context.getString(titleResId);
		ToggleButton button = new ToggleButton(ui, 20f);
		button.setText(title);
		button.setSize(buttonWidth, buttonHeight);
		button.setPosition(0, tabs.size() * (buttonHeight + gap));
		if (icon != null)
			button.setImage(icon);
		return addTab(button, content, title);
	}

	/**
	 * Adds a tab for a button the caller has made; the caller sizes and places that button.
	 */
	public Tab addTab(ToggleButton button, View content, String title) {
		final Tab tab = new Tab(title, button, content);
		button.setOnButtonClickListener(b -> select(tabs.indexOf(tab), true));
		content.setPosition(buttonWidth + gap, 0);
		addView(button);
		addView(content);
		tabs.add(tab);

		button.setChecked(false);
		content.setVisible(false);
		// The first tab is selected without notifying the listener.
		if (selected < 0)
			select(0, false);
		return tab;
	}

	private void select(int index, boolean notify) {
		if (index == selected) return;
		selected = index;
		for (int i = 0; i < tabs.size(); i++) {
			Tab tab = tabs.get(i);
			tab.button.setChecked(i == index);
			tab.content.setVisible(i == index);
		}
		if (notify && listener != null)
			listener.onTabSelected(this, tabs.get(index), index);
	}
}
