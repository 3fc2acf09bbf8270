/*
 * Android activity that hosts the libGDX game view with a banner ad container laid over its
 * top-right corner, and forwards lifecycle events to AdManager and SoundManager. onCreate sets
 * GameUtils.appContext before anything loads assets, builds the layout, then starts ads.
 */
package com.veltalin.marblast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdSize;
import com.veltalin.libs.AdManager;
import com.veltalin.libs.ads.AdUpdateListener;
import com.veltalin.marblast.effects.SoundManager;

import org.json.JSONObject;

public class MarblastActivity extends AndroidApplication implements AdUpdateListener {

    public static int bannerHeight = AdSize.BANNER.getHeight();
	LinearLayout adLayout;

    @Override
    public void onAdUpdate(JSONObject data) {
	    // runOnUiThread runs the banner reload on the UI thread, where view changes must happen.
	    runOnUiThread(new AdLayoutTask(this));
    }

    private void createLayout() {
        RelativeLayout mainLayout = new RelativeLayout(this);
        // requestWindowFeature must come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        MarblastGame game = new MarblastGame();
        View gameView = initializeForView(game);
        // Gives the game the activity and its view so later screens can reach them.
        game.setHost(this,gameView);
        adLayout = new LinearLayout(this);
	    mainLayout.addView(gameView);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			    RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT
	    );
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Added after the game view, so the wrap-content ad layout is drawn above it, pinned
        // top-right.
        mainLayout.addView(adLayout,params);
        setContentView(mainLayout);
    }

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        GameUtils.appContext = this;
        createLayout();
        AdManager.onActivityCreate(this);
        AdManager.loadBannerAd(this,adLayout);
        AdManager.showStartAd(this, 800);
	 }

	@Override
	 protected void onPause() {
        // Ads and music are paused before super.onPause, while onResume restarts them after
        // super.onResume.
        AdManager.onActivityPause(this);
        SoundManager.pauseMusic();
	    super.onPause();
	 }

	@Override
	 protected void onResume() {
	    super.onResume();
        SoundManager.playGameMusic();
        AdManager.onActivityResume(this);
        AdManager.loadBannerAd(this,adLayout);
	 }

	@Override
	public void onDestroy() {
        AdManager.onActivityDestroy(this);
		super.onDestroy();
	}

}
