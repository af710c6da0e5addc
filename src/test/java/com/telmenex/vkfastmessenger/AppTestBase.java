package com.telmenex.vkfastmessenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmenex.vkapi.VkApiServer;
import com.telmenex.vkapi.VkSignIn;
import com.telmenex.vkfastmessenger.data.UsersManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it, against the VK API stand-in (reset to its seed data for each
 * test). Robolectric gives each test a new application, preferences and database, but not new
 * static fields: the ones that would carry a session from one test into the next are cleared here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

    /** Seed data of the stand-in (stubs/vk-api/src/main/resources/vkapi-seed.json). */
    protected static final int OWNER_ID = 100;
    protected static final int CHAT_PEER_ID = 2000000001;

    protected VkApiServer vk;

    @Before
    public void startStandIn() throws Exception {
        vk = VkApiServer.start(Integer.getInteger("vkapi.port", 18443));
        vk.reset();
        setStatic(VKUIHelper.class, "sApplicationContext", RuntimeEnvironment.getApplication());
        setStatic(VKAccessToken.class, "sCurrentToken", null);
        List<?> trackers = (List<?>) getStatic(VKSdk.class, "sVKTokenListeners");
        trackers.clear();
        MApplication.getInstance().vkAccessTokenTracker.startTracking();
        setStatic(UsersManager.class, "myProfile", null);
        setStatic(UsersManager.class, "items", null);
    }

    @After
    public void settle() throws Exception {
        idleMainLooper();
    }

    /** Stores a token that the stand-in issued for its owner, as an earlier sign-in would have. */
    protected static void signedInBefore() {
        VKAccessToken.tokenFromUrlString(VkSignIn.answer(true)).save();
    }

    /** Starts the launcher activity signed in, and waits until the dialog list has loaded. */
    protected static Activity startMainSignedIn() throws Exception {
        signedInBefore();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        final ViewGroup list = (ViewGroup) activity.findViewById(R.id.main_activity_recycler_view);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return activity;
    }

    /** Builds and starts an activity of the app with the given intent (null for none). */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds (the VK requests run on other threads). */
    protected static void runUntil(Callable<Boolean> condition) throws Exception {
        StartApp.runUntil(condition);
    }

    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time, for work the app schedules with a delay. */
    protected static void runFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    protected static void signIn(Activity activity, boolean accept) throws Exception {
        StartApp.signIn(activity, accept);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Calls the VK API stand-in as VK's servers are called (https://api.vk.com/method/..., through
     * the proxy settings), signed in as its owner: to see what the app's calls changed there.
     */
    protected static JSONObject vkApi(String method, String parameters) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.vk.com/method/" + method).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write((VkSignIn.answer(true).split("&")[0] + "&v=5.21&" + parameters).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
