/*
 * A frame layout that turns horizontal finger drags into a float value held between minValue and
 * maxValue, where one full view width of drag covers the whole range. onTouchEvent records the
 * gesture phase in touchState (1 down, 2 move, 3 up, 0 otherwise). It keeps lastX so that each
 * move adds only the motion since the previous event. Moves depend on width, which setLayoutParams
 * sets only when it is given pixel sizes.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class lgTouchView extends  FrameLayout {
    public Context context=null;
    public boolean touchEnabled = true;
    public int touchState=0;
    public float lastX;
    public float maxValue = 1;
    public float minValue = 0;
    public float value=0;
    public float width=0;
    public float height=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored. Returning true in every branch keeps this view receiving
        // the rest of the gesture.
        super.onTouchEvent(event);
        // When disabled, the event is still consumed, but value and touchState stay as they were.
        if (!touchEnabled){
            return true;
        }
        float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchState=1;
                lastX = touchX;
                break;
            case MotionEvent.ACTION_MOVE:
                this.touchState=2;
                // Each move adds the finger delta to the current position as a share of width. For
                // example, width 200, range 0..1, value 0.5 and a move of +20 px gives (20 + 100)
                // / 200 = 0.6; with range 1..2 and value 1.5 the same move gives 1.6.
                float percent=(value-minValue)/(maxValue-minValue);
                value=minValue+(((touchX - lastX)+width*percent )/width)*(maxValue-minValue);
                // Example of the clamp: value 0.95 with width 200 and a +20 px move gives 1.05,
                // which is cut to 1.
                if(value<minValue){
                    value=minValue;
                }else
                if(value>maxValue){
                    value=maxValue;
                }
                // Without this update each move would re-add the distance from the down point, and
                // the value would run away.
                lastX = touchX;
                break;
            case MotionEvent.ACTION_UP:
                this.touchState=3;
                break;
            default:
                // Other actions, such as ACTION_CANCEL, reset touchState to 0 and leave value as
                // it is.
                this.touchState=0;
                break;
        }
        return true;
    }

    public lgTouchView(Context context) {
        super(context);
        this.setContext(context);
    }
    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setContext(context);
    }
    public lgTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setContext(context);
    }
    public void setContext(Context context){
        this.context=context;
    }



    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, not pixels, so width and height
        // keep their previous values.
        if(params.width<0||params.height<0){
            return;
        }
        this.width= params.width;
        this.height= params.height;
    }
}
