/*
 * Runs a third-party login inside a web view and returns the outcome to the activity that started
 * it for a result. onCreate builds a web view with a centred spinner, reads the config passed by
 * start, and loads the config URL after UrlUtils.buildUrl processes it. LoginWebViewClient checks
 * every page start; when a URL matches the config callback prefix or carries oauth_verifier or
 * access_token, its query string goes to BdGameApi.loginWithThirdParty, and the reply is packed
 * into the result intent before the activity finishes. The spinner is shared state, shown on page
 * start and hidden on page finish or when the login call replies.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.bdgame.sdk.core.BdGameApi;
import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.bdgame.sdk.core.LoginInfo;
import com.baidu.bdgame.sdk.core.ThirdPartyConfig;
import com.baidu.bdgame.sdk.core.ToastUtil;
import com.baidu.bdgame.sdk.core.UrlBuilder;
import com.baidu.bdgame.sdk.core.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class ThirdPartyLoginActivity extends BaseActivity {

    /**
     * Keys under which the result intent carries the login result code and, when present, the
     * LoginInfo.
     */
    public static final String RESULT_DATA_EXTRA = "set_result_intent_key_result_data";
    public static final String RESULT_CODE_EXTRA = "set_result_intent_key_result_code";

    private ThirdPartyConfig config;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * The config travels as a parcelable extra, so ThirdPartyConfig must be Parcelable.
     */
    public static final void start(Activity activity, int requestCode, ThirdPartyConfig config) {
        Intent intent = new Intent(activity, ThirdPartyLoginActivity.class);
        // This key must match the one readConfig reads back.
        intent.putExtra("ThirdPlatformConfig", config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: createContentView assigns webView and progressBar, readConfig sets
        // config, and setupWebView needs all three, so it runs last.
        View view = createContentView();
        setContentView(view);
        readConfig();
        setupWebView();
    }

    private View createContentView() {
        RelativeLayout rootView = new RelativeLayout(this);
        webView = new WebView(this);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        // Hidden until the first page starts; showProgress and hideProgress toggle it from then
        // on.
        progressBar.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootView.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the web view so the spinner is drawn on top of it, centred by the rule
        // above.
        rootView.addView(progressBar, layoutParams);

        return rootView;
    }

    private void readConfig() {
        // A missing config leaves the page blank, since setupWebView loads nothing then.
        if (getIntent() != null) {
            config = getIntent().getParcelableExtra("ThirdPlatformConfig");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to UrlBuilder instead of being handled inside the web view.
                UrlBuilder.startDownload(ThirdPartyLoginActivity.this, url);
            }
        });
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        // The client is set before loadUrl so the very first page start is already checked for the
        // callback.
        webView.setWebViewClient(new LoginWebViewClient());
        webView.requestFocus();
        if (config != null && !TextUtils.isEmpty(config.getUrl())) {
            webView.loadUrl(UrlUtils.buildUrl(this, config.getUrl()));
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);

    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * An inner class rather than a static one, so it can reach config, webView and the progress
     * helpers of the activity.
     */
    class LoginWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
            // Redirects are caught at page start so the callback URL carrying the token is
            // intercepted before its page renders.
            handleRedirect(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
            super.onPageFinished(view, url);
        }

        /**
         * Returns true when the URL was taken as the login callback and false otherwise;
         * onPageStarted ignores the value.
         */
        private boolean handleRedirect(String s) {
            // && binds tighter than ||, so a URL with oauth_verifier or access_token is handled
            // even when config is null, and config.getType() below then throws.
            if (config != null && s.startsWith(config.getCallback()) || s.indexOf("oauth_verifier") >= 0 || s.indexOf("access_token") >= 0) {
                // Blanks the page so the callback target is not shown while the token is
                // exchanged.
                webView.loadUrl("about:blank");
                showProgress();
                try {
                    // getQuery yields the part after the question mark, so for a callback whose
                    // query is oauth_verifier=v, the string oauth_verifier=v is what goes to the
                    // login call.
                    String query = new URL(s).getQuery();
                    // A URL with no query passes an empty string rather than null.
                    if (TextUtils.isEmpty(query)) {
                        query = "";
                    }
                    BdGameApi.loginWithThirdParty(ThirdPartyLoginActivity.this, config.getType(), query,
                            new Callback2<Object>() {

                                @Override
                                public void onResult(int resultCode, String resultDesc, Object userData) {
                                    hideProgress();
                                    // Codes 0, 37100, 37101 and 37103 show no toast; every code is
                                    // still returned to the caller.
                                    if (resultCode != 0 && resultCode != 37103
                                            && resultCode != 37100 && resultCode != 37101) {
                                        ToastUtil.show(ThirdPartyLoginActivity.this, resultDesc);
                                    }
                                    // A fresh intent is built for each reply and carries the raw
                                    // result code.
                                    Intent i = new Intent();
                                    i.putExtra(RESULT_CODE_EXTRA, resultCode);
                                    if (userData instanceof LoginInfo) {
                                        i.putExtra(RESULT_DATA_EXTRA, (LoginInfo) userData);
                                    }
                                    // RESULT_OK is always set; the real outcome is in
                                    // RESULT_CODE_EXTRA, with login info only when the user data
                                    // is a LoginInfo.
                                    setResult(Activity.RESULT_OK, i);
                                    finish();
                                }
                            });
                } catch (MalformedURLException e) {
                    // On a malformed URL only the spinner is hidden; no result is set, so the
                    // activity stays open on the blank page.
                    e.printStackTrace();
                    hideProgress();
                }

                // True is returned once the URL matched, whether or not the login call was made.
                return true;
            }

            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default WebViewClient behaviour, so links load inside this web view
            // and pass through onPageStarted.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
