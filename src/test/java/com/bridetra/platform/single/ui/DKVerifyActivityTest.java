package com.bridetra.platform.single.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SharedUtil;
import com.bridetra.platform.single.view.DKVerifyView;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The real-name page: its H5 result is kept and closes it; closing it follows the server's flags. */
@RunWith(SdkTestRunner.class)
public class DKVerifyActivityTest {

    private static DKVerifyActivity open(int forceVerify) {
        Application app = RuntimeEnvironment.getApplication();
        PlatformApiImpl.getInstance().setAppContext(app);
        PreferenceUtil.getInstance(app).putInt("isForceVerify", forceVerify);
        PreferenceUtil.getInstance(app).putInt("isLoginVerify", 1);
        PreferenceUtil.getInstance(app).putInt("isSingleVerify", 1);
        return Robolectric.buildActivity(DKVerifyActivity.class).setup().get();
    }

    /** The SDK's preferences outlive a test: later tests' cashiers ask for no real-name check. */
    @After
    public void forgetTheChecks() {
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putInt("isNeedVerify", 2);
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putInt("isLoginVerify", 1);
    }

    @Test
    public void aPassedCheckIsKeptAndClosesThePage() {
        DKVerifyActivity page = open(1);
        SharedUtil.getInstance(page).removeKey("fcmauthstate");
        assertTrue(shadowOf(page.webView).getLastLoadedUrl()
                .startsWith("https://api.service.example/danjiservice/getUserCertificationV302?key="));
        DKVerifyActivity.JSBridge bridge = (DKVerifyActivity.JSBridge) shadowOf(page.webView)
                .getJavascriptInterface("BaiDuMobileGameJsBridge");

        bridge.onRealNameAuthResult("{\"ResultCode\":\"1\"}");
        assertFalse(page.isFinishing());
        assertEquals(0, SharedUtil.getInstance(page).getInt("fcmauthstate", 0));

        bridge.onRealNameAuthResult("{\"ResultCode\":\"0\",\"IsRealNameAuth\":\"1\",\"IsEnterCashier\":\"1\"}");
        assertTrue(page.isFinishing());
        assertEquals(1, SharedUtil.getInstance(page).getInt("fcmauthstate", 0));
        assertEquals("1", PreferenceUtil.getInstance(page).getString("isRealNameAuth"));
    }

    @Test
    public void theBridgedPageFollowsLinksOnItsOwnHostOnly() {
        DKVerifyActivity page = open(2);
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(page.webView, "https://elsewhere.example/");
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("https://api.service.example/"));
        client.shouldOverrideUrlLoading(page.webView, "https://api.service.example/danjiservice/help");
        assertEquals("https://api.service.example/danjiservice/help", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void closingAWeakCheckLetsThePlayerOnAndAForcedOneAsksToQuit() {
        DKVerifyActivity weak = open(2);
        weak.onBackPressed();
        assertTrue(weak.isFinishing());
        assertEquals(2, PreferenceUtil.getInstance(weak).getInt("isNeedVerify"));

        DKVerifyActivity forced = open(1);
        forced.onBackPressed();
        assertFalse(forced.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnAForcedCheckWithNoCashierOpenKeepsThePage() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInitManager.getInstance().getConnector().setContainerActivity(null); // no cashier open
        PlatformApiImpl.getInstance().setAppContext(app);
        PreferenceUtil.getInstance(app).putInt("isForceVerify", 1);
        PreferenceUtil.getInstance(app).putInt("isLoginVerify", 1);
        PreferenceUtil.getInstance(app).putInt("isSingleVerify", 0);
        DKVerifyActivity forced = Robolectric.buildActivity(DKVerifyActivity.class).setup().get();
        forced.onBackPressed();
        assertFalse(forced.isFinishing());
    }

    @Test
    public void theCashierShowsItsRealNamePageToAnUncertifiedPlayerAndKeepsTheResult() throws Exception {
        PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PlatformApiImpl.getInstance().setAppContext(app);
        PrefsStore.getInstance(app).putInt("isNeedVerify", 1);
        PrefsStore.getInstance(app).putInt("isLoginVerify", 2);
        Intent intent = new Intent(app, DKContainerActivity.class)
                .putExtra("sdk_view_id", ViewType.VT_PayMainBaseView.getViewId());
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class, intent).setup().get();
        WebView page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            page = (WebView) cashier.findViewById(ResourceUtil.getId(cashier, "webView"));
        }
        assertTrue(shadowOf(page).getLastLoadedUrl()
                .startsWith("http://verify.example:7780/api/getUserCertificationV302?key="));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://verify.example:7780/"));

        DKVerifyView.JSBridge bridge = (DKVerifyView.JSBridge) shadowOf(page).getJavascriptInterface("BaiDuMobileGameJsBridge");
        bridge.onRealNameAuthResult("{\"ResultCode\":\"0\",\"IsRealNameAuth\":\"1\",\"IsEnterCashier\":\"1\"}");
        assertEquals("1", PrefsStore.getInstance(app).getString("isRealNameAuth"));
    }
}
