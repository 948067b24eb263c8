/*
 * Checks that WebViewActivity shows the page the intent asks for. It runs on the plain Robolectric
 * runner with only the application context. open() builds each activity and runs it through its
 * lifecycle up to resumed. The int extra INTENT_EXTRA_WEB_VIEW_TYPE selects a title and an HTML
 * string resource, which the activity loads into a WebView. An intent without that extra finishes
 * the activity.
 */
package dralalio.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import dralalio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start, resume and visible, so the title and
     * content are in place once it returns.
     */
    private ActivityController<WebViewActivity> open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    @Test
    public void eachPageTypeShowsItsTitleAndText() {
        // type, title, HTML text: the pages settings and the first-start terms open
        int[][] pages = {
                {WebViewActivity.TYPE_PRIVACY_POLICY, R.string.terms_privacy_policy, R.string.privacy_policy_text},
                {WebViewActivity.TYPE_TERMS_OF_SERVICE, R.string.terms_terms_of_service, R.string.terms_of_service_text},
                {WebViewActivity.TYPE_FAQ, R.string.pref_faq, R.string.faq_text},
                {WebViewActivity.TYPE_TIPS, R.string.pref_tips, R.string.tips_text},
                {WebViewActivity.TYPE_LICENSES, R.string.pref_licenses, R.string.licenses_text},
        };
        // One activity is built per row, and each is destroyed at the end of its pass before the
        // next row is opened.
        for (int[] page : pages) {
            Intent intent = new Intent(context, WebViewActivity.class)
                    .putExtra(WebViewActivity.INTENT_EXTRA_WEB_VIEW_TYPE, page[0]);
            ActivityController<WebViewActivity> controller = open(intent);
            WebViewActivity activity = controller.get();

            assertEquals(context.getString(page[1]), activity.getTitle().toString());
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The WebView is expected to be the direct, first child of the content frame, that is,
            // set itself as the content view.
            WebView webView = (WebView) content.getChildAt(0);
            // The shadow records the last loadData call. Its data must equal the raw string
            // resource, so the text reaches the WebView unchanged.
            assertEquals(context.getString(page[2]), shadowOf(webView).getLastLoadData().data);
            assertEquals("text/html", shadowOf(webView).getLastLoadData().mimeType);
            controller.destroy();
        }
    }

    @Test
    public void aMissingTypeClosesThePage() {
        // No type extra at all.
        ActivityController<WebViewActivity> controller = open(new Intent(context, WebViewActivity.class));
        assertTrue(controller.get().isFinishing());
    }
}
