package com.baidu.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Opens the screens that the SDK starts, as Android would, and hands their results back. */
final class Screens {

    private final List<Activity> open = new ArrayList<Activity>();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Object[]> forResult = new ArrayList<Object[]>();

    /**
     * Runs the main looper, its clock going with the real one, opening started screens and returning
     * results, until done or 20 s.
     */
    void await(Callable<Boolean> done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen =
                        (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                Activity caller = null;
                for (Activity activity : open) {
                    if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
                        caller = activity;
                    }
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started).setup();
                running.add(controller);
                Activity called = controller.get();
                open.add(called);
                if (caller != null) {
                    forResult.add(new Object[] {caller, shadowOf(caller).getNextStartedActivityForResult().intent, called});
                }
            }
            for (Object[] pending : new ArrayList<Object[]>(forResult)) {
                ShadowActivity called = shadowOf((Activity) pending[2]);
                if (((Activity) pending[2]).isFinishing()) {
                    forResult.remove(pending);
                    shadowOf((Activity) pending[0]).receiveResult((Intent) pending[1], called.getResultCode(),
                            called.getResultIntent());
                }
            }
            // a finished screen goes through pause, stop and destroy, as Android takes it down
            for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(running)) {
                if (controller.get().isFinishing()) {
                    running.remove(controller);
                    controller.pause().stop().destroy();
                }
            }
            Thread.sleep(10);
        }
    }

    /** Whether a screen of the class has been opened, though it may have closed since. */
    boolean opened(Class<? extends Activity> screen) {
        for (Activity activity : open) {
            if (screen.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    <T extends Activity> T find(Class<T> screen) {
        for (Activity activity : open) {
            if (screen.isInstance(activity) && !activity.isFinishing()) {
                return screen.cast(activity);
            }
        }
        return null;
    }

    /** The shown view of the id name inside root, or null. */
    static View view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = view(((ViewGroup) root).getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
