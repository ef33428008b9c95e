package com.quavalio.powerapp.pencafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import stubs.ShopServer;

/**
 * The start (not a test): starts the stand-in shop server and the app the way Android starts it, in Robolectric.
 * Options (system properties): intent.data, intent.extras (k=v,...), grant (all|none), behind (hand MainActivity's
 * handler the messages IntroTask sends once its checks pass), and one option for each part the host plays:
 * fcm.message (k=v,...), fcm.token, gcm.registration, gcm.message (k=v,...), js (method:arg|arg), tap (the newest
 * notification's intent).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Activity current;

    @Test
    public void start() throws Exception {
        ShopServer.start();
        Application app = RuntimeEnvironment.getApplication();
        boolean grant = "all".equals(System.getProperty("grant", "none"));

        hostParts(app);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        String data = System.getProperty("intent.data");
        if (data != null && !data.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        }
        putExtras(intent, System.getProperty("intent.extras"));
        intent.setClass(app, IntroActivity.class);
        follow(Robolectric.buildActivity(IntroActivity.class, intent).setup().get(), grant);

        if (Boolean.getBoolean("behind") && current instanceof MainActivity) {
            // IntroTask sends these once the end-date, update and auth-code checks pass.
            Handler handler = findHandler(current);
            ShadowDialog.reset();
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(0);
            settle(20);
        }
        String js = System.getProperty("js");
        if (js != null && current instanceof MainActivity) {
            callBridge((MainActivity) current, js);
        }
        if (System.getProperty("tap") != null) {
            tapNotification(app, grant);
        }
        follow(current, grant);
        print();
    }

    private void hostParts(Application app) throws Exception {
        String fcm = System.getProperty("fcm.message");
        if (fcm != null) {
            Bundle bundle = new Bundle();
            putExtras(bundle, fcm);
            bundle.putString("google.message_id", String.valueOf(System.currentTimeMillis()));
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage(bundle));
        }
        String token = System.getProperty("fcm.token");
        if (token != null) {
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        }
        String gcmReg = System.getProperty("gcm.registration");
        if (gcmReg != null) {
            Intent reg = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", gcmReg);
            Robolectric.buildIntentService(GCMIntentService.class, reg).create().handleIntent();
        }
        String gcm = System.getProperty("gcm.message");
        if (gcm != null) {
            Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE");
            putExtras(msg, gcm);
            Robolectric.buildIntentService(GCMIntentService.class, msg).create().handleIntent();
        }
        settle(10);
    }

    private void tapNotification(Application app, boolean grant) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification newest = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (newest == null || n.when >= newest.when) {
                newest = n;
            }
        }
        if (newest != null && newest.contentIntent != null) {
            Intent next = shadowOf(newest.contentIntent).getSavedIntent();
            current = start(next, grant);
        }
    }

    /** Follows each activity the current one starts, answering the permission request as the user would. */
    private void follow(Activity activity, boolean grant) throws Exception {
        current = activity;
        for (int hop = 0; hop < 10; hop++) {
            settle(30);
            if (grant && current instanceof IntroActivity) {
                View allow = current.findViewById(R.id.button_allow);
                if (allow != null && allow.isShown()) {
                    allow.performClick();
                    settle(5);
                    String[] asked = shadowOf(current).getLastRequestedPermission() == null ? null
                            : shadowOf(current).getLastRequestedPermission().requestedPermissions;
                    if (asked != null) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                        int[] results = new int[asked.length];
                        current.onRequestPermissionsResult(shadowOf(current).getLastRequestedPermission().requestCode,
                                asked, results);
                        settle(10);
                    }
                }
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(current.getPackageName()))) {
                System.out.println("started outside the app: " + next);
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) {
                return;
            }
            current = start(next, grant);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent next, boolean grant) throws Exception {
        System.out.println("-> " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        if (current != null && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && current.getClass() == cls && current.getClass() == MainActivity.class) {
            Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
            onNewIntent.setAccessible(true);
            onNewIntent.invoke(current, next);
            return current;
        }
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Lets the main looper and the background tasks run for up to the given tenths of a second. */
    static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A handler of the kind MainActivity hands IntroTask (onCreate keeps its own in a local variable). */
    static Handler findHandler(Activity activity) throws ReflectiveOperationException {
        Class<?> type = Class.forName(MainActivity.class.getName() + "$ActiveHandler");
        return (Handler) type.getDeclaredConstructor(MainActivity.class).newInstance(activity);
    }

    private static void callBridge(MainActivity activity, String call) throws Exception {
        String[] parts = call.split(":", 2);
        String[] args = parts.length > 1 ? parts[1].split("\\|", -1) : new String[0];
        for (Field f : MainActivity.class.getDeclaredFields()) {
            if (f.getType().getSimpleName().equals("JsInterface")) {
                f.setAccessible(true);
                Object bridge = f.get(f.getModifiers() == (f.getModifiers() | java.lang.reflect.Modifier.STATIC) ? null : activity);
                for (Method m : bridge.getClass().getDeclaredMethods()) {
                    if (m.getName().equals(parts[0]) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        System.out.println("bridge " + parts[0] + " -> " + m.invoke(bridge, (Object[]) args));
                        settle(20);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no bridge method " + call);
    }

    private static void putExtras(Intent intent, String extras) {
        if (extras != null && !extras.isEmpty()) {
            Bundle bundle = new Bundle();
            putExtras(bundle, extras);
            intent.putExtras(bundle);
        }
    }

    private static void putExtras(Bundle bundle, String extras) {
        for (String pair : extras.split(",")) {
            String[] kv = pair.split("=", 2);
            bundle.putString(kv[0], kv.length > 1 ? kv[1] : "");
        }
    }

    private void print() throws Exception {
        System.out.println("== screen: " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finishing)" : ""));
        View root = current.getWindow().getDecorView();
        texts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            texts(dialog.getWindow().getDecorView(), "  ");
        }
        File png = new File("target/screen.png");
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    private static void texts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[WebView] " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent);
            }
        }
    }
}
