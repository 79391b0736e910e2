/*
 * Opens the address passed in the "url" extra in a WebView with JavaScript turned on and keeps any
 * followed link inside that view. A progress dialog that cannot be cancelled stays up until a page
 * finishes loading. The back button first steps back through the WebView's history and leaves the
 * screen only when there is nothing left to go back to.
 */
package ru.taldatia.creditmaster2;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ru.taldatia.creditmaster2.Module.ProgressDialogAds;

public class WebActivity extends AppCompatActivity {

    WebView webView;
    String URL;
    ProgressDialogAds progressDialogAds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // getStringExtra returns null when the starting intent has no "url" extra.
        URL=getIntent().getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(URL);
        // MyWebViewClient loads each requested address itself and returns true, so links open in
        // this view and not in a browser.
        webView.setWebViewClient(new MyWebViewClient());

        progressDialogAds=new ProgressDialogAds(WebActivity.this);
        progressDialogAds.setTitle("Загружаю страницу");
        // Because the dialog cannot be cancelled, only onPageFinished closes it.
        progressDialogAds.setCancelable(false);
        progressDialogAds.setMessage("Диалог закроется после загрузки странице");
        progressDialogAds.show();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in this view before it closes the screen.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request's Uri is turned into a string and loaded into the same view.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        // Для старых устройств
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs after every page finishes loading, including pages reached through links,
            // and not only after the first one.
            progressDialogAds.dismiss();
        }
    }
}
