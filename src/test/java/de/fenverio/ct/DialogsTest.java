/*
 * Tests the statistics, about and buy dialogs by tapping views by id and reading the windows that
 * open. MenuTest adds menu helpers on top of GameTest. opened waits until a window of the asked
 * class is the deepest one and nothing in the window chain is still animating. tapId looks ids up
 * in that deepest window. openTile waits for the main menu to give way. The tests check intents
 * through Robolectric's record of started activities and read dialog text through a recursive walk
 * of the view tree.
 */
package de.fenverio.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.games.DemoGame;
import de.fenverio.ct.games.career.CareerSubMenu;
import de.fenverio.ct.menu.AboutDialog;
import de.fenverio.ct.menu.BuyMeDialog;
import de.fenverio.ct.menu.MainMenu;
import de.fenverio.ct.menu.statistics.ChickenStatisticsFrame;
import de.fenverio.ct.menu.statistics.FarmerStatisticsFrame;
import de.fenverio.ct.menu.statistics.StatisticDialog;
import de.fenverio.ct.ui.TextView;
import de.fenverio.ct.ui.ToggleButton;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.View;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.Window;
import de.fenverio.ct.ui.animation.WiggleAnimation;
import de.fenverio.ctdemo.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Finds, taps and waits for the windows of the menus. */
abstract class MenuTest extends GameTest {
    /** Waits for a window of this class in front, then for its fade-in. */
    protected <T extends Window> T opened(Class<T> type) {
        // Checking the type alone is not enough, because a window can be in front while still
        // fading in or being removed.
        waitFor(() -> type.isInstance(top()) && settled());
        return type.cast(top());
    }

    /** No window in the chain is fading in or out. */
    protected boolean settled() {
        // This walks the same chain that top() follows, and any window that is removing or
        // animating makes the result false.
        for (Window w = ui.getSubWindow(); w != null; w = w.getSubWindow())
            if (w.isRemoving() || w.getAnimation() != null) return false;
        return true;
    }

    protected Intent nextIntent() {
        // Robolectric removes the intent it returns, so successive calls see the started
        // activities in order.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    protected void tapId(int id) {
        // Unlike find, this searches the deepest window, which is the dialog when one is open.
        tap(top().findViewById(id));
    }

    /** Taps a tile of the main menu and waits for its sub-menu. */
    protected void openTile(int id) {
        tapId(id);
        // A new front window alone is not enough, so its fade-in must also finish.
        waitFor(() -> !(top() instanceof MainMenu) && settled());
    }

    /** Taps the front window's X (its id 0 is shared with unnamed views). */
    protected void tapClose() {
        tap(MainMenuTest.closeButton(top()));
    }
}

public class DialogsTest extends MenuTest {
    /**
     * The search is depth-first in child order, each child being tested before its subtree. The
     * group itself is never tested, and the result is null when nothing matches.
     */
    static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (View v : group.children) {
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) {
                T found = child((ViewGroup) v, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Texts are collected depth-first, hidden views included.
     */
    static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (View v : group.children) {
            if (v instanceof TextView) out.add(((TextView) v).getText());
            if (v instanceof ViewGroup) out.addAll(texts((ViewGroup) v));
        }
        return out;
    }

    @Test
    public void statisticsShowTheKeptTotalsOnTheFarmerAndChickenPages() {
        // Seven gardenclaw hits are counted, with true marking each one as a hit.
        for (int i = 0; i < 7; i++) Config.scores.hit(WeaponType.WEAPON_GARDENCLAW, true);
        Config.scores.flightDuration = 3725;
        // Saving and then loading makes the dialog read the stored totals rather than values that
        // exist only in memory.
        Config.save(controller.get());
        Config.load(controller.get());

        tapId(201);
        StatisticDialog d = opened(StatisticDialog.class);
        ToggleButton farmer = d.findViewById(1), chicken = d.findViewById(2);
        assertTrue(farmer.isChecked());
        List<String> farmerPage = texts(child(d, FarmerStatisticsFrame.class));
        // The number is expected in the text that follows the "total" label.
        assertEquals("7", farmerPage.get(farmerPage.indexOf(controller.get().getString(R.string.total)) + 1));

        tap(chicken);
        // The chicken toggle checks asynchronously, so the test waits for it.
        waitFor(chicken::isChecked);
        assertTrue(!farmer.isChecked());
        // The expected "1:02" fits 3725 seconds shown as h:mm, since 3725 = 3600 + 125 and 125 s
        // is 2 whole minutes.
        assertTrue(texts(child(d, ChickenStatisticsFrame.class)).contains("1:02"));
    }

    @Test
    public void subMenuTitleButtonsOpenTheStatisticsOnTheirOwnPage() {
        openTile(2);
        tapId(100);
        StatisticDialog d = opened(StatisticDialog.class);
        assertTrue(((ToggleButton) d.findViewById(1)).isChecked());
        // The first back press closes the dialog and the second closes the sub-menu.
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> top() instanceof MainMenu);

        openTile(6);
        tapId(100);
        d = opened(StatisticDialog.class);
        // The chicken tile's title button opens on toggle 2, with toggle 1 left unchecked.
        assertTrue(((ToggleButton) d.findViewById(2)).isChecked());
        assertTrue(!((ToggleButton) d.findViewById(1)).isChecked());
    }

    @Test
    public void aboutButtonsStartTheirIntents() {
        tapId(203);
        opened(AboutDialog.class);
        tapId(1);
        // Each tap in the about dialog starts one intent, which is read right after it.
        Intent mail = nextIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tapId(2);
        assertEquals(Uri.parse("fb://page/FACEBOOK_PAGE_ID"), nextIntent().getData());
        tapId(3);
        // Ids 3 and 4 open store pages whose "id" query parameters name different packages.
        assertEquals("com.example.gamedemo", nextIntent().getData().getQueryParameter("id"));
        tapId(4);
        assertEquals("com.example.game", nextIntent().getData().getQueryParameter("id"));
    }

    @Test
    public void buyDialogBuysClosesAndWiggles() {
        openTile(2);
        // This path leads to a locked career entry, and id 3 is its lock.
        tapId(4);
        opened(CareerSubMenu.class);
        tapId(3);
        BuyMeDialog buy = opened(BuyMeDialog.class);
        // The dialog is centred horizontally in the UI.
        assertEquals((UI.width - buy.width) * 0.5f, buy.x, 0.01f);

        // A press at (2, 2), outside the dialog, starts a wiggle and does not close it.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        assertTrue(buy.getAnimation() instanceof WiggleAnimation);
        touch(MotionEvent.ACTION_UP, 2, 2);
        opened(BuyMeDialog.class);
        // Id 2 starts the store intent, and the same dialog stays in front.
        tapId(2);
        assertEquals("com.example.game", nextIntent().getData().getQueryParameter("id"));
        assertTrue(top() == buy);

        tapId(1);
        opened(CareerSubMenu.class);
        tapId(3);
        opened(BuyMeDialog.class);
        // The X closes the buy dialog the same way the "no" button does.
        tapClose();
        opened(CareerSubMenu.class);
        assertTrue(instance.getGame() instanceof DemoGame);
    }
}
