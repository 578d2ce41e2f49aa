/*
 * A full-size translucent overlay with a white rounded box that holds a spinning icon and a
 * message line. initViews builds the children and starts the overlay hidden. The overlay is
 * clickable, so it swallows touches meant for the views beneath it. hide clears the loading flag,
 * cancels any pending hideTask, clears the text and hides the view. hideTask is a Runnable that
 * can be posted to handler to run hide later. setLayoutParams sizes the box from the pixel size of
 * the overlay.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.ynfly.R;

import unnamed.AppUtils;

public class lxLoadView extends FrameLayout {
    /**
     * LoadCallback declares no methods. getCallback returns null for any view, and hideTask
     * discards its result.
     */
    public interface LoadCallback {
    }
    public Context context=null;
    public FrameLayout container=null;
    public ImageView spinner=null;
    public TextView messageView=null;
    public boolean loading=false;
    /**
     * A Handler created with no arguments uses the looper of the thread that constructs the view,
     * so a posted hideTask runs on that thread.
     */
    public Handler handler=new Handler();

    public Runnable hideTask=new Runnable() {
        @Override
        public void run() {
            lxLoadView.this.hide();
            lxLoadView.getCallback(lxLoadView.this);
        }
    };


    public static LoadCallback getCallback(lxLoadView view) {
        return null;
    }

    public void hide() {
        this.loading=false;
        // Cancels an auto-hide still waiting in the queue, so it cannot fire after a later show.
        handler.removeCallbacks(hideTask);
        this.setText(null);
        this.setVisibility(View.GONE);
    }
    public final void initViews(Context context) {
        this.context=context;
        // An alpha of 0x80 makes the grey backdrop about half transparent.
        this.setBackgroundColor(0x80666666);

        this.container=new FrameLayout(this.context);
        this.addView(this.container);

        this.spinner=new ImageView(this.context);
        this.container.addView(this.spinner);
        this.spinner.setImageResource(R.drawable.loading_icon);

        this.messageView=new TextView(this.context);
        this.container.addView(this.messageView);
        this.messageView.setGravity(Gravity.CENTER);
        // Long messages wrap to at most six lines inside the box.
        this.messageView.setMaxLines(6);


        this.spinner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Being clickable makes the overlay consume touches, so the views under it cannot be used
        // while it is shown.
        this.setClickable(true);

        // The icon rotates about its own centre, one turn every 2000 ms at constant speed. A
        // repeat count of -1 repeats it indefinitely.
        RotateAnimation mAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(2000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setFillAfter(true);
        mAnimation.setStartOffset(0);
        this.spinner.setAnimation(mAnimation);
        this.setVisibility(View.GONE);
    }
    public lxLoadView(Context context) {
        super(context);
        this.initViews(context);
    }
    public lxLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }
    public lxLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }
    public void setText(String msg) {
        this.messageView.setText(msg);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Example for 1000x600: the box is 420x294, centred, with itemh 84. The spinner is 58.8
        // high at y 25.2, inset 16.8 at each side. The message starts at y 84 with 210 px of
        // height and 23.52 px text, and the corner radius is 25.2. MATCH_PARENT and WRAP_CONTENT
        // are negative and are not pixel sizes, so the box keeps its layout until real sizes come.
        if(params.width<0||params.height<0){
            return;
        }
        float viewWidth=params.width;
        float viewHeight=params.height;
        float boxW=Math.min(viewWidth,viewHeight)*0.7f;
        float boxH=boxW*0.7f;
        float itemh=(boxH/3.5f);
        float spinerH=itemh*0.7f;
        float inset=itemh*0.2f;

        // maxW leaves an inset on both sides, so the spinner and text stay inside the rounded
        // corners.
        float maxW=boxW-inset*2;

        AppUtils.setViewFrameWithMargins((viewWidth-boxW)/2,(viewHeight-boxH)/2,boxW, boxH,  this.container);
        AppUtils.setViewFrameWithMargins( inset,itemh-spinerH,maxW, spinerH,  this.spinner);
        // The message area fills the box from the bottom of the spinner row down to the box's
        // bottom edge.
        AppUtils.setViewFrameWithMargins( inset,itemh,maxW, boxH-itemh,  this.messageView);
        this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemh*0.28f);

        AppUtils.setRoundBackground(0xffffffff,0,0,itemh*0.3f,this.container);
    }
}
