package com.linecorp.livedoornews;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the Application that the manifest names, launches the launcher activity (then
 * hands on the optional deep-link URI of -Dstart.uri as a link from outside the app), runs the main looper as a device would,
 * follows each activity that the app starts, then prints the texts on screen and writes a
 * screenshot of the window to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Robolectric's global config (META-INF/services): the manifest's Application once that class
     * is built; until then a plain one, and it says so.
     */
    public static class FallbackConfig implements GlobalConfigProvider {
        @Override
        public Config get() {
            try {
                Class.forName("com.linecorp.livedoornews.app.main.LivedoorNews");
                return new Config.Builder().build();
            } catch (ClassNotFoundException e) {
                System.out.println("== stopped: the Application class app.main.LivedoorNews is not built yet;"
                        + " going on with a plain Application");
                return new Config.Builder().setApplication(Application.class).build();
            }
        }
    }

    /** The stand-in news API server (stubs/server) on -Dnews.server.port, default 18080, for the app to talk to. */
    @Before
    public void startServer() {
        server.NewsServer.start();
    }

    @After
    public void stopServer() {
        server.NewsServer.stop();
    }

    /**
     * Robolectric runs each test as a new start of the app, but in one JVM: what a process holds
     * once (Picasso's singleton, set by the Application) is cleared before each start, as a new
     * process would have it (META-INF/services).
     */
    public static class NewProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            if (Looper.getMainLooper() == null) {
                return; // the sandbox's first start: nothing is held yet
            }
            try {
                java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
                singleton.setAccessible(true);
                singleton.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch(System.getProperty("start.uri"));
        if (activity == null) {
            return;
        }
        settle(3);
        System.out.println("== on screen: " + activity.getClass().getName());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = new File("target/start.png");
        screenshot(activity, png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Launches the launcher activity and follows the activities it starts; then, with a [uri], hands
     * it on as a link from outside the app: a VIEW intent that Android resolves through the
     * manifest's filters. The last activity reached; null where it stopped before any.
     */
    static Activity launch(String uri) {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + context.getClass().getName());
        installProviders(context);
        Activity activity = follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), null);
        if (activity == null || uri == null || uri.isEmpty()) {
            return activity;
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = context.getPackageManager().resolveActivity(link, 0);
        if (target == null) {
            System.out.println("== stopped: no activity of the manifest takes the link " + uri);
            return activity;
        }
        System.out.println("== link " + uri);
        return follow(link.setClassName(context, target.activityInfo.name), activity);
    }

    /** Starts [intent] and each activity that it starts in turn; the last one reached, or [activity] where none is. */
    private static Activity follow(Intent intent, Activity activity) {
        for (int hop = 0; intent != null && hop < 6; hop++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("== stopped: " + name + " is not built yet");
                return activity;
            }
            System.out.println("== launching " + name);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(3);
            tapThroughFirstRun(activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * A first run asks the user to page through the tutorial and to agree to the terms: the start
     * taps those buttons as a user would (and allows notifications when asked), so that it ends on
     * the main screen. Returns at once where none of them shows.
     */
    static void tapThroughFirstRun(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Context context = activity;
        String[] buttons = {context.getString(R.string.tutorial_receive), context.getString(R.string.tutorial_end),
                context.getString(R.string.agree_btn_ok)};
        for (int tap = 0; tap < 10 && shadowOf(activity).peekNextStartedActivity() == null; tap++) {
            List<View> roots = new ArrayList<>();
            roots.add(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            View button = null;
            for (View root : roots) {
                for (View view : Screens.INSTANCE.views(root)) {
                    if (view instanceof TextView && view.isShown()
                            && Arrays.asList(buttons).contains(((TextView) view).getText().toString())) {
                        button = view;
                    }
                }
            }
            if (button == null) {
                return;
            }
            System.out.println("== tapping \"" + ((TextView) button).getText() + "\"");
            button.performClick();
            settle(2);
        }
    }

    /** Runs the main looper as a device would for [seconds] of real time, so that server answers arrive on it. */
    static void settle(int seconds) {
        Screens.INSTANCE.waitFor(seconds, () -> null);
    }

    /** Creates the content providers that the manifest declares (e.g. Firebase's init provider), as Android does at start. */
    public static void installProviders(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
