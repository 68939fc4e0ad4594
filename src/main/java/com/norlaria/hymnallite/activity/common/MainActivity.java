/*
 * Hosts the bottom-navigation screen, putting one fragment into the main container for each menu
 * item, and handles launches from the daily-hymn notification. When the launch intent carries an
 * idDaily extra, it saves that hymn under today's date on a background task, sets a one-item
 * navigation list and opens the viewer. It also preloads an interstitial ad, which onResume shows
 * once the user comes back. It keeps the static song-id list and position that other screens
 * share, and getBeforeNext reads neighbours from them. Back goes to the hymnal tab first, and a
 * second press within 2.8 seconds is needed to leave.
 */
package com.norlaria.hymnallite.activity.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.activity.hymnal.BrowserHymnalFragment;
import com.norlaria.hymnallite.activity.hymnal.HymnalListFragment;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.activity.settings.HymnalSettingsFragment;
import com.norlaria.hymnallite.persistence.hymnal.HymnalDailyDAO;
import com.norlaria.hymnallite.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Id of the menu item whose fragment is shown; it starts at 0, so the first navigationSelect
     * in onCreate always inflates.
     */
    private int lastViewId;
    private Utils utils;

    //MENU
    private BottomNavigationView navigation;

    /**
     * Non-null only during the 2800 ms window after the first back press on the hymnal tab; its
     * own task sets it back to null.
     */
    private Timer timerBack;

    public static boolean rewardedVideo;

    /**
     * Song ids the viewer can step through, shared statically by every screen; setActualList
     * replaces the whole list.
     */
    private static List<String> actualList;
    /**
     * Position within actualList counted from 1, as getBeforeNext reads it.
     */
    private static int actualListNumber;
    private HymnalDailyDAO hymnalDailyDAO;
    private boolean isNotificationOpen = false;
    /**
     * Stays true until the first onResume, so the interstitial is not shown on the resume right
     * after onCreate, only on a later one.
     */
    private boolean isStarting = true;
    private InterstitialAd mInterstitialAd;

    private Fragment actualFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //MENU INFLATE
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);

        utils = new Utils(this);
        hymnalDailyDAO = new HymnalDailyDAO(this);

        // Shows the hymnal tab at start.
        navigationSelect(R.id.navigation_hymnal);

        // Initialises the Mobile Ads SDK before the interstitial below is requested.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        //TO FIND HYMNAL NOTIFICATION
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String idDaily = bundle.getString("idDaily");
            if (idDaily != null) {
                // The copy keeps the intent's other extras and adds what the viewer reads: the
                // hymn id, a title and the notification flag.
                Bundle bundleHymnal = new Bundle(bundle);
                bundleHymnal.putString("id", idDaily);
                bundleHymnal.putString("nameHymnalType", getResources().getString(R.string.common_hymnal_daily_title));
                bundleHymnal.putBoolean("isNotification", true);
                // Stores the hymn for today off the main thread.
                new saveHymnalDayAsync().execute(idDaily);

                // A one-item list at position 1 makes getBeforeNext return an empty map, so the
                // viewer has no neighbours to step to.
                MainActivity.setActualList(new ArrayList<String>() {{
                    add(idDaily);
                }});
                MainActivity.setActualListNumber(1);

                utils.openActivity(HymnalViewerActivity.class, bundleHymnal);
                isNotificationOpen = true;

                //PRELOAD ADS
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }

        // Runs on every launch, not only on notification launches.
        getIdTokenFirebase();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: after a notification launch, the first onResume only clears isStarting; the
        // resume after the viewer closes shows the ad if it loaded.
        if (!isStarting && isNotificationOpen && mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
        }
        isStarting = false;
    }

    @Override
    public void onBackPressed() {
        // With no window open, back on another tab returns to the hymnal tab, and back on the
        // hymnal tab shows a hint and opens the window; a press while the window is open falls
        // through to the default back handling.
        if (timerBack == null) {
            if (lastViewId != R.id.navigation_hymnal) {
                navigationSelect(R.id.navigation_hymnal);
            } else {
                utils.toas(getResources().getString(R.string.common_back_a));

                timerBack = new Timer();
                // The task runs on the timer's own thread after 2800 ms, stopping the timer and
                // closing the window.
                timerBack.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerBack.cancel();
                        timerBack = null;
                    }
                }, 2800);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the system chooser to send plain text with a subject and a link;
     * FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen app open as its own task.
     */
    private void shareTextUrl() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
        share.putExtra(Intent.EXTRA_TEXT, "http://hymnal.example/#!/public/privacy-notice");

        startActivity(Intent.createChooser(share, "Share text to..."));
    }

    /**
     * Subscribes to the daily-hymn topic only once the instance id request succeeds; on failure it
     * logs a warning and this launch stays unsubscribed.
     */
    private void getIdTokenFirebase() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("ERROR", "getInstanceId failed", task.getException());
                            return;
                        }
                        FirebaseMessaging.getInstance().subscribeToTopic("lldm-hymnal-daily");
                    }
                });
    }

    /**
     * Sets the menu selection and inflates the matching fragment; the lastViewId check keeps the
     * listener call and this direct call from inflating it twice.
     */
    private void navigationSelect(int viewId) {
        navigation.setSelectedItemId(viewId);
        navigationSelectInflate(viewId);
    }

    private void navigationSelectInflate(int viewId) {
        // Tapping the tab already shown keeps its fragment; an id outside the switch leaves
        // actualFragment unchanged, and that fragment is then put in again.
        if (lastViewId != viewId) {
            utils.hideKeyboard();
            lastViewId = viewId;

            switch (viewId) {
                case R.id.navigation_hymnal:
                    actualFragment = BrowserHymnalFragment.newInstance();
                    break;
                case R.id.navigation_settings:
                    actualFragment = HymnalSettingsFragment.newInstance();
                    break;
                case R.id.navigation_favorites:
                    actualFragment = HymnalListFragment.newInstance(true);
                    break;
                case R.id.navigation_search:
                    actualFragment = SearchFragment.newInstance();
                    break;
                case R.id.navigation_info:
                    actualFragment = InfoFragment.newInstance();
                    break;
            }
            // The empty title clears the action bar title.
            inflateMainFragment(actualFragment, "");
        }
    }

    //FRAGMENTS
    //INFLATE NEW FRAGMENTS --------------------------------------------------------
    private boolean inflateMainFragment(Fragment fragment, String title) {
        // Replaces the container's fragment without adding it to the back stack, so back presses
        // reach onBackPressed; returns false if the transaction throws.
        try {
            if (fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.viewpager_main, fragment);
                ft.commit();
            }

            if (title != null && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    //INFLATE NEW FRAGMENTS --------------------------------------------------------

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true marks the tapped item as selected.
        navigationSelectInflate(item.getItemId());
        return true;
    }

    //FRAGMENTS

    //SAVE HYMNAL IN DB
    private class saveHymnalDayAsync extends AsyncTask<String, Void, Boolean> {
        /**
         * Truncates the current time to local midnight, so 14:35:12.250 becomes 00:00:00.000 the
         * same day and each day's hymn is stored under one date; returns the DAO's result, or null
         * if it throws.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                return hymnalDailyDAO.createHymnalDaily(strings[0], calendar.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    //SAVE HYMNAL IN DB

    public static void setActualList(List<String> actualList) {
        // Drops every null id from the passed list itself, then keeps that same list, not a copy.
        actualList.removeAll(Collections.singleton(null));
        MainActivity.actualList = actualList;
    }

    public static List<String> getActualList() {
        return actualList;
    }

    public static int getActualListNumber() {
        return actualListNumber;
    }

    public static void setActualListNumber(int actualListPosition) {
        actualListNumber = actualListPosition;
    }

    /**
     * Returns the ids next to a position counted from 1: "before" is at index number-2 and "next"
     * at index number. For [a, b, c], number 2 gives before=a and next=c, number 1 gives only
     * next=b, and number 3 only before=b. A null or empty list gives an empty map.
     */
    public static Map<String, String> getBeforeNext(int actualListNumber) {
        Map<String, String> beforeNext = new HashMap<>();
        if (actualList != null && actualList.size() > 0) {
            if (actualListNumber > 1)
                beforeNext.put("before", actualList.get(actualListNumber - 2));
            if (actualListNumber < actualList.size())
                beforeNext.put("next", actualList.get(actualListNumber));
        }

        return beforeNext;
    }
}
