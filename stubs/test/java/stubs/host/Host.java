/*
 * Unlike Android, a service is created only when startServices drains Robolectric's record of
 * start intents, and run does that between looper idles. Its onStartCommand is called directly,
 * with a start id that counts up across all services. Host never calls onDestroy, even after
 * stopSelf, so later intents reach the same instance without a second onCreate. An activity is
 * launched only when follow is called.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Android host around the app, for the start and the tests: it loads the sample
 * library into the MediaStore stand-in, grants storage access, creates the services that the app
 * starts (Robolectric only records startService) and the activities that it starts, and lets the
 * main looper's time run.
 */
public final class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private int startId;
    /** The app's background tasks under way, with the thread that runs each once it has begun. */
    private final Map<Runnable, Thread[]> tasks = new ConcurrentHashMap<>();
    /** Runs the app's background tasks and Glide's loads; run() waits for each that it runs. */
    private final ExecutorService pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<>(), runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }) {
        @Override
        public void execute(Runnable task) {
            Thread[] runner = new Thread[1];
            tasks.put(task, runner);
            super.execute(() -> {
                runner[0] = Thread.currentThread();
                try {
                    task.run();
                } finally {
                    tasks.remove(task);
                }
            });
        }
    };

    public Host(boolean grantStorage) throws Exception {
        freshProcess();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        Glide.setup(new GlideBuilder(app).setDiskCacheService(pool).setResizeService(pool));
        SampleLibrary.install(app);
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        startServices();
    }

    /** A new process: the service and the Glide left by an earlier test in this JVM are gone. */
    private static void freshProcess() throws Exception {
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Class<?> service = Class.forName("com.velvirix.musicplayer.background.MusicService");
        java.lang.reflect.Field instance = service.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        service.getField("isRunning").setBoolean(null, false);
    }

    /** Creates each started service once, as Android would, and hands it every start intent. */
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            Service service = services.get(component.getClassName());
            if (service == null) {
                try {
                    Class<? extends Service> type =
                            Class.forName(component.getClassName()).asSubclass(Service.class);
                    service = Robolectric.buildService(type, intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component.getClassName(), service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Lets the main looper's clock run for the given time, with the services that it starts, then
     * waits until each background task has ended or sleeps (the seek bars' loops) and the main
     * looper has run what they posted.
     */
    public void run(long millis) {
        // Main-looper time moves only here, by the given millis, while the pool's threads run on
        // real time; on a device both clocks run on their own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            if (quiet() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new IllegalStateException("background work did not settle");
    }

    private boolean quiet() {
        for (Thread[] runner : tasks.values()) {
            Thread thread = runner[0];
            if (thread == null || (thread.getState() != Thread.State.TIMED_WAITING
                    && thread.getState() != Thread.State.WAITING)) {
                return false;
            }
        }
        return true;
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        run(0);
        return controller.get();
    }

    /** Launches the activity that from started, if any, and returns it. */
    public Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the activity, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
