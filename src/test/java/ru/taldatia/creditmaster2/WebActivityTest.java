/*
 * Checks that WebActivity loads its "url" extra behind a loading dialog, hides the dialog when the
 * page finishes, keeps followed links inside the WebView, and uses back to step through history
 * before finishing. Robolectric's WebView loads nothing, so the test calls the client callbacks
 * and pushes history entries itself.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensUrlBehindProgressAndStepsBackThroughHistory() {
        String url = "https://zaimcity.example/promo", link = "https://zaimcity.example/terms";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        // The load starts during setup, before any callback runs.
        assertEquals(url, page.getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(Screen.texts(progress.getWindow().getDecorView()).contains("Загружаю страницу"));

        // The WebView's part: the page finishes, then the user follows a link on it.
        page.pushEntryToHistory(url);
        // Finishing the page dismisses the loading dialog.
        page.getWebViewClient().onPageFinished(webView, url);
        assertFalse(progress.isShowing());
        // A followed link is loaded in the same WebView rather than handed elsewhere.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, link);
        assertEquals(link, page.getLastLoadedUrl());
        // With two entries pushed, the WebView can go back once.
        page.pushEntryToHistory(link);

        // The first back calls goBack and the activity stays open.
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // After that step there is no earlier entry, so the second back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
