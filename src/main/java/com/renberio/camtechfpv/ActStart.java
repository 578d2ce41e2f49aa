/*
 * Splash screen that shows a full-screen start image on black. It opens ActMain and finishes
 * itself 1.5 seconds after creation.
 */
package com.renberio.camtechfpv;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lcfld.ynfly.R;

import unnamed.AppUtils;
import unnamed.ViewFactory;

public class ActStart extends ActBasic {

    public ImageView splashImage = null;

    @Override
    public void layoutViews(float width, float height) {
        AppUtils.setViewFrameWithMargins(0, 0, width, height, splashImage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActBasic's handler is bound to the looper of the thread that built the activity, so
        // run() executes on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ActStart.this, ActMain.class));

                // Finishing removes the splash from the back stack, so back from ActMain does not
                // return here.
                finish();
            }
        }, 1500);
    }

    @Override
    public void initViews() {
        ViewGroup rootLayout = getPageView(0);
        // Without a page container the screen stays empty, but the delayed switch to ActMain still
        // happens.
        if (rootLayout == null)
            return;
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(Color.BLACK);

        splashImage = ViewFactory.createImageView(this, rootLayout, R.drawable.starticon, true);
    }
}
