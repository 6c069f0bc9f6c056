package com.melrolia.android.lilo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.EventsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Base of the app's tests: a fresh API replacement per test on one port that APIManager's
 * lilo.api.root points at, fresh bean singletons, and helpers that drive the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiloTestCase {

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(Integer.getInteger("lilo.test.port", 0));
        System.setProperty("lilo.test.port", String.valueOf(server.port()));
        System.setProperty("lilo.api.root", server.baseUrl());
        for (String bean : new String[]{"APIManager_", "DataManager_", "NetworkManager_", "OttoBus_"}) {
            Field field = Class.forName("com.melrolia.android.lilo.managers." + bean).getDeclaredField("instance_");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider caches its roots, which lie in each test's own temporary folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the app in through its APIManager, as the login form does; the cookie jar keeps the session. */
    protected static void logInAs(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        EventsManager.LoginEvent.status = 0;
        APIManager_.getInstance_(RuntimeEnvironment.getApplication()).login(new JSONObject(params));
        waitUntil("the login", () -> EventsManager.LoginEvent.status == 200);
    }

    /** Idles the main looper until the condition holds, so answers come back through @UiThread and the bus. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the manifest's launcher activity, as the host does after creating the application. */
    protected Activity startLauncher() throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one has started last, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return start(type, intent);
    }

    /** Waits until the given activity has started one of the type; other starts before it are passed over. */
    protected static void waitForStart(Activity from, Class<? extends Activity> type) {
        waitUntil(type.getSimpleName() + " started", () -> {
            for (Intent intent; (intent = shadowOf(from).peekNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    return true;
                }
                shadowOf(from).getNextStartedActivity();
            }
            return false;
        });
    }

    /** The texts of the dialog shown last, or "" when there is none. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    protected static void waitForDialog(String text) {
        waitUntil("a dialog with \"" + text + "\"", () -> dialogText().contains(text));
    }

    /** The visible texts of a view tree, in tree order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.add(text.getText().toString());
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                out.add("[" + text.getHint() + "]");
            }
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            out.add("(" + view.getResources().getResourceEntryName(view.getId()) + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected String str(int id, Object... args) {
        return app.getString(id, args);
    }
}
