/*
 * A tab-style button: a TextView label filling the view, with a gradient underline shown only
 * while selected. setLayoutParams passes pixel sizes to setLayout. setLayout fills the view with
 * the label, centres the underline under the text width, rebuilds the gradient and sets the text
 * size. setSel sets the label's colour states and the underline's visibility, then reruns
 * setLayout so the underline follows the current text. While disabled, setSel is ignored and the
 * click listener is detached, but it is kept in clickListener for re-enabling. The static helpers
 * build views and add them to a parent when one is given.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AppUtils;

public class lxLineBtn extends FrameLayout {
    public Context context = null;
    public TextView label = null;
    public FrameLayout underline = null;
    public Object tag = null;
    public int spare = -1;
    public int textColorNormal = 0;
    public int textColorSelected = 0;
    public boolean isEnable = true;
    public OnClickListener clickListener = null;
    public boolean isSel = false;
    public int lineColorNormal = 0;
    public int lineColorSelected = 0;

    public float textSizeRatio = 0.33f;

    public void setTextAndColors(String text, int normalTextColor, int SelectedTextColor) {
        this.textColorNormal = normalTextColor;
        this.textColorSelected = SelectedTextColor;
        this.setText(text);
        // Reapplies the current selection so the new colours and text width take effect.
        this.setSel(this.isSel);
    }

    public void setGradientColors(int colorNormal, int colorSelected) {
        this.lineColorNormal = colorNormal;
        this.lineColorSelected = colorSelected;
        this.setGradient(colorNormal, colorSelected);
    }

    public boolean getSel() {
        return isSel;
    }

    public static lxLineBtn createButton(Context context, ViewGroup parent, String text, int normalTextColor, int SelectedTextColor, OnClickListener clickListener) {
        lxLineBtn item = new lxLineBtn(context);
        item.setTextAndColors(text, normalTextColor, SelectedTextColor);
        item.setOnClickListener(clickListener);
        if (parent != null) {
            parent.addView(item);
        }
        return item;
    }

    public static TextView createLabel(Context context, ViewGroup parent, String text, int textColor, int type, OnClickListener clickListener) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(textColor);
        item.setAllCaps(false);
        // A negative type aligns to the start, a positive type to the end, and 0 centres. All
        // three are vertically centred.
        item.setGravity(type < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : type > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        if (clickListener != null) {
            // Press feedback is added only to clickable labels: half-transparent grey while
            // pressed.
            int pressedColor=0x80999999;
            AppUtils.setTextColorStates(context, item, textColor,pressedColor );
            item.setClickable(true);
            item.setOnClickListener(clickListener);
        }
        if (parent != null) {
            parent.addView(item);
        }
        return item;
    }

    public static FrameLayout createUnderline(Context context, ViewGroup parent, int color) {
        FrameLayout item = new FrameLayout(context);
        item.setBackgroundColor(color);
        if (parent != null) {
            parent.addView(item);
        }
        return item;
    }

    public final void initViews(Context context) {
        this.context = context;
        this.label = createLabel(this.context, this, null, 0xff000000, 0, null);
        // The underline is added after the label, so it is drawn on top of it.
        this.underline = createUnderline(this.context, this, 0xff000000);
        this.label.setBackgroundColor(0);
        this.label.setPadding(0, 0, 0, 0);
        // At construction viewWidth is still 0, so the setLayout inside setSel returns at once.
        this.setSel(this.isSel);
        label.setSingleLine(false);
    }

    public lxLineBtn(Context context) {
        super(context);
        this.initViews(context);
    }

    public lxLineBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public lxLineBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }


    public void setText(String text) {
        this.label.setText(text);
    }

    public float viewWidth = 0;
    public float viewHeight = 0;
    public float underlineHeight = 0;


    public final void setLayout(float viewWidth, float viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // Example for 300x60: the line is 3 px high. Text 100 px wide gives an underline width of
        // 112, placed at x 94 and y 57. The text size is 19.8 px.
        float lineWidth = viewHeight * 0.05f;


        // The measurement uses the label's current text, which is why setSel reruns this after
        // text changes.
        float textWidth = AppUtils.measureTextWidth(this.label);
        float lw = textWidth + viewHeight * 0.2f;
        float maxW = viewWidth * 0.9f;
        // Long text is capped at 90% of the view width, so the underline never reaches the edges.
        lw = Math.min(lw, maxW);
        AppUtils.setViewFrameWithMargins(0,0,viewWidth,viewHeight,this.label);

        AppUtils.setViewFrameWithMargins((viewWidth - lw) / 2,viewHeight-lineWidth,lw,lineWidth,this.underline);
        this.underlineHeight = lineWidth;
        // The gradient is rebuilt here because its corner radius depends on underlineHeight, set
        // just above.
        this.setGradientColors(this.lineColorNormal, this.lineColorSelected);
        this.label.setTextSize( TypedValue.COMPLEX_UNIT_PX,viewHeight * this.textSizeRatio);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) {
            return;
        }
        this.viewWidth = params.width;
        this.viewHeight = params.height;


        this.setLayout(this.viewWidth, this.viewHeight);
    }


    public final void setGradient(int colorNormal, int colorSelected) {


        // 设置渐变
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{colorNormal, colorSelected});
        // The corner radius is a quarter of the line height: 0.75 px for a 3 px line.
        gradient.setCornerRadius(this.underlineHeight * 0.25f);
        this.underline.setBackground(gradient);
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
        this.setAlpha(this.isEnable ? 1.0f : 0.3f);
        if (this.isEnable) {
            this.setSel(this.isSel);
        } else {
            // While disabled, the label gets a single colour with no pressed state, matching the
            // stored selection.
            this.label.setTextColor(this.isSel ? this.textColorSelected : this.textColorNormal);
        }
        // Calls super directly so that clickListener keeps the listener for a later re-enable.
        super.setOnClickListener(this.isEnable ? this.clickListener : null);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        this.clickListener = l;
    }


    public void setSel(boolean isSel) {
        // While disabled, selection changes are dropped, and setTextAndColors does not recolour
        // either.
        if (!this.isEnable) {
            return;
        }

        this.isSel = isSel;

        int textNormal = this.isSel ? this.textColorSelected : this.textColorNormal;
        // While pressed, the label shows the other state's colour, which serves as feedback.
        int textPressed = this.isSel ? this.textColorNormal : this.textColorSelected;
        AppUtils.setTextColorStates(this.context, this.label,  textNormal,textPressed );
        this.underline.setVisibility(this.isSel ? View.VISIBLE : View.GONE);
        this.setLayout(this.viewWidth, this.viewHeight);
    }
}
