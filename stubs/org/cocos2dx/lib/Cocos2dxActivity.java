// Stand-in for cocos2d-x's Cocos2dxActivity: loads the game's native library and keeps the music's state.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    public boolean backgroundMusicPlaying = true;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            System.loadLibrary(getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Unlike cocos2d-x, no renderer or GL thread is set up; this stub's view runs queued
        // events at once.
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void pauseBackgroundMusic() {
        backgroundMusicPlaying = false;
    }

    public void resumeBackgroundMusic() {
        backgroundMusicPlaying = true;
    }
}
