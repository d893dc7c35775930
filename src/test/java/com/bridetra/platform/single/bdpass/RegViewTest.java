package com.bridetra.platform.single.bdpass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.sapi2.SapiAccountManager;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickThrottle;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registration through the sign-in library (RegView in DKAccountContainerActivity): a new account
 * is signed in, remembered and welcomed (7006); a short password or a taken name registers nothing.
 */
@RunWith(SdkTestRunner.class)
public class RegViewTest {

    private final List<String> answers = new ArrayList<String>();

    private DKAccountContainerActivity register(String name, String password) {
        Application app = RuntimeEnvironment.getApplication();
        BaiduPassManager.getInstance().login(app, answers::add);
        Intent intent = new Intent(app, DKAccountContainerActivity.class)
                .putExtra(BaiduPassManager.accountTypeExtra, BaiduPassManager.accountTypeUpgrade);
        DKAccountContainerActivity page = Robolectric.buildActivity(DKAccountContainerActivity.class, intent).setup().get();
        ((EditText) page.findViewById(ResourceUtil.getId(page, "text_username"))).setText(name);
        ((EditText) page.findViewById(ResourceUtil.getId(page, "text_password"))).setText(password);
        ClickThrottle.getInstance().skipNextCheck(); // a player's taps come seconds apart
        page.findViewById(ResourceUtil.getId(page, "btn_submit")).performClick();
        return page;
    }

    @Test
    public void aNewAccountIsSignedInRememberedAndWelcomed() {
        DKAccountContainerActivity page = register("farmer01", "secret1");
        assertTrue(page.isFinishing());
        assertTrue(answers.get(0).contains("7006"));
        assertTrue(answers.get(0).contains(SapiAccountManager.getInstance().getSession().uid));
        assertTrue(PrefsStore.getInstance(page).getString("dk_save_login_username").contains("farmer01"));
    }

    @Test
    public void aShortPasswordOrATakenNameRegistersNothing() {
        SapiAccountManager.getInstance().logout();
        assertFalse(register("farmer02", "12345").isFinishing());
        assertNull(SapiAccountManager.getInstance().getSession());
        assertTrue(answers.isEmpty());

        register("farmer03", "secret3");
        register("farmer03", "secret3");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answers.size() == 1);
    }
}
