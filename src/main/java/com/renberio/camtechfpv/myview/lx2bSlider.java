/*
 * A horizontal slider with a draggable thumb between a left and a right step button, holding a
 * whole-number value in minValue..maxValue (0..64 by default). initViews inflates the layout and
 * wires the buttons. setLayoutParams sizes every child from the pixel size and then reapplies
 * value. setValue clamps and truncates the value, then moves the thumb, updates the title and
 * stretches the overlay bar to the thumb centre. Drags go through setOfsetX, which maps a track x
 * to a value. The listener fires on each button click and when a drag is released, but not on
 * every move.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.ynfly.R;

import java.util.Locale;

import unnamed.AppUtils;

public class lx2bSlider extends FrameLayout implements View.OnClickListener {
    /**
     * Called after a step button click or the end of a drag; read the new value from the slider
     * passed in.
     */
    public interface OnValueChangeListener {
        void onValueChanged(lx2bSlider slider);
    }


    public Context context=null;
    public View root=null;
    public FrameLayout sliderView=null;
    public View bgView=null;
    public View overlayView=null;
    public ImageView thumbImage=null;
    public FrameLayout leftButton=null;
    public ImageView leftImage=null;
    public TextView titleView=null;
    public FrameLayout rightButton=null;
    public ImageView rightImage=null;
    public OnValueChangeListener listener=null;

    public float viewWidth=0;
    public float viewHeight =0;

    public float trackWidth=0;
    public float trackHeight=0;
    public float thumbSize=0;
    public float maxValue=64;
    public float minValue=0;
    /**
     * Computed from the initial field values, giving 32. Changing minValue or maxValue later does
     * not re-centre it.
     */
    public float value=(maxValue-minValue)/2;
    public boolean enabled=true;

    public void setValue(float value) {
         // Clamping happens before the int cast. The cast truncates toward zero, so 10.9 becomes
         // 10.
         if (value <= this.minValue) {
             value = this.minValue;
         } else if (value >= this.maxValue) {
             value = this.maxValue;
         }
        this.value=(int)value;

        // The first term is always zero. Example: with trackWidth 300, thumbSize 50 and value 32
        // in 0..64, the thumb x is 250 * 0.5 = 125.
        float retX=(thumbSize/2)*0+(this.trackWidth-thumbSize)*(this.value-this.minValue)/(this.maxValue-this.minValue);
        thumbImage.setX(retX);
        titleView.setText(String.format(Locale.ENGLISH, "%.0f",this.value));

        // The overlay is a quarter of the track height, centred vertically, and runs from 0 to the
        // thumb centre (125 + 25 = 150 in the example above).
        float bgHeight=this.trackHeight/4;
        float bgT=(this.trackHeight-bgHeight)/2;

        float offsetX=retX+thumbSize/2;
        AppUtils.setViewFrameWithMargins(0, bgT,  offsetX, bgHeight, overlayView);
    }

    private void setOfsetX(float x) {
        // Uses the laid-out widths of the views rather than the thumbSize and trackWidth fields.
        // Example: a bg width of 300 and a thumb width of 50 give barWidth 250, so x 125 maps to
        // 32 in 0..64.
        float thumbWidth=this.thumbImage.getWidth();
        float barWidth=this.bgView.getWidth()-thumbWidth;
        if (x <= 0) {
           x = 0;
        } else if (x >= barWidth) {
            x = barWidth;
        }
        float value=this.minValue+((x-0)/barWidth)*(this.maxValue-this.minValue);
        this.setValue(value);

    }
    public boolean dragging=false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning false here means an ACTION_DOWN is not consumed, so the rest of that gesture
        // is not delivered to this view.
        if (!this.enabled) {
            return false;
        }
        // Converts the touch to sliderView coordinates, the same space that the thumb's x uses.
        float touchX = event.getX()-this.sliderView.getLeft();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float thumbWidth=this.thumbImage.getWidth();
                float  centX=this.thumbImage.getX()+thumbWidth/2;
                // A drag starts only when the touch lands within 1.5 thumb widths of the thumb
                // centre. For a 50 px thumb centred at 150, that means touches between 75 and 225.
                float  margin=thumbWidth*1.5f;
                if( touchX> centX-margin && touchX< centX+margin){
                    dragging=true;
                }else{
                    dragging=false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(!dragging){
                    break;
                }
                // The value follows the absolute finger position, not the delta, so the thumb
                // jumps to the finger.
                this.setOfsetX(touchX);
                break;
            case MotionEvent.ACTION_UP:
                if(!dragging){
                    break;
                }
                // The final position is applied before the listener is notified.
                this.setOfsetX(touchX);
                if (this.listener!=null){
                    this.listener.onValueChanged(this);
                }
                break;
            default:

                break;
        }
        return true;
    }

    public void setTitleShow(boolean isShow) {
        this.titleView.setVisibility(isShow ? View.VISIBLE:View.GONE);
    }

    public float getPercent() {
        return (this.value-this.minValue)/ (this.maxValue-this.minValue);
    }
    public void setEnable(boolean enable) {
        this.enabled = enable;
        // Touch is blocked by the enabled check in onTouchEvent. The step buttons are separately
        // made non-clickable.
        this.setAlpha(this.enabled ? 1.0f : 0.3f);
        this.setClickable(this.enabled);
        this.leftButton.setClickable(this.enabled);
        this.rightButton.setClickable(this.enabled);
    }

    public final void initViews(Context context) {
        this.context=context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, inflate returns this slider, so root is this view.
        root = inflater.inflate(R.layout.lx_2b_slder, this, true);
        this.sliderView=root.findViewById(R.id.lx2bSlderView);
        this.bgView=root.findViewById(R.id.lx2bSlderViewBg);
        this.overlayView=root.findViewById(R.id.lx2bSlderViewQj);
        this.overlayView.setVisibility(View.VISIBLE);
        this.thumbImage=root.findViewById(R.id.lx2bSlderViewThImg);
        this.leftButton=root.findViewById(R.id.lx2bSlderViewLBtn);
        this.leftImage=root.findViewById(R.id.lx2bSlderViewLimg);
        this.titleView=root.findViewById(R.id.lx2bSlderViewTitle);
        // The title stays hidden until setTitleShow(true) is called.
        this.titleView.setVisibility(View.GONE);
        this.rightButton=root.findViewById(R.id.lx2bSlderViewRBtn);
        this.rightImage=root.findViewById(R.id.lx2bSlderViewRimg);
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
    }
    public  lx2bSlider(Context context) {
        super(context);
        this.initViews(context);
    }
    public lx2bSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }
    public lx2bSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    @Override
    public void onClick(View v) {
         if(v.getId()==R.id.lx2bSlderViewLBtn){
             // Each click steps by 1, and setValue clamps the result. A click at the maximum
             // therefore still notifies the listener with the value unchanged.
             this.setValue(value-1);

         }else
         if(v.getId()==R.id.lx2bSlderViewRBtn){
            this.setValue(value+1);
         }else{
             // Clicks from any other view return without notifying the listener.
             return;
         }
        if (this.listener!=null){
            this.listener.onValueChanged(this);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width<0||params.height<0){
            return;
        }
        this.viewWidth=params.width;
        this.viewHeight=params.height;
        // Example for 400x80: thw is 72 and thb is 7.2, so each side button is 79.2 wide and the
        // track is 241.6. The thumb is 40, the bars are 20 high and the title is 24 high with 19.2
        // px text.
        float btnHeight=this.viewHeight/4;
        float thuSize=this.viewHeight*0.5f;
        float titleHeight=   this.viewHeight*0.3f;
        float thw=Math.min(this.viewWidth,this.viewHeight)*0.9f;
        float thb=thw*0.1f;

        this.thumbSize =thuSize;
        this.trackWidth =this.viewWidth-(thw+thb)*2;
        this.trackHeight =this.viewHeight;

        AppUtils.setViewFrameWithMargins(0,0,  this.viewWidth, titleHeight,  this.titleView);

        // The top margin here is always 0; the track fills the full height.
        AppUtils.setViewFrameWithMargins((thw+thb),  (this.viewHeight-this.viewHeight)/2,  this.trackWidth, this.viewHeight,  this.sliderView);

        AppUtils.setViewFrameWithMargins(0,  (this.viewHeight-btnHeight)/2,  this.trackWidth, btnHeight,  this.bgView);
        AppUtils.setViewFrameWithMargins(0,  (this.viewHeight-btnHeight)/2,  this.trackWidth, btnHeight,  this.overlayView);
        AppUtils.setViewFrameWithMargins(0,  (this.viewHeight-thuSize)/2,  thuSize, thuSize,  this.thumbImage);

        AppUtils.setViewFrameWithMargins(0,  0, (thw+thb), this.viewHeight,  this.leftButton);
        AppUtils.setViewFrameWithMargins(this.viewWidth-(thw+thb),  0, (thw+thb), this.viewHeight,  this.rightButton);


        // The icon is inset by thb/2 horizontally (3.6 in the example) and centred vertically ((80
        // - 72)/2 = 4).
        AppUtils.setViewFrameWithMargins((thw+thb-thw)/2,  (this.viewHeight-thw)/2, thw, thw, this.leftImage);
        AppUtils.setViewFrameWithMargins((thw+thb-thw)/2,  (this.viewHeight-thw)/2, thw, thw, this.rightImage);

        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleHeight*0.8f);


        // A radius of half the size makes the thumb a circle and gives the bars rounded ends.
        AppUtils.setRoundBackground(0xff00aca9,0,0,thuSize/2,this.thumbImage);
        AppUtils.setRoundBackground(0xffffffff,0,0,btnHeight/2,this.bgView);
        AppUtils.setRoundBackground(0xffff7200,0,0,btnHeight/2,this.overlayView);


        // Reapplying the current value moves the thumb and overlay to match the new track size.
        this.setValue(value);
    }
}
