package com.bridetra.platform.single.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch2.PackageStateManager;
import com.bridetra.platform.single.ui.view.H5WebView;
import com.bridetra.platform.single.util.DKHtmlFiveUtil;
import com.bridetra.platform.single.util.R;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The recommend centre's game manager: the installed games of the server's white list, and the hot games. */
@RunWith(SdkTestRunner.class)
public class DKRecommendActivityTest {

    /** The list of the manager's page at index in the pager, once it has rows (or null). */
    private static ListView pageList(DKRecommendActivity page, int index) {
        ViewGroup pager = (ViewGroup) page.findViewById(R.getId(page, "dk_id_flip_lv_vpager"));
        View list = index < pager.getChildCount()
                ? pager.getChildAt(index).findViewById(R.getId(page, "dk_id_flip_lv")) : null;
        return list instanceof ListView && ((ListView) list).getAdapter() != null ? (ListView) list : null;
    }

    /** The games' rows of a page's list, without its pull-to-refresh footer. */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void theInstalledGamesPageListsTheWhiteListGamesTheDeviceHas() throws Exception {
        PlatformServer.start();
        PackageInfo farm = new PackageInfo();
        farm.packageName = "com.example.farm";
        farm.versionName = "1.2";
        farm.applicationInfo = new android.content.pm.ApplicationInfo();
        farm.applicationInfo.packageName = farm.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(farm);
        PlatformApiImpl.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PlatformApiImpl.getInstance().itemList = new JSONArray().put("com.example.farm");
        PackageStateManager.getInstance().whitelist = null; // a former init's white list is not reread

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DKRecommendActivity.class)
                .putExtra("download_manager", "InstalledUpgrade");
        DKRecommendActivity page = Robolectric.buildActivity(DKRecommendActivity.class, intent).setup().get();
        assertEquals("我的游戏", ((TextView) page.findViewById(R.getId(page, "dk_id_flip_tv_title"))).getText());

        ListView installed = null;
        ListView hot = null;
        for (int i = 0; i < 100 && (installed == null || hot == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            installed = pageList(page, 0);
            hot = pageList(page, 1);
        }
        assertNotNull(installed);
        ListAdapter rows = rows(installed);
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, installed);
        assertEquals("Star Farm", ((TextView) row.findViewById(R.getId(page, "dk_id_item_flip_gamename_tv"))).getText().toString());
        assertEquals("已最新", ((TextView) row.findViewById(R.getId(page, "dk_id_item_flip_download_ib"))).getText().toString());

        assertNotNull(hot);
        assertEquals(3, rows(hot).getCount());
        View hotRow = rows(hot).getView(0, null, hot);
        assertEquals("Star Farm", ((TextView) hotRow.findViewById(R.getId(page, "dk_id_item_flip_gamename_tv"))).getText().toString());
    }

    @Test
    public void theH5PageLoadsAndItsBridgeOpensTheDownloadManager() {
        DKRecommendActivity page = openSeckillPage();
        WebView web = (WebView) page.findViewById(R.getId(page, "webview"));
        assertEquals("http://api.example/standalone/seckill", shadowOf(web).getLastLoadedUrl());

        DKHtmlFiveUtil bridge = (DKHtmlFiveUtil) shadowOf(web).getJavascriptInterface("BDMGAndroid");
        assertEquals(0, bridge.isInstalled("com.example.none"));
        bridge.downloadManager();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载管理", ((TextView) page.findViewById(R.getId(page, "dk_id_flip_tv_title"))).getText());
    }

    @Test
    public void theH5PageKeepsItsHostsLinksAndOpensOnlyWebLinksOutside() {
        DKRecommendActivity page = openSeckillPage();
        WebView web = (WebView) page.findViewById(R.getId(page, "webview"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://api.example/standalone/next"));
        assertEquals("http://api.example/standalone/next", shadowOf(web).getLastLoadedUrl());
        assertOnlyWebLinksOpenOutside(page, web, client);
        assertEquals("http://api.example/standalone/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theH5GameViewOpensOnlyWebLinksOutside() {
        DKRecommendActivity page = openSeckillPage();
        H5WebView h5 = new H5WebView(page);
        h5.initWithData(new Intent().putExtra("resevedurl_mode", "http://api.example/h5/game"));
        WebView web = (WebView) h5.mShowView.findViewById(R.getId(page, "webview"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertOnlyWebLinksOpenOutside(page, web, client);
        assertEquals("http://api.example/h5/game", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anIntentWithoutExtrasClosesThePage() {
        PlatformApiImpl.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DKRecommendActivity.class);
        assertTrue(Robolectric.buildActivity(DKRecommendActivity.class, intent).setup().get().isFinishing());
    }

    private static DKRecommendActivity openSeckillPage() {
        PlatformApiImpl.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DKRecommendActivity.class)
                .putExtra("seckill_url", "http://api.example/standalone/seckill");
        return Robolectric.buildActivity(DKRecommendActivity.class, intent).setup().get();
    }

    /** A link to another host opens outside; a link of another scheme starts nothing. */
    private static void assertOnlyWebLinksOpenOutside(DKRecommendActivity page, WebView web, WebViewClient client) {
        client.shouldOverrideUrlLoading(web, "http://other.example/news");
        assertEquals("http://other.example/news", shadowOf(page).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, "othergame://open?id=7");
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
