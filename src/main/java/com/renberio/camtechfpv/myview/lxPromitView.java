/*
 * Builds all child views once in initViews and only refills the texts in show, so one instance
 * serves many prompts. The layout is redone only when setLayoutParams gets pixel sizes. Both
 * buttons route through this view's onClick, which tells them apart by identity. The listener
 * given to show replaces the previous one and stays set after dismiss.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AppUtils;

/**
 * Prompt overlay: a grey translucent backdrop that swallows touches and a white rounded box with a
 * title, a message and two buttons (left Cancel, right Ok). It starts hidden; show() fills it in
 * and tells the listener of each button press. Cancel hides it by itself.
 */
public class lxPromitView extends FrameLayout implements View.OnClickListener {
    /**
     * Cancel is also what any clicked view other than okBtn reports.
     */
    public enum BtnType {Cancel, Ok}

    public interface PromitListener {
        /**
         * Called from show after the texts are set, so the listener can restyle the message each
         * time the prompt opens.
         */
        void onTextView(lxPromitView dView, TextView messageView);

        void onButtonClick(lxPromitView dView, BtnType type);
    }

    public Context context = null;
    public FrameLayout container = null;
    public TextView titleView = null;
    public TextView messageView = null;
    public TextView cancelBtn = null;
    public TextView okBtn = null;
    public PromitListener listener = null;

    public lxPromitView(Context context) {
        super(context);
        this.initViews(context);
    }

    public lxPromitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        this.setBackgroundColor(0x80666666);
        this.container = new FrameLayout(context);
        this.addView(this.container);
        this.titleView = lxLineBtn.createLabel(context, this.container, null, 0xff000000, 0, null);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.messageView = lxLineBtn.createLabel(context, this.container, null, 0xff333333, 0, null);
        this.messageView.setMaxLines(8);
        this.cancelBtn = lxLineBtn.createLabel(context, this.container, null, 0xff666666, 0, this);
        this.okBtn = lxLineBtn.createLabel(context, this.container, null, 0xffff6b6b, 0, this);
        this.setClickable(true);
        // Stays hidden from construction until show is called.
        this.setVisibility(View.GONE);
    }

    public void show(String title, String content, String cancelText, String okText, long tag, PromitListener listener) {
        // Replaces any previous listener, even with null.
        this.listener = listener;
        this.titleView.setText(title);
        this.messageView.setText(content);
        this.messageView.setGravity(Gravity.CENTER);
        this.cancelBtn.setText(cancelText);
        this.okBtn.setText(okText);
        this.setVisibility(View.VISIBLE);
        // Raised above its siblings so the prompt covers views added after it.
        this.bringToFront();
        // Called last, so whatever the listener does to messageView overrides the defaults set
        // above, such as the centre gravity.
        if (listener != null)
            listener.onTextView(this, this.messageView);
    }

    public void dismiss() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        BtnType type = v == this.okBtn ? BtnType.Ok : BtnType.Cancel;
        // Dismissed before notifying, so the listener finds it already hidden; Ok leaves it
        // showing for the listener to dismiss.
        if (type == BtnType.Cancel)
            this.dismiss();
        if (this.listener != null)
            this.listener.onButtonClick(this, type);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative and are not pixel sizes, so the box keeps
        // its layout until real sizes come.
        if (params.width < 0 || params.height < 0) return;
        float viewWidth = params.width;
        float viewHeight = params.height;
        // The box is 1.1 by 0.6 of the shorter side, split into four rows: the title, two rows of
        // message, and the buttons side by side. A 1920×1080 view gives a 1188×648 box at (366,
        // 216), rows 162 px high, title text 64.8 px and button text 58.32 px.
        float boxW = Math.min(viewWidth, viewHeight) * 1.1f;
        float boxH = Math.min(viewWidth, viewHeight) * 0.6f;
        float itemh = boxH / 4.0f;
        AppUtils.setViewFrameWithMargins((viewWidth - boxW) / 2, (viewHeight - boxH) / 2, boxW, boxH, this.container);
        AppUtils.setViewFrameWithMargins(0, 0, boxW, itemh, this.titleView);
        // The message spans rows two and three, inset by 0.3 of a row (48.6 px in the example
        // above) on both sides.
        AppUtils.setViewFrameWithMargins(itemh * 0.3f, itemh, boxW - itemh * 0.6f, itemh * 2, this.messageView);
        AppUtils.setViewFrameWithMargins(0, itemh * 3, boxW / 2, itemh, this.cancelBtn);
        AppUtils.setViewFrameWithMargins(boxW / 2, itemh * 3, boxW / 2, itemh, this.okBtn);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemh * 0.4f);
        this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemh * 0.3f);
        this.cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemh * 0.36f);
        this.okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemh * 0.36f);
        AppUtils.setRoundBackground(0xffffffff, 0, 0, itemh * 0.3f, this.container);
    }
}
