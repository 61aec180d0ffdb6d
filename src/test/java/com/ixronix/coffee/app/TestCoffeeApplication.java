package com.ixronix.coffee.app;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixronix.coffee.data.database.helpers.AppDb;
import com.ixronix.coffee.data.database.helpers.DaoHelper;
import com.ixronix.coffee.data.firebase.FirebaseDbProvider;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.network.ApiClient;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a process start, used by Robolectric in place of CoffeeApplication (it picks
 * "Test" + the manifest's application class by itself): a device installs the manifest's content
 * providers (Firebase's and Facebook's initialisers) before Application.onCreate and signs the
 * installed app (AppSecret reads the signature); Robolectric does neither. This device has no
 * Google Play services, so binding their advertising-id service fails, as it would on such a
 * device (Robolectric would otherwise accept the binding and never connect it, and the Facebook
 * SDK would wait for it forever on a shared AsyncTask thread). Each test gets a fresh
 * application, so the app's process-wide singletons and caches and the in-memory Firebase tree are dropped
 * here too (also LocalBroadcastManager's: a chat screen that a test left open would otherwise hear the
 * next test's "new_message" broadcasts and mark its messages read), and the local API server is started
 * (and emptied) before anything reads HttpParams.
 * A test's background work (server calls, RxJava's io work, database AsyncTasks) is let finish, and
 * its replies delivered, when the test ends (onTerminate), so none of it lands in the next test.
 */
public class TestCoffeeApplication extends CoffeeApplication {

    /** RxJava's io work runs here, so that atRest can tell when it is done. */
    private static final ThreadPoolExecutor RX_IO = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), work -> {
                Thread thread = new Thread(work, "RxIo");
                thread.setDaemon(true);
                return thread;
            });
    private static final Scheduler IO = Schedulers.from(RX_IO);

    @Override
    public void onCreate() {
        ApiServer.startOnce().reset();
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("c0ffee")};
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        RxJavaPlugins.setIoSchedulerHandler(io -> IO);
        try {
            DaoHelper db = (DaoHelper) field(AppDb.class, "appDb").get(null);
            if (db != null) db.close();
            field(AppDb.class, "appDb").set(null, null);
            field(AppPreference.class, "appPreference").set(null, null);
            field(MyProfileInfo.class, "userModel").set(null, null);
            field(FirebaseDbProvider.class, "firebaseDbProvider").set(null, null);
            field(LocalBroadcastManager.class, "mInstance").set(null, null);
            Class<?> tree = Class.forName("com.google.firebase.database.Tree");
            field(tree, "root").set(null, null);
            ((Map<?, ?>) field(tree, "LISTENERS").get(null)).clear();
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).newInstance()).attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Robolectric ends each test here. Work the test left running would otherwise finish during
     * the next test: a late request counts on the emptied server, a late reply or database task
     * fills the next test's database or rebuilds a singleton on this (old) application. So the main
     * looper is idled until the app is at rest.
     */
    @Override
    public void onTerminate() {
        long end = System.currentTimeMillis() + 30000;
        while (!atRest()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the test's background work still runs 30 s after it");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onTerminate();
    }

    /** No server call, io work or AsyncTask is under way, and no reply waits on the main looper. */
    public static boolean atRest() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || RX_IO.getActiveCount() > 0) return false;
        try {
            Object api = field(ApiClient.class, "apiInterface").get(null);
            if (api != null) {
                Object handler = Proxy.getInvocationHandler(api);
                Field retrofit = null;
                for (Field f : handler.getClass().getDeclaredFields()) if (f.getType() == Retrofit.class) retrofit = f;
                retrofit.setAccessible(true);
                Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
                if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return false;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // checked last: a reply is posted before its call or task counts as done
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
