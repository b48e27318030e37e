/*
 * Game activity that creates the billing bridge and starts analytics and ads with the GL view
 * after the superclass has created. It hands activity results to billing first and forwards pause
 * and resume to the ad wrapper.
 */
package com.welnozo.framework;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Each onCreate replaces it, so it refers to the latest activity.
     */
    public static BillingAndroid billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billing = new BillingAndroid(this);
        GameAnalyticsWrapper.init(this, getGLSurfaceView());
        UnityAdsWrapper.init(this, getGLSurfaceView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billing.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnityAdsWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityAdsWrapper.onResume();
    }
}
