package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.view.BaseView;
import com.bridetra.test.SdkTestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The static API that BDGameSDK's bridge uses: init, the platform pages, the session-failed answer. */
@RunWith(SdkTestRunner.class)
public class DkPlatformStaticApiTest {
    private Activity game;
    /**
     * Every answer of the static callback, in order.
     */
    private final List<String> answers = new ArrayList<String>();
    private final IDKSDKCallBack callback = new IDKSDKCallBack() {
        @Override
        public void onResponse(String response) {
            answers.add(response);
        }
    };

    @Before
    public void setUp() throws Exception {
        OnlineTestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The preferences' singleton outlives a test: no platform session is left from another one.
        DkPreferences.getInstance(game).clearString("91sessionId");
        // initApplication is called before init.
        DkPlatform.initApplication(RuntimeEnvironment.getApplication());
        DkPlatformSettings settings = new DkPlatformSettings(DkPlatformSettings.GameCategory.ONLINE_Game, "1234", "key");
        DkPlatform.init(game, settings, callback);
    }

    @Test
    public void initShowsTheStartPageThreeSecondsThenAnswers() throws Exception {
        assertEquals("1234", DkPreferences.getInstance(game).getString("mAppid"));
        // The start page stays for three seconds: nothing has answered at 2.9 s, and the answer is
        // in by 3.1 s.
        OnlineTestSupport.advance(2900);
        assertTrue(answers.isEmpty());
        OnlineTestSupport.advance(200);
        JSONObject answer = new JSONObject(answers.get(0));
        // Initialised, with nobody logged in.
        assertEquals(1, answer.getInt("init_state"));
        assertEquals(0, answer.getInt("login_state"));
    }

    @Test
    public void aPageWithoutPlatformSessionEndsInTheSessionFailedAnswer() throws Exception {
        // Lets the start page's answer pass first.
        OnlineTestSupport.advance(3100);
        final List<String> failed = new ArrayList<String>();
        DkPlatform.setDkSessionFailedCallBack(new IDKSDKCallBack() {
            @Override
            public void onResponse(String response) {
                failed.add(response);
            }
        });
        Intent page = new Intent(game, DKContainerActivity.class);
        // The messages page needs a platform session, which setUp cleared.
        page.putExtra("function_code", DkProtocolConfig.FUNCTION_MESSAGES);
        DkPlatform.invokeActivity(game, page, null);
        Intent started = shadowOf(game).getNextStartedActivity();
        DKContainerActivity container = Robolectric.buildActivity(DKContainerActivity.class, started).setup().get();
        // With no platform session, the page shows the session-failed dialog once its request
        // answers.
        OnlineTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getViewId(container, "dk_btn_dialog_back")).performClick();
        // Leaving the dialog answers state_code 1004 to the session-failed callback and closes the
        // page.
        assertEquals(1004, new JSONObject(failed.get(0)).getInt("state_code"));
        assertTrue(container.isFinishing());
    }
}
