package com.bridetra.platform.single.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The real-name form: "0" once the server takes it, its code when the server refuses, a tip for a wrong field. */
@RunWith(SdkTestRunner.class)
public class RealNameFormTest {

    private final List<String> answers = new ArrayList<String>();

    /**
     * Each call starts the stub server and opens a new activity; queryBalance's form is taken to
     * be the latest dialog, and its three fields get name, id number and phone in that order.
     */
    private Dialog submit(String name, String id, String phone) throws Exception {
        PlatformServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformApiImpl.getInstance().setAppContext(game);
        SdkInitManager.getInstance().queryBalance(game, answers::add);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(ResourceUtil.getId(game, "ed1"))).setText(name);
        ((EditText) form.findViewById(ResourceUtil.getId(game, "ed2"))).setText(id);
        ((EditText) form.findViewById(ResourceUtil.getId(game, "ed3"))).setText(phone);
        form.findViewById(ResourceUtil.getId(game, "commit_btn")).performClick();
        return form;
    }

    /**
     * Polls for about 5 s (100 × 50 ms), idling the main looper so posted answers run; a timeout
     * is not an error here, it leaves the list empty for the assertions to catch.
     */
    private void awaitAnswer() throws Exception {
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theServerTakesTheFormAndTheGameHearsZero() throws Exception {
        submit("张三", "110101199001011234", "13800138000");
        awaitAnswer();
        assertEquals("[0]", answers.toString());
    }

    @Test
    public void aWrongFieldShowsATipAndARefusalHandsOnItsCode() throws Exception {
        // This 14-digit id number is refused by the form itself, so nothing reaches the game.
        Dialog form = submit("张三", "11010119900101", "13800138000");
        assertTrue(answers.isEmpty());
        assertEquals(View.VISIBLE, form.findViewById(ResourceUtil.getId(form.getContext(), "rl4")).getVisibility());
        assertEquals(form.getContext().getString(ResourceUtil.getStringId(form.getContext(), "dk_verify_ID_num_error")),
                ((TextView) form.findViewById(ResourceUtil.getId(form.getContext(), "tv_warn"))).getText().toString());

        // This one gets past the form, but the server refuses it; the list holds only [1] because
        // the first submission added nothing.
        submit("张三", "110101199013451234", "13800138000");
        awaitAnswer();
        assertEquals("[1]", answers.toString());
    }
}
