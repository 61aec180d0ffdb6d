package com.ixronix.coffee.app;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;

import com.ixronix.coffee.data.database.helpers.AppDb;
import com.ixronix.coffee.data.database.helpers.DaoHelper;
import com.ixronix.coffee.data.preference.AppPreference;

import java.lang.reflect.Field;
import java.util.Map;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a process start, used by Robolectric in place of CoffeeApplication (it picks
 * "Test" + the manifest's application class by itself): a device installs the manifest's content
 * providers (Firebase's and Facebook's initialisers) before Application.onCreate and signs the
 * installed app (AppSecret reads the signature); Robolectric does neither. Each test gets a fresh
 * application, so the app's process-wide singletons and the in-memory Firebase tree are dropped
 * here too, and the local API server is started (and emptied) before anything reads HttpParams.
 */
public class TestCoffeeApplication extends CoffeeApplication {

    @Override
    public void onCreate() {
        ApiServer.startOnce().reset();
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("c0ffee")};
        try {
            DaoHelper db = (DaoHelper) field(AppDb.class, "appDb").get(null);
            if (db != null) db.close();
            field(AppDb.class, "appDb").set(null, null);
            field(AppPreference.class, "appPreference").set(null, null);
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

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
