/*
 * An ImageView that keeps a selected flag and shows one of two drawables, with the other appearing
 * while it is pressed. setImageResources stores the pair and calls setSel. setSel stamps time and,
 * when both ids are non-zero, builds a StateListDrawable through setStateDrawables with the roles
 * swapped according to the selection. setEnable reapplies this press-swapping image when enabled,
 * and sets a fixed image with no press feedback when disabled. create builds an unselected
 * instance, sets its listener and optionally adds it to a parent.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class lxImg extends ImageView {

    public boolean selected = false;
    public int normalRes = 0;
    public int selectedRes = 0;
    public long time=0;

    public Context context;
    public lxImg(Context context) {
        super(context);
        this.context=context;
    }
    public lxImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }
    public lxImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    public static lxImg create(Context context,ViewGroup view,int normalRes,int selectedRes,View.OnClickListener listener){
        lxImg item= new lxImg(context);
        // selected already starts false, so this call returns early only if both ids are also 0.
        item.setImageResources(false,normalRes,selectedRes);

        item.setOnClickListener(listener);
        if(view!=null){
            view.addView(item);
        }
        return item;
    }

    public void setImageResources(boolean onoff,int normalRes,int selectedRes) {
        // Skips the work when the selection and both ids are unchanged.
        if(this.selected==onoff&&this.normalRes==normalRes&&this.selectedRes==selectedRes){
            return;
        }
        this.normalRes=normalRes;
        this.selectedRes=selectedRes;
        // Focusable and clickable let the view enter the pressed state that the state list reacts
        // to.
        this.setFocusable(true);
        this.setClickable(true);
        this.setSel(onoff);

    }

    public void setStateDrawables(Context context,int unpressedImage,int pressedImage) {
        // A zero id counts as unset, so the current image is kept.
        if(context==null||pressedImage==0||unpressedImage==0){
            return;
        }
        StateListDrawable localDrawable = new StateListDrawable();
        Drawable pressed=null;
        Drawable unpressed=null;
            if(unpressedImage>=0){
                unpressed=context.getResources().getDrawable(unpressedImage);
            }
            if(pressedImage>=0){
                pressed=context.getResources().getDrawable(pressedImage);
            }
        // StateListDrawable uses the first set that matches. Pressed plus enabled must come first,
        // and the empty set catches every remaining state, including disabled.
        localDrawable.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressed);
        localDrawable.addState(new int[]{android.R.attr.state_enabled}, unpressed);
        localDrawable.addState(new int[]{}, unpressed);
        this.setImageDrawable(localDrawable);
    }

    public boolean getSel(){
        return this.selected;
    }
    public void setEnable(boolean isEnable) {
        this.setClickable(isEnable);
        this.setAlpha(isEnable ? 1.0f : 0.3f);
        if(isEnable) {
            if (this.selected) {
                this.setStateDrawables( this.context, this. selectedRes, this.normalRes);
            } else {
                this.setStateDrawables( this.context, this.normalRes, this. selectedRes);
            }
        }else{
            // A disabled view shows a single fixed image, so pressing it does not swap drawables.
            if (this.selected) {
                this.setImageResource(this.selectedRes);
            } else {
                this.setImageResource(this.normalRes);
            }
        }
    }




    public void setSel(boolean selected) {
        this.selected=selected;
        this.time=this.selected?System.currentTimeMillis():0;
        // The selection and time are updated even when the drawables are not rebuilt.
        if(this.context==null||this.normalRes==0|| this.selectedRes==0 ){
            return;
        }
        if (this.selected) {
            this.setStateDrawables( this.context, this. selectedRes, this.normalRes);
        } else {
            this.setStateDrawables(this.context, this.normalRes, this. selectedRes);
        }
    }


}
