package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
        Intent intent = new Intent(app, GameActivity.class);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("game.")) {
                intent.putExtra(name.substring("game.".length()), System.getProperty(name));
            }
        }
        Robolectric.buildActivity(GameActivity.class, intent).setup();
        long end = System.currentTimeMillis() + Long.getLong("game.seconds", 60) * 1000;
        while (!GameActivity.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                open(started);
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                run(service);
            }
            Thread.sleep(20);
        }
        if (!GameActivity.done) {
            GameActivity.say("stopped waiting after " + Long.getLong("game.seconds", 60) + " s");
        }
    }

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
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        // The player's input on this screen: -Dgame.SCREEN.VIEW_ID=TEXT (true/false ticks a box),
        // then -Dgame.SCREEN.click=VIEW_ID taps that view.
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
        if (click != null) {
            try {
                Thread.sleep(1000); // a player's pace: the SDK drops taps closer than 800 ms
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            find(opened, click).performClick();
        }
    }

    private static android.view.View find(Activity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }
}
