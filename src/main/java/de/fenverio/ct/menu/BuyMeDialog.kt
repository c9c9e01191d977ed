/*
 * Shows a fixed-size prompt to buy the full version. init lays out a title, centred text, a "no"
 * and a "yes" button side by side, and then a close button. Showing the window plays an alert
 * sound, and a touch outside sets a wiggle animation on it. Button 1 closes the window and plays a
 * quiet sound; button 2 opens the full version's store page and logs an analytics event.
 */
package de.fenverio.ct.menu

import android.content.Intent
import android.net.Uri
import de.fenverio.ct.ui.Button
import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.Window
import de.fenverio.ct.ui.animation.WiggleAnimation
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ctdemo.R

class BuyMeDialog(ui: UI) : Window(ui, 460f, 215f), Button.OnButtonPressedListener {
    override fun onShow() {
        ui.playSound(ui.SOUND_MENU_ALERT, 1f)
    }

    override fun onButtonPressed(button: Button) {
        when (button.id) {
            1 -> {
                close()
                ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f)
            }
            2 -> {
                val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ui.context.startActivity(intent)
                ui.analytics.logEvent("buy_full_version_clicked", null)
            }
        }
    }

    override fun onTouchOutside() {
        setAnimation(WiggleAnimation(true))
    }

    init {
        setBackgroundColor(0.9f, 0.8f, 0.35f)
        val title = setTitle(R.string.why_am_i_seeing_this)
        var y = title.y + title.height + 10

        val content = TextView(ui, 21f)
        content.setAlignment(TextObject.Alignment.ALIGN_CENTER)
        content.setText(R.string.buy_text)
        content.setPosition((width - content.width) * 0.5f, y)
        addView(content)

        y += content.height + 20

        val buttonNo = Button(ui, 1)
        buttonNo.setText(R.string.buy_button_no)
        buttonNo.setSize(210f, 40f)
        buttonNo.setEnabled(false)
        buttonNo.setPosition(15f, y)
        buttonNo.setOnButtonClickListener(this)
        addView(buttonNo)

        val buttonYes = Button(ui, 2)
        buttonYes.setText(R.string.buy_button_yes)
        buttonYes.setSize(210f, 40f)
        // Both buttons are 210 wide and sit at x 15 and 235. This leaves 15 at each edge of the
        // 460-wide window and a 10 gap between them.
        buttonYes.setPosition(235f, y)
        buttonYes.setOnButtonClickListener(this)
        addView(buttonYes)

        addCloseButton()
    }
}
