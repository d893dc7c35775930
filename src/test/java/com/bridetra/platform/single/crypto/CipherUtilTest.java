package com.bridetra.platform.single.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.test.SdkTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Request bodies are encrypted under the game's own key, and not at all without one. */
@RunWith(SdkTestRunner.class)
public class CipherUtilTest {

    @After
    public void forgetKeys() {
        DKSingleSDKSettings.SDK_APPKEY = null;
        DKSingleSDKSettings.SDK_APPSECRET = null;
    }

    @Test
    public void bodyComesBackUnderTheSameKeyOnly() {
        DKSingleSDKSettings.SDK_APPKEY = "game-key";
        DKSingleSDKSettings.SDK_APPSECRET = "game-secret";
        CipherUtil cipher = CipherUtil.getInstance();
        cipher.initRequestKey();
        String sent = cipher.encrypt("{\"tag\":\"4\"}");
        assertEquals("{\"tag\":\"4\"}", cipher.decrypt(sent));
        cipher.initPostKey();
        assertNotEquals(sent, cipher.encrypt("{\"tag\":\"4\"}"));
    }

    @Test
    public void withoutTheGamesKeyNothingIsEncrypted() {
        CipherUtil cipher = CipherUtil.getInstance();
        cipher.init();
        assertNull(cipher.encrypt("{}"));
    }
}
