package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.userservice.HelperAppUserService;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Launches the example game under Robolectric, the Android host here, with the platform server's
 * stand-in running: mvn test -Dtest=ExampleGameRun -Dgame.calls=... (see README). Every -Dgame.NAME
 * reaches the game as its input NAME. The screens that the SDK starts are opened as Android would
 * open them, the services that it starts or binds are run, and external storage is mounted.
 */
@RunWith(SdkTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        PlatformServer.start();
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // the helper app that keeps the single SDK's player signed in: its stand-in answers the bind
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(HelperAppUserService.BIND,
                new android.content.ComponentName("com.bridetra.gamesearch", "UserService"), new HelperAppUserService());
        if (System.getProperty("game.sim") != null) { // the phone's SIM operator, e.g. 46003
            shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                    .setSimOperator(System.getProperty("game.sim"));
        }
        Intent intent = new Intent(app, GameActivity.class);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("game.")) {
                intent.putExtra(name.substring("game.".length()), System.getProperty(name));
            }
        }
        Robolectric.buildActivity(GameActivity.class, intent).setup();
        long end = System.currentTimeMillis() + Long.getLong("game.seconds", 60) * 1000;
        // after the last answer, the screens that the last calls started still open and run, until
        // two seconds pass with none started
        long settled = Long.MAX_VALUE;
        while ((!GameActivity.done || System.currentTimeMillis() < settled) && System.currentTimeMillis() < end) {
            // the main looper's clock goes with the real one: delayed tasks (a start page's 3 s) run
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                open(started);
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                run(service);
            }
            if (started != null || service != null || !GameActivity.done) {
                settled = System.currentTimeMillis() + 2000;
            }
            if (play()) {
                settled = System.currentTimeMillis() + 2000; // a tapped dialog's answer may open a screen yet
            }
            Thread.sleep(20);
        }
        if (!GameActivity.done) {
            GameActivity.say("stopped waiting after " + Long.getLong("game.seconds", 60) + " s");
        }
    }

    /** Open screens; a screen started for a result hands it to its caller when it finishes. */
    private static final List<Activity> screens = new ArrayList<Activity>();
    private static final List<Object[]> forResult = new ArrayList<Object[]>();
    private static final List<Activity> paid = new ArrayList<Activity>();
    private static final List<android.app.Dialog> tapped = new ArrayList<android.app.Dialog>();
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

    @SuppressWarnings("unchecked")
    private static void run(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> service =
                (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        GameActivity.say("service " + service.getSimpleName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        GameActivity.say("screen " + screen.getSimpleName());
        Activity caller = null;
        for (Activity activity : screens) {
            if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
                caller = activity;
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        running.add(controller);
        Activity opened = controller.get();
        screens.add(opened);
        if (caller != null) {
            forResult.add(new Object[] {caller, shadowOf(caller).getNextStartedActivityForResult().intent, opened});
        }
        // The player's input on this screen: -Dgame.SCREEN.VIEW_ID=TEXT (true/false ticks a box),
        // then -Dgame.SCREEN.click=VIEW_ID[,VIEW_ID...] taps those views in turn.
        String prefix = "game." + screen.getSimpleName() + ".";
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(prefix) && !name.equals(prefix + "click")) {
                android.view.View view = find(opened, name.substring(prefix.length()));
                String value = System.getProperty(name);
                if (view instanceof android.widget.CompoundButton) {
                    ((android.widget.CompoundButton) view).setChecked(Boolean.parseBoolean(value));
                } else if (view instanceof android.widget.TextView) {
                    ((android.widget.TextView) view).setText(value);
                }
            }
        }
        String click = System.getProperty(prefix + "click");
        for (String id : click == null ? new String[0] : click.split(",")) {
            try {
                Thread.sleep(2000); // a player's pace: the single SDK drops taps closer than 2 s
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
            View view = find(opened, id);
            if (!view.performClick()) { // a button that takes the touch itself
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
    }

    private static android.view.View find(Activity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    /** The player's part: the login form gets game.bd.name and game.bd.password, the cashier game.bd.channel. */
    private static boolean play() {
        boolean tappedNow = false;
        for (Object[] pending : new ArrayList<Object[]>(forResult)) {
            Activity called = (Activity) pending[2];
            if (called.isFinishing()) {
                forResult.remove(pending);
                shadowOf((Activity) pending[0]).receiveResult((Intent) pending[1],
                        shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
            }
        }
        // a finished screen goes through pause, stop and destroy, as Android takes it down
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(running)) {
            if (controller.get().isFinishing()) {
                running.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        // -Dgame.dialog.click=VIEW_ID[,VIEW_ID...] taps the first of them, once, in each shown dialog that shows it
        String tap = System.getProperty("game.dialog.click");
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View view = null;
            for (int i = 0; tap != null && dialog.isShowing() && !tapped.contains(dialog) && view == null && i < tap.split(",").length; i++) {
                view = find(dialog.getWindow().getDecorView(), tap.split(",")[i]);
                view = view != null && view.isShown() ? view : null;
            }
            if (view != null) {
                tapped.add(dialog);
                // -Dgame.dialog.VIEW_ID=TEXT: the player's input in that dialog's field first
                for (String name : System.getProperties().stringPropertyNames()) {
                    View field = name.startsWith("game.dialog.") && !name.equals("game.dialog.click")
                            ? find(dialog.getWindow().getDecorView(), name.substring("game.dialog.".length())) : null;
                    if (field instanceof TextView) {
                        ((TextView) field).setText(System.getProperty(name));
                    }
                }
                try {
                    Thread.sleep(2000); // a player's pace: the single SDK drops taps closer than 2 s
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                view.performClick();
                tappedNow = true;
            }
        }
        for (Activity screen : screens) {
            View root = screen.getWindow().getDecorView();
            String name = System.getProperty("game.bd.name");
            if (name != null && !screen.isFinishing() && screen.getClass().getSimpleName().equals("LoginActivity")) {
                View page = dkPage(root);
                if (page != null && page.getTag() == null) {
                    page.setTag("filled");
                    ((EditText) find(page, "edt_account")).setText(name);
                    ((EditText) find(page, "edt_pass")).setText(System.getProperty("game.bd.password", ""));
                    find(page, "btn_login").performClick();
                }
            }
            View channel = root.findViewWithTag(System.getProperty("game.bd.channel", "BaiduPay"));
            if (channel != null && !paid.contains(screen) && screen.getClass().getSimpleName().equals("CashierDeskActivity")) {
                paid.add(screen);
                GameActivity.say("cashier: pays with " + channel.getTag());
                channel.performClick();
            }
            View result = find(root, "bdp_paycenter_loading_bar");
            if (result != null && result.isShown() && ((ViewGroup) result).getChildAt(2).isShown()) {
                GameActivity.say("cashier: " + ((TextView) ((ViewGroup) result).getChildAt(1)).getText());
                ((ViewGroup) result).getChildAt(2).performClick();
            }
        }
        return tappedNow;
    }

    private static View find(View root, String idName) {
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    /** The DK account tab of the login screen. */
    private static View dkPage(View root) {
        ViewGroup pager = (ViewGroup) find(root, "vp_view");
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (find(pager.getChildAt(i), "btn_one_key_register") == null && find(pager.getChildAt(i), "edt_account") != null) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
