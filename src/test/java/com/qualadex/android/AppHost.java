package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualadex.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app in Robolectric the way the platform would: starts activities and follows the ones
 * the app starts (delivering results), lets the main looper and the loaders' threads run, runs the
 * content syncs the app requests through its registered sync service and the jobs it schedules or
 * enqueues. The backend stand-in listens on 443 for the whole test JVM.
 */
public final class AppHost {

    /**
     * runSyncs only looks at sync requests for this authority and account type.
     */
    private static final String AUTHORITY = "com.qualadex.nursing.provider.DatabaseProvider";
    private static final String ACCOUNT_TYPE = "com.qualadex.nursing.sync.content";

    private static StubServer sServer;

    /** Work enqueued to JobScheduler (JobIntentService), filled by {@link RecordingJobScheduler}. */
    static final List<Object[]> sEnqueuedWork = new ArrayList<>();

    /** True while a content sync runs (what ContentResolver.isSyncActive reports). */
    static volatile boolean sSyncRunning;

    /**
     * The top of the deque is the activity on top: launch pushes, and top() peeks.
     */
    private final Deque<Entry> mStack = new ArrayDeque<>();
    private final List<Intent> mExternalIntents = new ArrayList<>();
    private Activity mLastActivity;

    /**
     * caller and requestCode let a finishing activity's result reach the activity that started it;
     * requestCode -1 means no result is expected.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    /**
     * The backend stand-in, started once on 443 with the keystore the build makes. Robolectric
     * loads the test classes again in each of its sandboxes (e.g. per graphics mode), so the
     * stand-in of another sandbox in this JVM gives way to this one's.
     */
    public static synchronized StubServer server() {
        // System properties are shared by every class loader in the JVM, so a server started in
        // another Robolectric sandbox is found here.
        Object running = System.getProperties().get("stub.server");
        if (sServer == null || running != sServer) {
            try {
                if (running != null) {
                    // That server's class comes from another loader and cannot be cast to this
                    // StubServer, so stop is called by reflection. This frees port 443 for the new
                    // one.
                    running.getClass().getMethod("stop").invoke(running);
                }
                sServer = new StubServer();
                sServer.start(443, "target/stub/stub.p12", "changeit");
                System.getProperties().put("stub.server", sServer);
            } catch (Exception e) {
                throw new IllegalStateException("the backend stand-in could not start on 443", e);
            }
        }
        return sServer;
    }

    public AppHost() {
        server();
        // Guarded by its own monitor, as in runJobs.
        synchronized (sEnqueuedWork) {
            sEnqueuedWork.clear();
        }
        // The platform creates the app's content providers as its process starts (Robolectric
        // only on first use): Picasso's gives Picasso.get() its context.
        try {
            for (android.content.pm.ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                // Acquiring a client makes Robolectric create the provider; the client itself is
                // not needed.
                app().getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The system keeps the battery state as a sticky broadcast.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        // The device is online: its networks reach the internet.
        android.net.ConnectivityManager connectivity = app().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        // Every network the shadow reports gets internet and Wi-Fi capabilities, so any check on a
        // network sees the device as online.
        for (android.net.Network network : connectivity.getAllNetworks()) {
            shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        }
    }

    /**
     * Each test is a new start of the app's process, but Robolectric keeps the classes (and their
     * statics) loaded between tests: the singletons the app keeps in static fields (holding the
     * previous test's Context and data) are dropped, as a new process would not have them.
     */
    static void startNewProcess() {
        // Roots whose directory is absent from target/classes are skipped.
        for (String root : new String[]{"com/qualadex/android", "app/device", "app/net", "com/sailthru", "com/localytics", "com/android/billingclient"}) {
            File dir = new File("target/classes/" + root);
            if (dir.isDirectory()) {
                resetSingletons(dir, root.replace('/', '.'));
            }
        }
    }

    private static void resetSingletons(File dir, String packageName) {
        for (File file : dir.listFiles()) {
            String name = file.getName();
            if (file.isDirectory()) {
                resetSingletons(file, packageName + "." + name);
            } else if (name.endsWith(".class") && !name.startsWith("R.") && !name.startsWith("R$")) {
                try {
                    // Loaded without initializing, so finding a class here never runs its static
                    // initializers.
                    Class<?> type = Class.forName(packageName + "." + name.substring(0, name.length() - 6), false, AppHost.class.getClassLoader());
                    for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        // A static field holding its own class, a Context, or one of these names
                        // counts as a singleton.
                        boolean singleton = field.getType() == type || field.getType() == android.content.Context.class
                                || field.getName().matches("s?[Ii]nstance|sSyncAdapter|cachedDevice|sPurchases|sSkuDetails");
                        // Primitives are never touched, and there is no null to set them to.
                        if (java.lang.reflect.Modifier.isStatic(modifiers) && singleton && !field.getType().isPrimitive()) {
                            field.setAccessible(true);
                            Object value = field.get(null);
                            // Maps are cleared, even final ones. A final field that is not a map
                            // is left as it is, since it cannot be set.
                            if (value instanceof Map) {
                                ((Map<?, ?>) value).clear();
                            } else if (!java.lang.reflect.Modifier.isFinal(modifiers)) {
                                field.set(null, null);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // A class that can't load here (or has no such field) keeps no singleton.
                }
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sends a request to the backend stand-in as another client would (to prepare a test's data),
     * with the user's email and token headers when given; returns the answer's body.
     */
    public static String api(String method, String path, String body, String email, String token) throws Exception {
        server();
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("https://web-service.example/api/v3/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (email != null) {
            connection.setRequestProperty(app().getString(R.string.api_header_x_user_email), email);
            connection.setRequestProperty(app().getString(R.string.api_header_x_user_token), token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // A status of 400 or more has its body in the error stream, which can be null; that gives
        // an empty answer.
        java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String answer = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + status + " " + answer);
        }
        return answer;
    }

    /**
     * Makes a user on the backend stand-in as an earlier install of the app would have (signed
     * up, then the free plan's receipt uploaded after the onboarding questionnaire).
     */
    public static void createUser(String email, String password) throws Exception {
        // Email and password go into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        String user = api("POST", "user", "{\"user\":{\"first_name\":\"Pat\",\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"password_confirmation\":\"" + password + "\"}}", null, null);
        // The token from the signup answer authenticates the two requests that follow.
        String token = new com.google.gson.JsonParser().parse(user).getAsJsonObject().get("authentication_token").getAsString();
        api("PUT", "user", "{\"user\":{\"classification\":\"student\"}}", email, token);
        api("POST", "purchase_receipts", "{\"purchase_receipts\":[{\"purchase_order_id\":1,\"platform\":\"android\",\"payment_method\":\"unknown\"}]}", email, token);
    }

    /** Starts the activity the intent names, as the launcher or another app would, and settles. */
    public Activity start(Intent intent) {
        launch(intent, null, -1);
        return settle();
    }

    /** Starts the launcher activity of the app, as the launcher does. */
    public Activity startLauncher() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** The activity on top, or null when the app has no activity left. */
    public Activity top() {
        Entry entry = mStack.peek();
        return entry == null ? null : entry.controller.get();
    }

    /** Intents the app sent outside itself (browser, e-mail, store). */
    public List<Intent> externalIntents() {
        return mExternalIntents;
    }

    /**
     * Lets everything the app set going run to its end: main looper messages (advancing the clock
     * to delayed ones a few seconds ahead), loader threads, requested syncs, scheduled and enqueued
     * jobs, and the activities the app starts or finishes.
     */
    public Activity settle() {
        // Ends after five quiet rounds in a row (each sleeps 50 ms, so at least about 250 ms of
        // calm) or after 90 seconds.
        long deadline = System.currentTimeMillis() + 90_000;
        long advanced = 0;
        int quiet = 0;
        while (System.currentTimeMillis() < deadline && quiet < 5) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            // The non-short-circuit | makes all three run every round, even when an earlier one
            // already did work.
            boolean worked = runSyncs() | runJobs() | followActivities();
            if (worked || appThreadsBusy() || loadersRunning()) {
                quiet = 0;
                sleep(15);
                continue;
            }
            // Time from now until the main looper's next delayed message.
            Duration next = looper.getNextScheduledTaskTime().minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis()));
            // The clock moves only to messages due within 3 seconds, and by at most 10 seconds in
            // total per settle. A message 5 seconds ahead stays pending, so repeating timers
            // cannot keep the loop going.
            if (!looper.isIdle() || (next.toMillis() > 0 && next.toMillis() <= 3000 && advanced < 10_000
                    && !looper.getNextScheduledTaskTime().isZero())) {
                // A looper that is not idle may have a message already due (next at or below 0);
                // it is then run without moving the clock.
                long step = Math.max(next.toMillis(), 0);
                looper.idleFor(Duration.ofMillis(step));
                advanced += step;
                quiet = 0;
                continue;
            }
            quiet++;
            // Long enough for a loader's pool thread just handed its work to start on a busy machine.
            sleep(50);
        }
        return top();
    }

    /**
     * The user leaves the app (home button) and comes back to it. It does not settle: what shows
     * for a while on the return would be gone after {@link #settle()}.
     */
    public Activity leaveAndReturn() {
        // Lifecycle order of leaving and returning; the activity is not recreated.
        mStack.peek().controller.pause().stop().restart().resume();
        return top();
    }

    /** The device turns: the top activity is made again from its saved state. */
    public Activity recreate() {
        mStack.peek().controller.recreate();
        return settle();
    }

    /** Lets the main looper run, without moving the clock, until the top activity shows the text. */
    public Activity awaitText(String text) {
        long deadline = System.currentTimeMillis() + 30_000;
        // Only runs messages already due; delayed ones wait.
        while (!texts(top()).contains(text) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        return top();
    }

    /** Advances the clock by the given time and settles. */
    public Activity advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        return settle();
    }

    /** The texts of the views shown on the top activity's window, in layout order. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the views shown under root, in layout order. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out, so each line of the result holds a visible text.
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Writes a PNG of the activity's window (needs native graphics). */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At least 1 by 1 pixel, since Bitmap.createBitmap throws on a zero width or height before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private void launch(Intent intent, Entry caller, int requestCode) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved first; one resolving to another package, or to nothing,
        // is recorded as external and not started.
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app().getPackageName().equals(info.activityInfo.packageName)) {
                mExternalIntents.add(intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> type;
        try {
            // A named class that cannot load here is treated as an activity outside the app.
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            mExternalIntents.add(intent);
            return;
        }
        // CLEAR_TASK destroys every activity. CLEAR_TOP with an existing instance of the class
        // destroys those above it and hands it the new intent; with none, a new instance is
        // started as usual.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                mStack.pop().controller.pause().stop().destroy();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Entry entry : mStack) {
                if (entry.controller.get().getClass() == type) {
                    while (mStack.peek() != entry) {
                        mStack.pop().controller.pause().stop().destroy();
                    }
                    entry.controller.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        // The activity being covered is paused and stopped, as on a device.
        Entry below = mStack.peek();
        if (below != null) {
            below.controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        mStack.push(new Entry(controller, caller, requestCode, intent));
        mLastActivity = controller.get();
    }

    private boolean followActivities() {
        boolean worked = false;
        // Finished activities leave the stack, handing their result to the activity that asked.
        for (Entry entry : new ArrayList<>(mStack)) {
            Activity activity = entry.controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean wasTop = mStack.peek() == entry;
                mStack.remove(entry);
                // An activity already destroyed is not driven through its lifecycle again.
                if (!activity.isDestroyed()) {
                    entry.controller.pause().stop().destroy();
                }
                ShadowActivity shadow = shadowOf(activity);
                // A result is delivered only when one was asked for (requestCode 0 or more) and
                // the caller is still on the stack.
                if (entry.requestCode >= 0 && entry.caller != null && mStack.contains(entry.caller)) {
                    shadowOf(entry.caller.controller.get()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                // Only when the removed activity was on top does the one now on top come back to
                // the foreground.
                if (wasTop && mStack.peek() != null) {
                    mStack.peek().controller.restart().resume();
                }
                worked = true;
            }
        }
        Activity top = top();
        // Robolectric logs each start in two global lists, read through any activity's shadow.
        Activity any = top != null ? top : mLastActivity;
        while (any != null) {
            ShadowActivity.IntentForResult started = shadowOf(any).getNextStartedActivityForResult();
            if (started == null) {
                break;
            }
            // The same start is also logged in the application's list; it is taken off there so
            // the block below cannot start it a second time.
            shadowOf(app()).getNextStartedActivity();
            launch(started.intent, mStack.peek(), started.requestCode);
            worked = true;
            any = top();
        }
        // With no activity left, starts made through the application context are followed, with no
        // result expected.
        if (any == null) {
            Intent started = shadowOf(app()).getNextStartedActivity();
            if (started != null) {
                launch(started, null, -1);
                worked = true;
            }
        }
        return worked;
    }

    /** Runs each content sync the app requested, through the app's sync service. */
    private boolean runSyncs() {
        boolean worked = false;
        for (Account account : AccountManager.get(app()).getAccountsByType(ACCOUNT_TYPE)) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
            if (status == null || status.syncRequests <= 0) {
                continue;
            }
            // Requests counted before the sync. Ones made while it runs remain: 1 before and 1
            // during leaves 2 - 1 = 1 for the next round.
            int requests = status.syncRequests;
            sSyncRunning = true;
            try {
                // The extras are copied so the sync cannot change the stored ones.
                runSync(account, new android.os.Bundle(status.syncExtras == null ? android.os.Bundle.EMPTY : status.syncExtras));
            } finally {
                sSyncRunning = false;
            }
            status.syncRequests = Math.max(0, status.syncRequests - requests);
            worked = true;
        }
        return worked;
    }

    private void runSync(Account account, android.os.Bundle extras) {
        List<ResolveInfo> services = app().getPackageManager().queryIntentServices(new Intent("android.content.SyncAdapter").setPackage(app().getPackageName()), 0);
        // The first service in the package that handles the sync adapter action runs every sync.
        Class<? extends Service> type = serviceClass(services.get(0).serviceInfo.name);
        Service service = Robolectric.buildService(type).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        CountDownLatch finished = new CountDownLatch(1);
        // The sync manager calls as the system; the adapter ignores other callers.
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        try {
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    finished.countDown();
                }
            }, AUTHORITY, account, extras);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            // Reset even when startSync throws, so later binder calls are not seen as coming from
            // the system.
            org.robolectric.shadows.ShadowBinder.reset();
        }
        // Returns only after the adapter reports onFinished.
        await(finished);
    }

    /** Runs the jobs scheduled with JobScheduler and the work enqueued to JobIntentServices. */
    private boolean runJobs() {
        boolean worked = false;
        List<Object[]> work;
        synchronized (sEnqueuedWork) {
            // Work is taken out under the lock and run without holding it, so running jobs can
            // enqueue more work.
            work = new ArrayList<>(sEnqueuedWork);
            sEnqueuedWork.clear();
        }
        android.app.job.JobScheduler scheduler = app().getSystemService(android.app.job.JobScheduler.class);
        for (Object[] item : work) {
            JobInfo job = (JobInfo) item[0];
            // Cancelled before running so the pending-jobs loop below does not run it again.
            scheduler.cancel(job.getId());
            runJob(job, (JobWorkItem) item[1]);
            worked = true;
        }
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Periodic and delayed jobs are left pending; runScheduledJob runs them.
            if (job.isPeriodic() || job.getMinLatencyMillis() > 0) {
                continue;
            }
            scheduler.cancel(job.getId());
            runJob(job, null);
            worked = true;
        }
        return worked;
    }

    /** Runs one due job now: the pending jobs with a delay run when the test moves the clock. */
    public void runScheduledJob(int jobId) {
        android.app.job.JobScheduler scheduler = app().getSystemService(android.app.job.JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(jobId);
        scheduler.cancel(jobId);
        runJob(job, null);
        settle();
    }

    private void runJob(JobInfo job, JobWorkItem workItem) {
        Service service = Robolectric.buildService(serviceClass(job.getService().getClassName())).create().get();
        IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent()));
        CountDownLatch finished = new CountDownLatch(1);
        Deque<JobWorkItem> queue = new ArrayDeque<>();
        if (workItem != null) {
            queue.add(workItem);
        }
        IJobCallback callback = new IJobCallback.Stub() {
            @Override
            public void acknowledgeStartMessage(int jobId, boolean ongoing) {
                // ongoing false means onStartJob returned false: the job is already done.
                if (!ongoing) {
                    finished.countDown();
                }
            }

            @Override
            public void acknowledgeStopMessage(int jobId, boolean reschedule) {
            }

            @Override
            public synchronized JobWorkItem dequeueWork(int jobId) {
                JobWorkItem item = queue.poll();
                // The system ends a job whose work queue is empty.
                if (item == null) {
                    finished.countDown();
                }
                return item;
            }

            @Override
            public boolean completeWork(int jobId, int workId) {
                return true;
            }

            @Override
            public void jobFinished(int jobId, boolean reschedule) {
                finished.countDown();
            }

            @Override
            public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
            }

            @Override
            public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
            }

            @Override
            public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
            }

            @Override
            public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
            }

            @Override
            public void setNotification(int jobId, int id, Notification notification, int policy) {
            }
        };
        // Only the callback binder, job ID and extras are taken from the job; every other
        // parameter is empty.
        JobParameters params = new JobParameters(callback.asBinder(), null, job.getId(), job.getExtras(), job.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
        try {
            engine.startJob(params);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        await(finished);
        // The service is destroyed only after the job has finished.
        service.onDestroy();
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for background work while the main looper keeps running the messages it posts. */
    private static void await(CountDownLatch latch) {
        long deadline = System.currentTimeMillis() + 60_000;
        try {
            // Polls every 10 ms and runs the main looper in between, so background work waiting on
            // the main thread can finish. After 60 seconds it fails with every thread's stack.
            while (!latch.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > deadline) {
                    StringBuilder threads = new StringBuilder();
                    Thread.getAllStackTraces().forEach((thread, frames) -> {
                        threads.append('\n').append(thread.getName()).append(':');
                        for (StackTraceElement frame : frames) {
                            threads.append("\n  ").append(frame);
                        }
                    });
                    throw new IllegalStateException("background work did not finish" + threads);
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while a loader of an activity or of one of its fragments has not delivered yet. */
    private boolean loadersRunning() {
        for (Entry entry : mStack) {
            Activity activity = entry.controller.get();
            if (activity instanceof androidx.fragment.app.FragmentActivity) {
                // Loaders of fragments count as well, down through child fragments.
                if (androidx.loader.app.LoaderManager.getInstance((androidx.fragment.app.FragmentActivity) activity).hasRunningLoaders()
                        || loadersRunning(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean loadersRunning(androidx.fragment.app.FragmentManager fragments) {
        for (androidx.fragment.app.Fragment fragment : fragments.getFragments()) {
            // Only fragments still added count; a removed fragment's loaders are ignored.
            if (fragment.isAdded() && (androidx.loader.app.LoaderManager.getInstance(fragment).hasRunningLoaders()
                    || loadersRunning(fragment.getChildFragmentManager()))) {
                return true;
            }
        }
        return false;
    }

    /** True while a thread other than this one runs the app's code (a loader, a request). */
    private static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped, as are AppHost's own frames, so this class's waiting
            // never counts as app work.
            if (entry.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                String name = frame.getClassName();
                if ((name.startsWith("com.qualadex.android") || name.startsWith("app.device") || name.startsWith("app.net"))
                        && !name.startsWith("com.qualadex.android.AppHost")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
