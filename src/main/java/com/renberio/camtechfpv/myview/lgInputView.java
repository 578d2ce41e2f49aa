/*
 * Wraps an EditText in a FrameLayout that paints the white rounded box itself and insets the field
 * inside it. create fills in the type, text and hint and adds the view to a parent; getText reads
 * the text back. All sizing happens in setLayoutParams, so the field keeps its default layout
 * until explicit pixel sizes arrive.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import unnamed.AppUtils;

/**
 * Single-line text field on a light rounded box. Its frame comes from explicit pixel layout
 * params, and the text size follows the height.
 */
public class lgInputView extends FrameLayout {
    public EditText editText = null;

    public enum InputType {
        TEXT,
    }

    public lgInputView(Context context) {
        super(context);
        initViews(context);
    }

    public lgInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    // 创建lgInputView对象
    public static lgInputView create(Context context, ViewGroup vg, InputType type, String text, String hint) {
        lgInputView inputView = new lgInputView(context);
        // A null type skips this, leaving the EditText's own input type.
        if (type == InputType.TEXT)
            inputView.editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        inputView.editText.setText(text);
        inputView.editText.setHint(hint);
        if (vg != null) vg.addView(inputView);
        return inputView;
    }

    public final void initViews(Context context) {
        this.editText = new EditText(context);
        this.editText.setSingleLine(true);
        this.editText.setTextColor(Color.BLACK);
        this.editText.setHintTextColor(Color.GRAY);
        this.editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Transparent, so the parent's rounded background shows through instead of the field's own
        // background.
        this.editText.setBackgroundColor(0);
        addView(this.editText);
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        if (layoutParams.width < 0 || layoutParams.height < 0) return;
        float h = layoutParams.height;
        // The field is inset by 0.2·h on each side. A 300×60 box, for example, places it at x = 12
        // with width 276, text size 24 px and corner rounding 15.
        AppUtils.setViewFrameWithMargins(h * 0.2f, 0, layoutParams.width - h * 0.4f, h, this.editText);
        // Padding is zeroed so the text fills the frame set above, rather than that frame minus
        // the field's default padding.
        this.editText.setPadding(0, 0, 0, 0);
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, h / 4, this);
    }
}
