package com.telmenex.vkfastmessenger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telmenex.vkapi.VkApiServer;
import com.telmenex.vkapi.VkSignIn;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here. This does the host's part and no more: it starts the
 * VK API stand-in, lets Robolectric create the application from the manifest, launches the manifest's
 * launcher activity as a user would, answers VK sign-in through the sign-in stand-in, runs the main
 * looper until the dialog list has loaded, prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        VkApiServer.start(Integer.getInteger("vkapi.port", 18443));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        signIn(activity, true);
        final ViewGroup list = (ViewGroup) find(activity, "main_activity_recycler_view");
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(activity, "full_progress_bar").getVisibility() != View.VISIBLE
                        && list.getChildCount() > 0;
            }
        });

        System.out.println("Signed in as: " + text(activity.getWindow().getDecorView(), "nav_title_text_view"));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, "friendItemNameTextView") == null) {
                continue;
            }
            Drawable mark = find(row, "bubbleLayoutDialogItem").getBackground();
            boolean unread = mark instanceof ColorDrawable && ((ColorDrawable) mark).getAlpha() > 0;
            System.out.println((unread ? "* " : "  ") + text(row, "friendItemNameTextView")
                    + " | " + text(row, "lastMessageDialogItemTextView").replace('\n', ' ')
                    + (unread ? "   (unread)" : ""));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * VK sign-in as a user goes through it: the SDK's own VKServiceActivity takes the request that
     * VKSdk.login started and opens VK's sign-in page; the sign-in stand-in answers it, after the
     * requests made before sign-in have ended, with the redirect that carries the token (or the
     * refusal). VKServiceActivity's result then goes back to the activity.
     */
    public static void signIn(Activity activity, boolean accept) throws Exception {
        final long answerAt = System.currentTimeMillis() + 1500;
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > answerAt;
            }
        });
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        Activity service = Robolectric.buildActivity(VKServiceActivity.class, login.intent).setup().get();
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(page).getWebViewClient().onPageStarted(page,
                "https://oauth.vk.com/blank.html#" + VkSignIn.answer(accept), null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(login.intent, shadowOf(service).getResultCode(),
                shadowOf(service).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as Android would while the requests run. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(Activity activity, String id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    private static View find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }
}
