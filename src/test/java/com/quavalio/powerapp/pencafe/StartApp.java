package com.quavalio.powerapp.pencafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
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

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import stubs.ShopServer;

/**
 * The start (not a test): starts the stand-in shop server and the app the way Android starts it, in Robolectric.
 * Options (system properties): intent.data, intent.extras (k=v,...), grant (all|none), offline, behind (hand MainActivity's
 * handler the messages IntroTask sends once its checks pass), and one option for each part the host plays:
 * fcm.message (k=v,...), fcm.token, gcm.registration, gcm.message (k=v,...), js (method:arg|arg), tap (the newest
 * notification's intent). Messages come from the project's sender id; the app shows them only by day (08:01-21:00 of
 * the JVM's time zone, -Duser.timezone=...) unless their key is "00".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JobWork.class)
public class StartApp {

    private Activity current;
    private MainActivity main;

    @Test
    public void start() throws Exception {
        ShopServer.start();
        Application app = RuntimeEnvironment.getApplication();
        installProviders(app);
        boolean grant = "all".equals(System.getProperty("grant", "none"));
        if (Boolean.getBoolean("offline")) {
            // a device with no network: no active network to report
            shadowOf((android.net.ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }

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
            // IntroTask sends these once the end-date, update and auth-code checks pass: message 1, then (new
            // update_date) ImageDownloadTask fetches the icons and sends message 0.
            Handler handler = findHandler(current);
            ShadowDialog.reset();
            handler.sendEmptyMessage(1);
            new app.util.ImageDownloadTask(current, (MainActivity.ActiveHandler) handler).execute();
            settle(40);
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
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
            // FCM stamps a message with the sender it comes from: the project's sender id
            message.putExtra("from", app.getString(R.string.gcm_defaultSenderId));
            putExtras(message, fcm);
            message.putExtra("google.message_id", String.valueOf(System.currentTimeMillis()));
            deliverFcm(app, message);
        }
        String token = System.getProperty("fcm.token");
        if (token != null) {
            saveFirebaseToken(app, token);
            deliverFcm(app, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        }
        String gcmReg = System.getProperty("gcm.registration");
        if (gcmReg != null) {
            Intent reg = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", gcmReg);
            Robolectric.buildIntentService(GCMIntentService.class, reg).create().handleIntent();
        }
        String gcm = System.getProperty("gcm.message");
        if (gcm != null) {
            Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE");
            msg.putExtra("from", app.getString(R.string.gcm_defaultSenderId));
            putExtras(msg, gcm);
            Robolectric.buildIntentService(GCMIntentService.class, msg).create().handleIntent();
            System.out.println("jobs run: " + JobWork.runAll());
        }
        settle(10);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        if (fcm != null || gcm != null) {
            System.out.println("== notifications shown: " + shadowOf(nm).getAllNotifications().size());
        }
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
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
        // MainActivity is singleTask: a running one gets the intent (onNewIntent), also under another activity
        if (main != null && !main.isDestroyed() && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && cls == MainActivity.class) {
            Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
            onNewIntent.setAccessible(true);
            onNewIntent.invoke(main, next);
            return main;
        }
        Activity started = Robolectric.buildActivity(cls, next).setup().get();
        if (started instanceof MainActivity) {
            main = (MainActivity) started;
        }
        return started;
    }

    /**
     * What Android does when it starts the app's process: it creates the content providers of the manifest (here
     * FirebaseInitProvider, which starts the default FirebaseApp). Robolectric leaves them out, and keeps Firebase's
     * statics from one test to the next (and JobIntentService's enqueuers, bound to the last test's job scheduler): a
     * new process has none.
     */
    static void installProviders(Application app) throws Exception {
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /**
     * What the FCM library does on a device with a message or a new token from Google (FirebaseInstanceIdReceiver ->
     * FcmBroadcastProcessor): it binds to the app's messaging service (action MESSAGING_EVENT) and hands it the
     * event, which the service handles on its own worker thread (onMessageReceived, onNewToken).
     */
    static void deliverFcm(Application app, Intent event) throws Exception {
        ServiceController<MyFirebaseMessagingService> service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create();
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MyFirebaseMessagingService.class), service.get().onBind(bind));
        FcmBroadcastProcessor.reset();
        Task<Integer> handled = new FcmBroadcastProcessor(app).process(event);
        for (int i = 0; i < 100 && !handled.isComplete(); i++) {
            settle(1);
        }
        service.destroy();
    }

    /**
     * What the FCM library does on a device when Google hands it a new token: it keeps the token in its store (the
     * one FirebaseInstanceId.getToken reads) before it tells the app's service (onNewToken).
     */
    static void saveFirebaseToken(Application app, String token) throws Exception {
        FirebaseInstanceId.getInstance();
        Field field = FirebaseInstanceId.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class,
                String.class, String.class);
        save.setAccessible(true);
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        save.invoke(store, "", app.getString(R.string.gcm_defaultSenderId), "*", token, version);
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

    /** A page's call of window.android.<method>(args): on the web view's JavaBridge thread, not the main thread. */
    private static void callBridge(MainActivity activity, String call) throws Exception {
        String[] parts = call.split(":", 2);
        String[] args = parts.length > 1 ? parts[1].split("\\|", -1) : new String[0];
        Object bridge = shadowOf(MainActivity.webView).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(parts[0]) && m.getParameterCount() == args.length) {
                Object[] result = new Object[1];
                Thread page = new Thread(() -> {
                    try {
                        result[0] = m.invoke(bridge, (Object[]) args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }, "JavaBridge");
                page.start();
                page.join();
                System.out.println("bridge " + parts[0] + " -> " + result[0]);
                settle(20);
                return;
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
        // Drawn as the frame of now (Robolectric draws no frames of its own): a view animation that has run shows its
        // end state, e.g. the intro frame that slid out of view
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"),
                "mDrawingTime", android.os.SystemClock.uptimeMillis());
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        for (ShopServer.Request r : ShopServer.start().requests()) {
            if (r.path.startsWith("/api/")) {
                System.out.println("== push server got: " + r);
            }
        }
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
