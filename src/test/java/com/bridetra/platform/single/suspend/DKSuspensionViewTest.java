package com.bridetra.platform.single.suspend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The floating window's list style fetches the hot games' first page when its tab is chosen. */
@RunWith(SdkTestRunner.class)
public class DKSuspensionViewTest {

    @Test
    public void theHotTabLoadsAShortFirstPage() throws Exception {
        PlatformServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.getConfig().setContext(activity.getApplicationContext());
        ExitDialogHelper.activityMap.put(activity.getLocalClassName(), activity);
        DKCrossRecommendData data = new DKCrossRecommendData();
        data.setSuspendShowType(1);
        // nCopies puts one RecommendGameData instance into the list five times.
        data.setCommonGamesList(new ArrayList<RecommendGameData>(Collections.nCopies(5, new RecommendGameData())));
        FloatHelper.getInstance().show(activity, data);

        DKSuspensionView view = FloatHelper.getInstance().getController().suspensionView;
        // The hot tab's button is looked up by resource name.
        view.findViewById(activity.getResources().getIdentifier("dk_suspension_good_bt", "id",
                activity.getPackageName())).performClick();
        // hotList is static and is filled only by the server's answer. The poll waits up to 100 ×
        // 50 ms = 5 s, idling to run the posted result.
        for (int i = 0; i < 100 && DKSuspensionView.hotList == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The stub's first page holds five games, which is shorter than a full page.
        assertEquals(5, DKSuspensionView.hotList.size());
        assertEquals("Star Farm", DKSuspensionView.hotList.get(0).getGameName());
    }
}
