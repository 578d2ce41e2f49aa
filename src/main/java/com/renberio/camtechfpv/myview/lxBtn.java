/*
 * A Button that keeps a selected flag and picks between two background resources and two text
 * colours from it. The setters store the resources or colours and then call setSel. setSel stamps
 * time and goes through setMode to applyStyle, passing isMode as its flag. When that flag is true,
 * applyStyle sets a plain background. When it is false, it installs a pressed-state background
 * through AppUtils, with the other resource used for the pressed state.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.AppUtils;

public class lxBtn extends Button {
    public Object tag=null;
    public boolean selected = false;
    public boolean isMode = false;
    public boolean isEnable = true;
    public int normalRes = 0;
    public int selectedRes = 0;
    public int extraState=0;

    public long time=0;
    public boolean shown=false;



    public int textColorOff=0;
    public int textColorOn=0;

    public Context context;

    public void  setBackgrounds(boolean isSel,int normalRes,int selectedRes){
        // Only the selection and the two resource ids are compared, so a call that changes just
        // isMode returns here without applying it.
        if(selected==isSel&&this.normalRes==normalRes&&this.selectedRes==selectedRes){
            return;
        }
        this.normalRes=normalRes;
        this.selectedRes=selectedRes;
        this.setSel(isSel);
    }
    public void  setBackgroundsAndMode(boolean isSel,boolean isMode,int normalRes,  int selectedRes){
        if(selected==isSel&&this.normalRes==normalRes&&this.selectedRes==selectedRes){
            return;
        }
        this.normalRes=normalRes;
        this.selectedRes=selectedRes;
        this.isMode=isMode;


        this.setSel(isSel);
    }

    public void setTextColorsAndMode(boolean isSel,boolean isMode,int NTextColor,int STextColor){
        this.isMode=isMode;
        this.textColorOff=NTextColor;
        this.textColorOn=STextColor;
        this.setSel(isSel);
    }





    public lxBtn(Context context) {
        super(context);
        this.context=context;
    }

    public lxBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

    }
    public lxBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    public final void applyStyle(boolean isEnable) {
        boolean isSel=this.selected;

        // If both resource ids are 0, the background is left untouched and only the text colour
        // may change.
        if(this.selectedRes!=0||this.normalRes!=0) {
            // The flag comes from the caller: setEnable passes isEnable and setMode passes isMode.
            if (!isEnable) {
                if (isSel) {
                    AppUtils.setPressedBackground(this.context, this, this.selectedRes, this.normalRes);
                } else {
                    AppUtils.setPressedBackground(this.context, this,  this.normalRes, this.selectedRes);
                }  }else{
                if (isSel) {
                    this.setBackgroundResource(this.selectedRes);
                } else {
                    this.setBackgroundResource(this.normalRes);
                }}
        }
        // Text colour is applied only when there is text, so an icon-only button keeps its default
        // colour.
        if(!TextUtils.isEmpty(this.getText())){
            this.setTextColor( isSel? this.textColorOn:this.textColorOff);
        }
    }
    public boolean getIsEnable() {
        return this.isEnable;
    }

    public boolean toggle(){
        this.setSel(!this.selected);
        return this.selected;
    }
    public boolean getSel(){
        return this.selected;
    }
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
        this.setClickable(isEnable);
        this.setAlpha(this.isEnable ? 1.0f : 0.3f);
        // The style chosen here lasts only until the next setSel, which restyles using isMode
        // instead.
        this.applyStyle(this.isEnable);
    }

    public void setMode(boolean mode){
        this.isMode=mode;
        this.applyStyle(this.isMode);
    }
    public void setSel(boolean selected) {
        this.selected=selected;
        // time records the moment of selection, and 0 means not selected.
        this.time=this.selected?System.currentTimeMillis():0;
        // With no context, the selection and time are still stored, but no styling is applied.
        if(context==null){
            return;
        }
       this.setMode(this.isMode);

    }

}
