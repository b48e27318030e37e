/*
 * Robolectric tests that start AppActivity and check, through messages logged per tag, that
 * billing is ready, analytics initializes, and ads wait for initialization and then tell the game.
 * Tests run in name order, since AppActivity.billing and the ad and analytics stubs keep static
 * state between them.
 */
package com.welnozo.framework;

import static com.welnozo.framework.BillingTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppActivityTest {
    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

    @Test
    public void appActivityStartsBillingAnalyticsAndAds() {
        // Expects the service connection to have completed during setup(); after create() alone,
        // BillingTest expects false.
        assertTrue(AppActivity.billing.isBillingSupported());
        assertEquals(List.of("[YOUR_GAME_KEY build 2.7] initialize"), log("GameAnalytics"));
        // No purchase is pending, so this result is not claimed and would go to the superclass.
        assertFalse(AppActivity.billing.onActivityResult(5, Activity.RESULT_OK, null));
    }

    @Test
    public void gdprConsentIsCommittedWhenAdsStartThenAdsAreAvailable() {
        assertFalse(UnityAdsWrapper.isVideoAvailable());
        assertFalse(UnityAdsWrapper.isInterstitialAvailable(0, 1));
        UnityAdsWrapper.showVideo();
        assertEquals(List.of(), log("Game"));

        AppServices.consentGivenAds = false;
        UnityAdsWrapper.unityAdsInitialize();
        // MetaData holds a TreeMap, so keys print sorted, with gdpr before privacy.
        assertEquals(List.of("metadata {gdpr.consent=false, privacy.consent=false}"), log("UnityAds"));
        assertTrue(UnityAdsWrapper.isVideoAvailable());
        assertTrue(UnityAdsWrapper.isInterstitialAvailable(0, 0));
    }

    @Test
    public void designEventIsSent() {
        GameAnalyticsWrapper.LogDesignEvent("level:1:start");
        assertTrue(log("GameAnalytics").contains("[YOUR_GAME_KEY build 2.7] design level:1:start"));
    }

    @Test
    public void interstitialTellsTheGameAndResumesTheMusicWhenItEnds() {
        UnityAdsWrapper.showInterstitial(0, 0);
        assertTrue(activity.backgroundMusicPlaying);
        assertEquals(List.of("willShowInterstitial"), log("Game"));
    }

    @Test
    public void videoWatchedTellsTheGameAndResumesTheMusic() {
        UnityAdsWrapper.showVideo();
        // The ad stub plays start and finish within one call, so one showVideo yields both game
        // messages.
        assertEquals(List.of("willShowInterstitial", "watchCompleted"), log("Game"));
        assertTrue(activity.backgroundMusicPlaying);
    }
}
