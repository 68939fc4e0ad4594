/*
 * Checks the ad wiring under Robolectric. Start-up initialises the ads library and every screen's
 * banner starts loading. The interstitial of a viewer opened from a notification keeps the viewer
 * open until the ad is closed. A rewarded video sets MainActivity's static rewardedVideo flag.
 */
package com.norlaria.hymnallite;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AdsTest extends HymnalTestCase {

    private static boolean instanceIdFailureLogged() {
        // Robolectric keeps log items per tag, and this looks for the message only among items
        // logged under the tag ERROR.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ERROR")) {
            if (item.msg.equals("getInstanceId failed")) return true;
        }
        return false;
    }

    private static boolean bannerLoading(View screen) {
        return ((AdView) screen.findViewById(R.id.adView)).isLoading();
    }

    @Test
    public void startInitialisesAdsLogsTheFailedInstanceIdAndLoadsEachBanner() throws InterruptedException {
        MainActivity activity = startMain(null).get();
        assertNotNull(MobileAds.getInitializationStatus());
        // Polls at most 50 times, 100 ms apart, running queued main-thread work between tries, so
        // the log entry has up to about five seconds to appear.
        for (int i = 0; i < 50 && !instanceIdFailureLogged(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(instanceIdFailureLogged());

        assertTrue(bannerLoading(select(activity, R.id.navigation_search).getView()));
        assertTrue(bannerLoading(select(activity, R.id.navigation_settings).getView()));
        assertTrue(bannerLoading(ViewerTest.openInHymnal("101").getWindow().getDecorView()));
    }

    @Test
    public void aViewerFromANotificationShowsItsLoadedInterstitialOnBackThenCloses() {
        Bundle extras = new Bundle();
        extras.putString("idDaily", "105");
        HymnalViewerActivity viewer = startNext(startMain(extras).get(), HymnalViewerActivity.class);
        InterstitialAd interstitial = ReflectionHelpers.getField(viewer, "mInterstitialAd");
        assertTrue(interstitial.isLoading());

        AdListener listener = interstitial.getAdListener();
        // Simulates a finished load. Back then shows the ad instead of finishing, and only
        // onAdClosed finishes the viewer.
        listener.onAdLoaded();
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        listener.onAdClosed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theRewardedVideoOpensTheDownloadGate() {
        HymnalViewerActivity viewer = ViewerTest.openInHymnal("102");
        RewardedVideoAd video = ReflectionHelpers.getField(viewer, "mRewardedVideoAd");
        assertFalse(MainActivity.rewardedVideo);
        video.getRewardedVideoAdListener().onRewarded(null);
        assertTrue(MainActivity.rewardedVideo);
        // The flag is static and outlives the activity, so it is reset here to leave the other
        // tests unaffected.
        MainActivity.rewardedVideo = false;
    }
}
