/*
 * Shows a real-name verification page in a WebView sized to the screen, and decides what happens
 * when the user closes it, presses back, or the page reports a result. onCreate reads the
 * verification flags from PreferenceStore and builds an encrypted, URL-encoded key from device and
 * account data with buildEncodedParams. It then loads the verification page with that key and
 * registers JSBridge so page script can show toasts and report the outcome. A successful result is
 * saved to PreferenceStore and finishes the activity. Closing or pressing back instead picks an
 * action from the forceVerify, loginVerify and singleVerify flags read at creation, while a global
 * layout listener keeps the web view, error panel and loading text the same height.
 */
package com.bridetra.platform.single.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.ads.GameInitManager;
import com.bridetra.platform.single.bdpass.PassportManager;
import com.bridetra.platform.single.core.ContextHolder;
import com.bridetra.platform.single.core.SdkInitManager;
import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.network.LoginSession;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.DensityUtil;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.DialogFactory;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ScreenSize;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.ClickThrottle;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DKVerifyActivity extends DKBaseActivity implements View.OnClickListener {
    /**
     * Verification flags copied from PreferenceStore in onCreate. They stay 0 until then, and
     * onClick and onBackPressed compare them against 1 and 2, so with the default 0 values no
     * branch matches.
     */
    private int needVerify = 0;
    private int forceVerify = 0;
    private int loginVerify = 0;
    private int singleVerify = 0;
    /**
     * Boxed flag read from the "isSingle" preference in onCreate and tested only by onClick, where
     * it is unboxed in the second branch.
     */
    private Boolean isSingle;
    private ImageView closeButton;
    WebView webView;
    LinearLayout netErrorLayout;
    private LinearLayout titleLayout;
    TextView loadingText;

    private String lastUrl;
    private Logger logger = Logger.getLogger(DKVerifyActivity.class
            .getSimpleName());
    protected ViewGroup rootView;

    private Intent launchIntent;
    private String verifyKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "1" from getScreenOrientation means landscape. The landscape layout takes four fifths of
        // the screen width and the portrait one nine tenths; on a 1080-pixel-wide screen that is
        // 864 versus 972 pixels.
        if (getScreenOrientation().equals("1")) {
            rootView = (ViewGroup) View.inflate(this,
                    ResourceUtil
                            .getLayoutId(
                                    this,
                                    "dk_view_controller_account_authenticate_h5_land"),
                    null);
            setContentView(rootView);

            LinearLayout verifyLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(DKVerifyActivity.this, "verifyLayout"));
            int width = ScreenSize.getScreenWidth(DKVerifyActivity.this);
            verifyLayout.getLayoutParams().width = width * 4 / 5;
        } else {
            rootView = (ViewGroup) View.inflate(this, ResourceUtil.getLayoutId(this, "dk_view_controller_account_authenticate_h5_port"), null);
            setContentView(rootView);

            LinearLayout verifyLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(DKVerifyActivity.this, "verifyLayout"));
            int width = ScreenSize.getScreenWidth(DKVerifyActivity.this);
            verifyLayout.getLayoutParams().width = width * 9 / 10;
            logger.debug("xxxxwidth2:" + verifyLayout.getLayoutParams().width + "");
        }

        closeButton = (ImageView) findViewById(ResourceUtil.getViewId(DKVerifyActivity.this, "imgClose"));
        closeButton.setOnClickListener(this);

        webView = (WebView) findViewById(ResourceUtil.getViewId(DKVerifyActivity.this, "webView"));

        netErrorLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(DKVerifyActivity.this, "bdp_layout_net_error"));

        titleLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(DKVerifyActivity.this, "auth_h5_title"));

        loadingText = (TextView) findViewById(ResourceUtil.getViewId(this, "bdp_web_view_loading"));

        // The flags are read once here. Later writes, such as the isNeedVerify update in onClick,
        // do not change these fields while the activity lives.
        needVerify = PreferenceStore.getInstance(this).getInteger("isNeedVerify");
        forceVerify = PreferenceStore.getInstance(this).getInteger("isForceVerify");
        loginVerify = PreferenceStore.getInstance(this).getInteger("isLoginVerify");
        singleVerify = PreferenceStore.getInstance(this).getInteger("isSingleVerify");
        isSingle = PreferenceStore.getInstance(this).getBoolean("isSingle");

        logger.info(new StringBuffer("isNeedVerify=" + needVerify).append(",isForceVerify=" + forceVerify)
                .append(",isLoginVerify=" + loginVerify).append(",isSingleVerify=" + singleVerify).append(",isSingle=" + isSingle).toString());

        // The key is built before the web view is set up. Its screen_orientation field agrees with
        // the layout chosen above because both come from getScreenOrientation.
        String encodedParams = buildEncodedParams();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        JSBridge jsBridge = new JSBridge();
        // The bridge is registered before loadUrl, so the page's script can reach the
        // @JavascriptInterface methods of JSBridge through this name as soon as it runs.
        webView.addJavascriptInterface(jsBridge, "BaiDuMobileGameJsBridge");

        // The encrypted key is passed as the only query parameter. If building or encoding failed,
        // buildEncodedParams returns an empty string and the parameter is sent empty.
        webView.loadUrl("http://verify.example/danjiservice/getUserCertificationV302?key=" + encodedParams);
        logger.debug("xxxxUrl:http://verify.example/danjiservice/getUserCertificationV302?key=" + encodedParams);

        //加载的进度条管理
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading text is hidden once progress passes 85, before the page fully
                // finishes, because onPageFinished does not hide it.
                if (newProgress > 85) {
                    if (loadingText != null) {
                        if (loadingText.getVisibility() != View.GONE) {
                            loadingText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!url.startsWith("http") || !url.startsWith("https")) {
                    return;
                }
                super.onPageStarted(view, url, favicon);
                //开始加载
                loadingText.setVisibility(View.VISIBLE);
            }

            //加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            //加载错误
            @Override
            public void onReceivedError(WebView view, final int errorCode, String description, final String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the error panel takes the place of the web view and the loading
                // text. The retry listener is replaced on every error, so retry reloads the URL
                // from the most recent failure.
                netErrorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                Button retry = (Button) netErrorLayout.findViewById(ResourceUtil
                        .getViewId(DKVerifyActivity.this, "bdp_btn_retry"));
                retry
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                netErrorLayout.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(failingUrl);
                            }
                        });
            }


            // Returning true stops this view from following the link. Links to any host other than
            // the verification host are dropped instead of being opened elsewhere, because the
            // bridge is exposed to whatever page loads here.
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 桥接口已暴露给此页面，只跟随加载页面所在主机的链接
                if (!"verify.example".equals(Uri.parse(url).getHost())) return true;
                if (url.startsWith("http") && url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }


            //检查SSL证书出错时
            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any certificate error cancels the request instead of proceeding, so the page is
                // not shown over a failed certificate check.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {

                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });

        //设置WebView触屏事件的处理类
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ((WebView) view).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Recomputed on every layout pass. Example: a 1920-pixel screen minus 44dp at
                // density 3 (132 px) gives 1788, portrait scales that to 1251 after int
                // truncation, and a 150-pixel title leaves 1101 for each of the three views below.
                int titleHeight = titleLayout.getMeasuredHeight();
                int maxPopHeight = DensityUtil.getScreenHeight(DKVerifyActivity.this) - DensityUtil.dpToPx(DKVerifyActivity.this, 44);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    maxPopHeight = (int) (maxPopHeight * 0.7);
                }

                ViewGroup.LayoutParams netErrorLayoutParams = netErrorLayout.getLayoutParams();
                netErrorLayoutParams.height = maxPopHeight - titleHeight;
                netErrorLayout.setLayoutParams(netErrorLayoutParams);

                ViewGroup.LayoutParams webViewParams = webView.getLayoutParams();
                webViewParams.height = maxPopHeight - titleHeight;
                webView.setLayoutParams(webViewParams);

                ViewGroup.LayoutParams textParams = loadingText.getLayoutParams();
                textParams.height = maxPopHeight - titleHeight;
                loadingText.setLayoutParams(textParams);
            }
        });
        //发送实名认证统计
        SdkFacade.getInstance().sendRecommendStatistics("statistics_realname_verify", "", "", 1);

    }

    @Override
    public void onClick(View v) {
        // Only the close image is handled here. The branches are tested in order and the first
        // match wins, so the exit dialog takes priority whenever all three flags are 1, and any
        // other flag combination does nothing.
        if (v.getId() == ResourceUtil.getViewId(DKVerifyActivity.this, "imgClose")) {
            if (forceVerify == 1 && loginVerify == 1 && singleVerify == 1) {
                showExitDialog();
            } else if (forceVerify == 1 && loginVerify == 1 && isSingle) {
                DKVerifyActivity.this.finish();
                PassportManager.getInstance().notifyLoginResult(this, "", 7001);
                PassportManager.getInstance().changeAccount2(this, null);
            } else if (forceVerify == 1 && loginVerify == 1) {
                // Reports result 3014 to the startup listener and finishes the startup activity
                // held by SdkInitManager, not this one.
                SdkInitManager.getInstance().getStartupStatistics().getListener().onResult(3014, null);
                SdkInitManager.getInstance().getStartupStatistics().getActivity().finish();
            } else if (forceVerify == 2 && loginVerify == 1) {
                DKVerifyActivity.this.finish();
                // finish does not end this method, so the isNeedVerify value 2 is still stored
                // after the finish call.
                PreferenceStore.getInstance(this).putInt("isNeedVerify", 2);
            } else if (forceVerify == 2 && loginVerify == 2) {
                SdkInitManager.getInstance().getStartupStatistics().getActivity().finish();
            }
        }
    }

    private void showResultDialog() {
        final Dialog dialog = DialogFactory
                .createNotAllowPayDialog(DKVerifyActivity.this);
        Button okButton = (Button) dialog.findViewById(ResourceUtil
                .getViewId(DKVerifyActivity.this, "bd_ok"));
        TextView titleTextView = (TextView) dialog.findViewById(ResourceUtil
                .getViewId(DKVerifyActivity.this, "dk_dialog_tv_main"));
        TextView commTextView = (TextView) dialog.findViewById(ResourceUtil
                .getViewId(DKVerifyActivity.this, "dk_dialog_tv_main"));
        titleTextView.setText(PreferenceStore.getInstance(this).getString("title"));
        commTextView.setText(PreferenceStore.getInstance(this).getString("comment"));

        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SdkInitManager.getInstance().getStartupStatistics().getListener().onResult(3014, null);
                DKVerifyActivity.this.finish();
            }
        });
    }

    //强制验证退出
    private void showExitDialog() {
        final Dialog dialog = DialogFactory
                .createVerifyExitDialog(DKVerifyActivity.this);
        Button ok = (Button) dialog.findViewById(ResourceUtil
                .getViewId(DKVerifyActivity.this, "dk_exit"));
        Button cancel = (Button) dialog.findViewById(ResourceUtil
                .getViewId(DKVerifyActivity.this, "dk_retry_verify"));
        TextView text = (TextView) dialog.findViewById(ResourceUtil.getViewId(DKVerifyActivity.this, "content"));

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored by ClickThrottle, so one burst of taps runs the
                // teardown once.
                if (!ClickThrottle.getInstance().isRapidClick()) {
                    LoginSession.clean();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Dismisses the GameInitManager popup if one is showing, so that it does not
                    // outlive the teardown.
                    if (GameInitManager.getInstance(SdkInitManager.getInstance().getCurrentActivity(),
                            null, false).popupView != null
                            && GameInitManager.getInstance(SdkInitManager.getInstance().getCurrentActivity(),
                            null, false).popupView.isShowing()) {
                        GameInitManager.getInstance(SdkInitManager.getInstance().getCurrentActivity(),
                                null, false).popupView.dismiss();
                    }
                    // Clears cached images, the stored oauthid and the isEnter flag, and closes
                    // the suspend window before finishing this activity.
                    ImageLoaderHolder.getInstance().clear();
                    PreferenceStore.getInstance(DKVerifyActivity.this).putString("oauthid", "");
                    PreferenceStore.getInstance(DKVerifyActivity.this).putBoolean("isEnter", false);
                    SuspendManager.getInstance().close(DKVerifyActivity.this);
                    DKVerifyActivity.this.finish();
                    // Runs on a separate thread so the 500 ms sleep does not block the main
                    // thread. It then finishes the current activity and kills the process.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                SdkInitManager.getInstance().getCurrentActivity().finish();
                                //杀进程结束该应用
                                android.os.Process.killProcess(android.os.Process.myPid());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors onClick, with two differences: the second branch tests singleVerify == 2 instead
        // of isSingle, and when forceVerify and loginVerify are both 2 back presses are ignored,
        // because that branch is empty.
        if (forceVerify == 1 && loginVerify == 1 && singleVerify == 1) {
            showExitDialog();
        } else if (forceVerify == 1 && loginVerify == 1 && singleVerify == 2) {
            this.finish();
            PassportManager.getInstance().notifyLoginResult(this, "", 7001);
            PassportManager.getInstance().changeAccount2(this, null);
        } else if (forceVerify == 1 && loginVerify == 1) {
            SdkInitManager.getInstance().getStartupStatistics().getListener().onResult(3014, null);
            SdkInitManager.getInstance().getStartupStatistics().getActivity().finish();
        } else if (forceVerify == 2 && loginVerify == 1) {
            // The preference is written before finishing, which leaves isNeedVerify at 2 for later
            // reads.
            PreferenceStore.getInstance(this).putInt("isNeedVerify", 2);
            this.finish();
        } else if (forceVerify == 2 && loginVerify == 2) {
        }
    }

    public interface ResultListener {
        void onResult(UserVerityData userVerityData);
    }

    /**
     * Object exposed to page script. Its methods run on a thread owned by the WebView, not the
     * main thread.
     */
    public class JSBridge {

        @JavascriptInterface
        public void showToast(String msg) {
            // Null or empty messages are ignored, so the page can call this without checking its
            // text.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            ToastUtil.showToast(DKVerifyActivity.this, msg);
        }

        @JavascriptInterface
        public void onRealNameAuthResult(String resultJson) {

            try {
                // Only ResultCode "0" has an effect. Invalid JSON or a missing ResultCode throws
                // JSONException, which is caught and printed, and the page stays open. Missing
                // optional keys become empty strings through optString. Title and comment are read
                // into data, but only isEnterCashier and isRealNameAuth are persisted before
                // finishing.
                JSONObject jsonObject = new JSONObject(resultJson);
                String resultCode = jsonObject.getString("ResultCode");
                if (resultCode.equals("0")) {
                    UserVerityData data = new UserVerityData();
                    data.setIsEnterCashier(jsonObject.optString("IsEnterCashier"));
                    data.setTitle(jsonObject.optString("title"));
                    data.setComment(jsonObject.optString("comment"));
                    data.setIsRealNameAuth(jsonObject.optString("IsRealNameAuth"));
                    PreferenceStore.getInstance(DKVerifyActivity.this).putString("isEnterCashier", data.getIsEnterCashier());
                    PreferenceStore.getInstance(DKVerifyActivity.this).putString("isRealNameAuth", data.getIsRealNameAuth());
                    DKVerifyActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Builds a JSON object of verification parameters, encrypts it with CipherUtil and URL-encodes
     * the ciphertext. It returns an empty string if building the JSON or encoding fails, so a
     * failure is visible to callers only as an empty key.
     */
    private String buildEncodedParams() {
        String responseEncodedString = "";

        JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try {
            // ifnoaccount is first set from the stored isSingleVerify, defaulting to 1, then
            // overwritten with "1" or "2" for those two values. Any other stored number, such as
            // 3, stays as its string "3".
            jsonObject.put("ifnoaccount", PreferenceStore.getInstance(this).getInt("isSingleVerify", 1) + "");
            int isSingleVerify = PreferenceStore.getInstance(this).getInt("isSingleVerify", 1);
            if (isSingleVerify == 1) {
                jsonObject.put("ifnoaccount", "1");
            } else if (isSingleVerify == 2) {
                jsonObject.put("ifnoaccount", "2");
            }
            jsonObject.put("screen_orientation", getScreenOrientation() + "");
            jsonObject.put("sdkVersion", "3.1.2");
            jsonObject.put("appid", DKSingleSDKSettings.SDK_APPID);

            jsonObject.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
            jsonObject.put("udid",
                    DeviceIdUtil.getDeviceId(ContextHolder.getInstance().getContext()));
            jsonObject.put("oauthid", PreferenceStore.getInstance(this).getStringOrDefault("oauthid", ""));
            jsonObject.put("tag", "302");
            // The local time uses the pattern year-month-day hour:minute:second with a 24-hour
            // clock.
            jsonObject.put("time", FormatUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));

            jsonString = jsonObject.toString();
            logger.debug("jsonString:" + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonString != null) {
            CipherUtil cipherUtil = CipherUtil.getInstance();
            // init is called before every encrypt, because the shared CipherUtil instance is
            // fetched fresh here on each build.
            cipherUtil.init();
            String cipherStr = cipherUtil.encrypt(jsonString);
            try {
                responseEncodedString = URLEncoder.encode(cipherStr, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return responseEncodedString;
    }

    /**
     * Maps the current configuration to the string code used by the layout choice and by the key.
     * Landscape gives "1", while portrait and any other value give "0".
     */
    public String getScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            return "1";
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "0";
        } else {
            return "0";
        }
    }
}
