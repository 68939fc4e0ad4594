package com.norlaria.hymnallite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.model.hymnal.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the Firebase provider first, then MainActivity from the
 * launcher intent. AsyncTasks run at once; their results wait for the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HymnalTestCase {
    protected Context context;

    @Before
    public void startHost() {
        context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norlaria.hymnallite.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        FirebaseApp.clearInstancesForTest();
    }

    protected ActivityController<MainActivity> startMain(Bundle extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Starts the activity that the given one started last, as the host would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps a bottom-navigation tab and returns the fragment it shows. */
    protected static Fragment select(MainActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.viewpager_main);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the song rows a list shows, separators left out. */
    protected static List<String> songNames(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof Song && !((Song) item).isSeparator()) {
                names.add(((Song) item).getName());
            }
        }
        return names;
    }
}
