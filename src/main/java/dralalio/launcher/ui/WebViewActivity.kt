/*
 * Shows one of five fixed HTML texts, taken from string resources, in a WebView, chosen by an
 * integer extra in the launching intent. onCreate maps the extra to a title and body resource
 * pair, sets the title, then builds and shows the WebView. An unknown type, or any exception while
 * building the view, is reported through ErrorReporter and closes the activity. The action bar's
 * up arrow acts like the back button.
 */
package dralalio.launcher.ui

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import dralalio.launcher.R
import dralalio.launcher.util.SwitchCaseException
import unnamed.ErrorReporter

class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        @StringRes
        val titleRes: Int
        @StringRes
        val textRes: Int

        // -1 is returned when the extra is missing; it matches no TYPE_ constant, so it falls into
        // the else branch.
        val webViewType = intent.getIntExtra(INTENT_EXTRA_WEB_VIEW_TYPE, -1)
        // Every branch that continues assigns both vals exactly once, which lets them stay
        // uninitialized val declarations.
        when (webViewType) {
            TYPE_PRIVACY_POLICY -> {
                titleRes = R.string.terms_privacy_policy
                textRes = R.string.privacy_policy_text
            }
            TYPE_TERMS_OF_SERVICE -> {
                titleRes = R.string.terms_terms_of_service
                textRes = R.string.terms_of_service_text
            }
            TYPE_FAQ -> {
                titleRes = R.string.pref_faq
                textRes = R.string.faq_text
            }
            TYPE_TIPS -> {
                titleRes = R.string.pref_tips
                textRes = R.string.tips_text
            }
            TYPE_LICENSES -> {
                titleRes = R.string.pref_licenses
                textRes = R.string.licenses_text
            }
            else -> {
                ErrorReporter.logException(SwitchCaseException(webViewType))
                finish()
                // finish() does not end onCreate, so this return is what keeps the code below from
                // reading the unassigned resource ids.
                return
            }
        }

        title = getString(titleRes)

        // Creating the WebView can throw, for example when the system WebView cannot load, so the
        // whole setup sits inside this catch.
        try {
            val webView = WebView(this)
            webView.loadData(getString(textRes), "text/html", null)
            setContentView(webView)
        } catch (e: Exception) {
            ErrorReporter.showUnknownError(this)
            ErrorReporter.logException(e)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        // Home still falls through to the superclass result, so the selection is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val INTENT_EXTRA_WEB_VIEW_TYPE = "dralalio.launcher.INTENT_EXTRA_WEB_VIEW_TYPE"

        const val TYPE_PRIVACY_POLICY = 1
        const val TYPE_TERMS_OF_SERVICE = 2
        const val TYPE_FAQ = 3
        const val TYPE_TIPS = 4
        const val TYPE_LICENSES = 5
    }
}
