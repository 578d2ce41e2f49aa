/*
 * Centred progress panel: a rounded container with a progress bar in its upper half and a text
 * line in its lower half. It is inflated from a layout resource and sized from explicit pixel
 * layout params. It starts hidden, and setProgess forwards values to the bar.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcfld.ynfly.R;

import unnamed.AppUtils;

public class lxUpgradeView extends FrameLayout {
    public View rootView = null;
    public FrameLayout container = null;
    public ProgressBar progressBar = null;
    public TextView textView = null;

    public lxUpgradeView(Context context) {
        super(context);
        initViews(context);
    }
    public lxUpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxUpgradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    // 创建lxUpgradeView对象
    public static lxUpgradeView create(Context context, ViewGroup vg){
        lxUpgradeView upgradeView = new lxUpgradeView(context);
        if (vg != null) vg.addView(upgradeView);
        return upgradeView;
    }


    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.lx_upgrade_view, this, true);
        this.container = this.rootView.findViewById(R.id.lxUpgradeView);
        this.progressBar = this.rootView.findViewById(R.id.lxUpgradeProBar);
        this.textView = this.rootView.findViewById(R.id.lxUpgradeText);
        // Registering a listener makes the view clickable, so taps on the overlay are consumed
        // here and do not reach views beneath it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        setVisibility(GONE);
    }

    ////////////////////////////////////////////////////////////
    /////// 重载

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        if (layoutParams.width<0 || layoutParams.height<0) return;
        // The panel is 70% of the width, capped at 700 px, and half as tall. A width of 1080 gives
        // a 700 by 350 panel and a bar of 560 by about 58 px.
        float dvW = Math.min(layoutParams.width * 0.7f, 700);
        float dvH = dvW * 0.5f;
        float pW = dvW * 0.8f;
        float pH = dvH / 2 / 3;
        AppUtils.setViewFrameWithMargins(
                (layoutParams.width - dvW) / 2.0f,
                (layoutParams.height - dvH) / 2.0f, dvW, dvH, container);
        // The bar sits just above the panel's middle, leaving a gap of 10% of the upper half. For
        // a 350 px panel its top lands at 175 - 58.3 - 17.5, about 99 px.
        AppUtils.setViewFrameWithMargins(
                (dvW - pW) / 2.0f,
                dvH / 2f - pH - 0.1f * (dvH / 2f), pW, pH, progressBar);
        AppUtils.setViewFrameWithMargins(
                0,
                dvH / 2.0f, dvW, dvH / 2, textView);
        // The text height matches the bar height.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pH);
        textView.setPadding(5, (int)(dvH*0.1f/2), 5, 0);
        AppUtils.setRoundBackground(0xFF333333, 1, 0xFF999999,
                dvH / 12, container);
    }

    /////////////////////////////////////////////////////
    ///// 自定义方法
    ////////////////////////////////////////////////////
    public void setProgess(int v){
        // The value is read against the bar's own maximum.
        progressBar.setProgress(v);
    }
}
