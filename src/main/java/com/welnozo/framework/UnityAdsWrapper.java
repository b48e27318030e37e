/*
 * Static bridge between the Cocos2d-x game and Unity Ads. init stores the Activity and GL view.
 * unityAdsInitialize must come after it, and it writes the consent metadata and starts the SDK
 * once on the UI thread. The show and availability calls do nothing, or return false, until that
 * initialization has been queued. Listener callbacks are moved onto the GL thread, where they
 * pause or resume music and notify native code or AppServices.
 */
package com.welnozo.framework;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class UnityAdsWrapper {

    /**
     * Set by init. It gates only onPause and onResume, while the other calls check initialized.
     */
    private static boolean enabled = false;
    /**
     * Set by initialize as soon as it starts, before the SDK call, and not by init.
     */
    private static boolean initialized = false;
    private static Context mContext;
    private static Cocos2dxGLSurfaceView mGLView;

    private static boolean testMode = false;


    private static String placementInterstitial = "video";
    private static String placementRewarded = "rewardedVideo";

    /**
     * Only start and finish events are acted on, and ready and error events are ignored.
     */
    private static class UnityAdsListener implements IUnityAdsListener{
        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // Queued on the GL view so the game-side calls run on the renderer thread rather than
            // the SDK's callback thread.
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivity activity = (Cocos2dxActivity)mContext;
                    activity.pauseBackgroundMusic();
                    AppServices.willShowInterstitial();
                }
            });
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // A reward is granted only when the rewarded placement is watched to the end. Skipped
            // rewarded videos and any interstitial give nothing.
            final boolean completed = placementId != null && placementId.equals(placementRewarded)
                    && finishState == UnityAds.FinishState.COMPLETED;
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (completed)
                        nativeWatchCompleted();
                    Cocos2dxActivity activity = (Cocos2dxActivity)mContext;
                    activity.resumeBackgroundMusic();
                }
            });
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }


    /**
     * Must run before unityAdsInitialize, because initialize reads mContext and casts it to an
     * Activity.
     */
    public static void init(Context context, Cocos2dxGLSurfaceView glview){
        mContext = context;
        mGLView = glview;

        enabled = true;
    }

    /**
     * Guarded so repeated calls, such as several unityAdsInitialize posts, initialize the SDK only
     * once.
     */
    public static void initialize(){
        if(initialized)
            return;
        initialized = true;

        IUnityAdsListener listener = new UnityAdsListener();

        // Consent metadata is committed before UnityAds.initialize, so the SDK sees the value
        // AppServices held at that moment.
        MetaData gdprMetaData = new MetaData(mContext);
        gdprMetaData.set("gdpr.consent", AppServices.consentGivenAds);
       gdprMetaData.set("privacy.consent", AppServices.consentGivenAds);
        gdprMetaData.commit();

        UnityAds.initialize((Activity)mContext, "YOUR_UNITY_GAME_ID", listener, testMode);
    }

    public static void onPause(){
        if(!enabled)
            return;
    }

    public static void onResume(){
        if(!enabled)
            return;
    }

    public native static void nativeWatchCompleted();

    /**
     * The interstitial placement is preferred. The rewarded placement is used only for
     * incentivised requests when the interstitial is not ready. Otherwise the interstitial is
     * still shown, whether or not it is ready.
     */
    public static void showInterstitial(int portrait, final int incentivised) {
        if(!initialized)
            return;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {

                if (UnityAds.isReady(placementInterstitial)) {
                    UnityAds.show((Activity)mContext, placementInterstitial);
                }
                else if (incentivised != 0 && UnityAds.isReady(placementRewarded))
                {
                    UnityAds.show((Activity)mContext, placementRewarded);
                }
                else {
                    UnityAds.show((Activity)mContext, placementInterstitial);
                }
            }
        });
    }


    public static void showVideo() {
        if(!initialized)
            return;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {

                UnityAds.show((Activity)mContext, placementRewarded);
            }
        });
    }


    /**
     * Mirrors the first two choices in showInterstitial, so a true result means one of those
     * branches can show a ready ad.
     */
    public static boolean isInterstitialAvailable(int portrait, int incentivised) {
        if (!initialized)
            return false;



        if (UnityAds.isReady(placementInterstitial))
            return true;
        else if (incentivised != 0 && UnityAds.isReady(placementRewarded))
            return true;
        else return false;
    }

    public static boolean isVideoAvailable() {
        if (!initialized)
            return false;

        if (UnityAds.isReady(placementRewarded))
            return true;

        else return false;
    }

    public static void loadBanner(String bannerType){
        if(!initialized)
            return;
    }

    public static void createBanner(String bannerType){
        if(!initialized)
            return;

    }

    public static void showBanner(boolean animate){
        if(!initialized)
            return;

    }

    public static void hideBanner(boolean animate){
        if(!initialized)
            return;
    }

    public static void destroyBanner(){
        if(!initialized)
            return;
    }

    /**
     * The usual entry point for SDK startup: it posts initialize to the UI thread, so it needs
     * mContext to have been set by init.
     */
    public static void unityAdsInitialize(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                initialize();
            }
        });
    }
}
