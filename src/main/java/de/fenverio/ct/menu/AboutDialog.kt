package de.fenverio.ct.menu

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import de.fenverio.ct.ui.Button
import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.Window
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ctdemo.R

/**
 * Show some about information, as well as author's email address and 3 buttons:
 *
 * Like me: open the Facebook page of the game
 * Rate me: open the Google Play store entry for this game
 * Buy me: open the Google Play store entry for the full version of the game
 */
class AboutDialog(ui: UI) : Window(ui, WIDTH, 250f), Button.OnButtonPressedListener {

    /**
     * Tries the fb: app link first. Any exception, not only a missing handler, falls through to
     * the web address. If that address also has no handler, the tap does nothing.
     */
    private fun startFacebookActivity() {
        val context = ui.context
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return
        } catch (e: Exception) {
            // fall back to the web page
        }
        val uri = "https://www.facebook.com/example.page"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // nothing can handle the link
        }
    }

    /**
     * Sends an ACTION_SEND intent addressed to the shown contact address with a fixed subject. If
     * no app can handle it, the stack trace is printed and nothing else happens.
     */
    private fun onEmailClicked() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@developer.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Chicken Tournament for Android")
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ui.context.startActivity(emailIntent)
        } catch (e: android.content.ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches on the ids the buttons were built with; any other id is ignored. Only the buy
     * branch logs an analytics event, and it does so after the launch attempt, so the event is
     * recorded even when no app could open the link.
     */
    override fun onButtonPressed(button: Button) {
        when (button.id) {
            BUTTON_LIKEME -> startFacebookActivity()
            BUTTON_MARKET -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.gamedemo"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    ui.context.startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            BUTTON_BUY -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    ui.context.startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    e.printStackTrace()
                }
                ui.analytics.logEvent("buy_full_version_clicked", null)
            }
        }
    }

    companion object {
        /**
         * BUTTONS counts the bottom row and feeds WIDTH, so it has to match the number of buttons
         * init adds.
         */
        private const val BUTTONS = 3
        /**
         * Id 1 is taken by the address text view, so button ids start at 2.
         */
        private const val BUTTON_LIKEME = 2
        private const val BUTTON_MARKET = 3
        private const val BUTTON_BUY = 4

        private const val BUTTONWIDTH = 135f
        private const val BORDERSPACE = 15f
        private const val MINSPACE = 8f
        /**
         * Two borders, three buttons and two gaps: 15 + 3*135 + 2*8 + 15 = 451.
         */
        private const val WIDTH = BORDERSPACE + BUTTONS * BUTTONWIDTH + MINSPACE * (BUTTONS - 1) + BORDERSPACE
    }

    init {
        addCloseButton()

        val title = setTitle(R.string.about_chickentournament)
        val r = 0.6f
        setBackgroundColor(r, r, 0.65f)

        // y tracks the next free vertical position; each view advances it by its own height plus
        // some spacing.
        var y = title.y + title.height + 8

        val version = TextView(ui, 19f)
        version.setText(ui.context.getString(R.string.version, "0.5.5"))
        version.setPosition((width - version.width) / 2, y)
        version.alpha = 0.8f
        addView(version)
        y += version.height + 16

        val text = TextView(ui, 19f)
        text.setAlignment(TextObject.Alignment.ALIGN_CENTER)
        text.setText(R.string.copyright)
        text.setPosition((width - text.width) / 2, y)
        text.setShadow(false)
        text.alpha = 0.8f
        addView(text)
        y += text.height + 8

        val address = TextView(ui, 20f)
        address.id = 1
        address.setAlignment(TextObject.Alignment.ALIGN_CENTER)
        address.setText("contact@developer.example")
        address.setPosition((width - address.width) / 2, y)
        address.setShadow(true)
        address.setColor(0.4f, 0.75f, 1f, 1f)
        addView(address)
        address.setOnClickListener { onEmailClicked() }

        // The button row is anchored to the bottom, whatever height the text above reached: with
        // the window height of 250, the 50-high buttons start at y = 250 - 15 - 50 = 185.
        y = height - BORDERSPACE - 50f

        var index = 0

        val likeme = Button(ui, BUTTON_LIKEME)
        likeme.setText(R.string.like_me)
        likeme.setSize(BUTTONWIDTH, 50f)
        likeme.setColor(0.45f, 0.65f, 1f)
        // x = BORDERSPACE + index * (BUTTONWIDTH + MINSPACE), giving 15, 158 and 301; the last
        // button ends at 436, leaving a border of 15 within the width of 451.
        likeme.setPosition(BORDERSPACE + index * BUTTONWIDTH + index * MINSPACE, y)
        likeme.setOnButtonClickListener(this)
        addView(likeme)
        index++

        val ratemarket = Button(ui, BUTTON_MARKET)
        ratemarket.setText(R.string.rate_me)
        ratemarket.setSize(BUTTONWIDTH, 50f)
        ratemarket.setColor(0.9f, 0.9f, 0.9f)
        ratemarket.setPosition(BORDERSPACE + index * BUTTONWIDTH + index * MINSPACE, y)
        ratemarket.setOnButtonClickListener(this)
        addView(ratemarket)
        index++

        val buy = Button(ui, BUTTON_BUY)
        buy.setText(R.string.buy_me)
        buy.setSize(BUTTONWIDTH, 50f)
        buy.setColor(1f, 0.85f, 0.6f)
        buy.setPosition(BORDERSPACE + index * BUTTONWIDTH + index * MINSPACE, y)
        buy.setOnButtonClickListener(this)
        addView(buy)
    }
}
