package com.obvinor.puss;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.db.DbHelper;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.common.util.PussClient;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.obvinor.puss.xmpp.service.ImServiceConstants;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the job tests and the start: the stub server on a loopback port (the app
 * reaches it through UrlUtils' puss.base.url), the app launched from its manifest's launcher
 * intent, and the activities and services that it starts, started as Android would.
 */
public class AppHarness {
    private static StubServer server;
    /** The activities alive, the top one last. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /** The stub server, started once for this JVM with fresh seed data on each call. */
    public static synchronized StubServer server() {
        // the process of the test before ends: its activities go, and with them their subscriptions
        for (ActivityController<? extends Activity> controller : stack) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // an activity that was not resumed; it is gone all the same
            }
        }
        stack.clear();
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // it was bound to the process of the test before; it is gone all the same
            }
        }
        services.clear();
        newProcess();
        try {
            if (server == null) {
                keepOnThisMachine();
                server = new StubServer(0).start();
                System.setProperty("puss.base.url", server.baseUrl());
            }
            server.reset();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app is installed and its process starts anew: the singletons that the
     * process before left (its account, XMPP manager, database, cache) are dropped, the
     * application before leaves the event bus, and this test's application starts again.
     */
    private static void newProcess() {
        // the app's bus starts empty: no application or screen of a test before hears this one's events
        try {
            Field bus = EventBus.class.getDeclaredField("BUS");
            bus.setAccessible(true);
            for (String name : new String[] {"handlersByType", "producersByType"}) {
                Field handlers = Bus.class.getDeclaredField(name);
                handlers.setAccessible(true);
                ((Map<?, ?>) handlers.get(bus.get(null))).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // what the process before still had under way ends before the new one starts
        settle();
        try {
            // greenrobot's default bus (MainTabActivity and the fragments use it) starts anew too,
            // delivering on this test's main looper
            Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a fresh install: no preferences are left from the test before
        File prefs = new File(app().getApplicationInfo().dataDir, "shared_prefs");
        for (String file : prefs.exists() ? prefs.list() : new String[0]) {
            app().deleteSharedPreferences(file.replace(".xml", ""));
        }
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root.resolve("com/obvinor/puss"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                // only a class that names its own type can keep an instance of itself: load just those
                String descriptor = "L" + name.replace('.', '/') + ";";
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(descriptor)) {
                    continue;
                }
                Class<?> type = Class.forName(name, false, AppHarness.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type
                            && !Application.class.isAssignableFrom(type)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // the application object starts empty too, as a new one would
            for (Field field : app().getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(app(), field.getType() == boolean.class ? false : field.getType().isPrimitive() ? (Object) 0 : null);
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        bindServices();
        app().onCreate();
    }

    /**
     * The runs reach only this machine: a URL of any other host (the app names a few, such as
     * its users' default background picture) goes to a closed loopback port and fails at once.
     */
    private static void keepOnThisMachine() {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host == null || host.equals("localhost") || host.startsWith("127.")) {
                    return direct.select(uri);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private static int running(OkHttpClient client) {
        return client == null ? 0 : client.getDispatcher().getRunningCallCount();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest names for the launcher intent. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The launcher's way to the guide for a new user, once the guide's visitor token is there, as
     * it is by the time a person has read the guide and taps on.
     */
    public static Activity guide() {
        launch();
        Activity guide = next();
        waitUntil("visitor token", () -> PussApplication.getInstance().getAccountManager().getPullVisitorResult());
        return guide;
    }

    /**
     * Logs in from the launcher as a user does: the guide, its log-in button, the mobile and the
     * seed users' password typed, the log-in tapped. Returns the main tabs that open.
     */
    public static Activity logIn(String mobile) {
        click(guide(), R.id.btn_login);
        Activity login = next();
        type(login, R.id.et_user_name, mobile);
        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_login_with_bb);
        Activity[] tabs = new Activity[1];
        waitUntil("main tabs", () -> (tabs[0] = next()) != null);
        return tabs[0];
    }

    /**
     * Starts the screen that the app asked for while the server waits (it answers under the
     * store's lock), as a phone's network is slower than a screen's start: many screens ask in
     * onCreate and listen from onStart.
     */
    public static Activity up() {
        synchronized (server.store) {
            return next();
        }
    }

    /** From the group tab of the main tabs, the page of the joined group pid, started as up() does. */
    public static Activity groupPage(Activity tabs, long pid) {
        Predicate<Object> group = item -> item instanceof GroupModel && ((GroupModel) item).id == pid;
        waitUntil("joined groups", () -> rowOf(tabs.findViewById(R.id.group_list_view), group) >= 0);
        tapRow(tabs, R.id.group_list_view, group);
        return up();
    }

    /** Whether the view of that id is shown with exactly that text (a count's badge). */
    public static boolean shown(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        return view.isShown() && text.equals(view.getText().toString());
    }

    /** The top activity made again from its saved state, as when the phone turns. */
    public static void recreate() {
        stack.get(stack.size() - 1).recreate();
        idle();
    }

    /** Starts the next activity that the app asked for, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** The service of that class, created on first use; one instance each, as Android keeps. */
    public static Service service(String className) {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(className);
                controller = Robolectric.buildService(type).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(className, controller);
        }
        return controller.get();
    }

    /** Starts every service that the app asked for so far. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            service(intent.getComponent().getClassName());
            services.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** What the app binds to (the XMPP service) answers with its service's binder. */
    private static void bindServices() {
        ComponentName component = ImServiceConstants.IM_SERVICE_COMPONENT;
        Service service = service(component.getClassName());
        shadowOf(app()).setComponentNameAndServiceForBindService(component, service.onBind(new Intent().setComponent(component)));
    }

    /**
     * Lets the requests and background tasks under way end and their answers reach the main
     * thread. A test calls it when it ends (@After), while its application still lives: an answer
     * that came later would be handed to the next test's new main thread before that test starts.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (running(PussClient.client) + running(PussClient.noCacheClient)
                + ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new database for the next reads and writes: DbHelper keeps the one it opened in a static field. */
    public static void freshDatabase() throws ReflectiveOperationException {
        Field field = DbHelper.class.getDeclaredField("_dbHelper");
        field.setAccessible(true);
        DbHelper previous = (DbHelper) field.get(null);
        if (previous != null) {
            previous.getDb().close();
        }
        field.set(null, null);
    }

    /** The activity on top, or null. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs what is due on the main thread and the services asked for, and ends the activities
     * that finished, bringing back the one beneath.
     */
    public static void idle() {
        startServices();
        shadowOf(Looper.getMainLooper()).idle();
        boolean topEnded = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                if (i == stack.size() - 1) {
                    controller.pause();
                    topEnded = true;
                    deliverResult(controller.get(), i > 0 ? stack.get(i - 1).get() : null);
                }
                controller.stop().destroy();
                stack.remove(i);
            }
        }
        if (topEnded && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished activity's result to the activity beneath when that one asked for it. */
    private static void deliverResult(Activity finished, Activity beneath) {
        if (beneath == null) {
            return;
        }
        try {
            shadowOf(beneath).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException e) {
            // it was not started for a result
        }
    }

    /** Lets the network and the main thread work until the condition holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        String name = activity.getLocalClassName() + " " + activity.getResources().getResourceEntryName(id);
        assertTrue("not there: " + name, view != null);
        assertTrue("not shown: " + name, view.isShown());
        view.performClick();
        idle();
    }

    /** A call of another user (by mobile, with the seed password) to the stub server; returns the answer. */
    public static JSONObject as(String mobile, String path, String... params) throws IOException {
        JSONObject login = post("/login/uLoginByMobile.json", "", "mobile", mobile, "pwd", "5d7845ac6ee7cfffafc5fe5f35cf666d");
        assertNotNull(login.toJSONString(), login.getJSONObject("attachment"));
        return post(path, login.getJSONObject("attachment").getString("token"), params);
    }

    /** A form POST to the stub server with that token; returns the answer. */
    public static JSONObject post(String path, String token, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts that the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown under root (a list row, a dialog's window), in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** A finger's tap near the top left corner of the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The position of the list's first item that passes the test, or -1. */
    public static int rowOf(ListView list, Predicate<Object> test) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && test.test(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the first row of the list whose item passes the test. */
    public static void tapRow(Activity activity, int listId, Predicate<Object> test) {
        ListView list = activity.findViewById(listId);
        int row = rowOf(list, test);
        assertTrue("no such row", row >= 0);
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        idle();
    }

    /** The aid of an event row's item, or 0 for a row of another kind. */
    public static long aid(Object item) {
        try {
            return item.getClass().getField("aid").getLong(item);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file (under @GraphicsMode(NATIVE)). */
    public static void savePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
