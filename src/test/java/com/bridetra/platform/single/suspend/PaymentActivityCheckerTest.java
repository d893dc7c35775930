package com.bridetra.platform.single.suspend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Collections;

import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The floating window hides while a pay or SDK screen is on top of the task. */
@RunWith(SdkTestRunner.class)
public class PaymentActivityCheckerTest {

    /**
     * Only the top activity's class name changes between the cases. The package is always the
     * app's own.
     */
    private Context topIs(String className) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context.getPackageName(), className);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        return context;
    }

    @Test
    public void payScreenOnTopHidesTheWindow() {
        // DKContainerActivity is a pay screen, so "no payment activity on top" is false.
        assertFalse(PaymentActivityChecker.isNoPaymentActivityOnTop(
                topIs("com.bridetra.platform.single.ui.DKContainerActivity")));
    }

    @Test
    public void gameScreenOnTopShowsIt() {
        // A screen outside the SDK leaves the window visible.
        assertTrue(PaymentActivityChecker.isNoPaymentActivityOnTop(topIs("com.example.game.GameActivity")));
    }
}
