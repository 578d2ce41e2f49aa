/*
 * Shows a swipeable help screen whose pages come from up to two language-specific drawable
 * resources, with a return button, a version label and a green tip line. initViews asks
 * loadHelpImages for the resource ids, inflates one page per id, and adds one indicator dot per
 * page only when there are several pages. layoutViews sizes everything from the screen height and
 * positions the dots, and selectDot colours them. The pager adapter shares the pageViews list, and
 * onPageSelected keeps the red dot on the page the pager reports. A long press on the version
 * label toggles the "bShowFpsText" preference.
 */
package com.renberio.camtechfpv;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.myview.lxImg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AppLifecycleHelper;
import unnamed.AppUtils;
import unnamed.LayoutHelper;
import unnamed.PagerAdapterBase;
import unnamed.PreferenceUtils;
import unnamed.ViewFactory;

public class ActHelp extends ActBasic implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public ViewGroup rootLayout;
    public ViewGroup contentLayout;
    public ViewGroup footerLayout = null;
    public lxImg returnButton;
    public TextView versionText = null;
    public TextView titleText;
    public TextView tipText = null;

    public ViewPager helpPager;
    /**
     * One inflated help_item view per entry of imageIds, in the same order; the adapter serves
     * these instances directly.
     */
    public List pageViews = null;
    /**
     * Indicator views that run parallel to pageViews by index; the list stays empty when there is
     * at most one image.
     */
    public List dotViews = null;
    public final List imageIds = new ArrayList();

    public boolean showHint = false;

    @Override
    public void onPageSelected(int i) {
        selectDot(i);
    }

    @Override
    public void initViews() {
        rootLayout = getPageView(0);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(0xff3d3a3a);
        contentLayout = ViewFactory.createRow(this, rootLayout,0);
        // footerLayout is later framed 1 px tall at y = h0, so its translucent white fill draws a
        // thin rule under the top bar.
        footerLayout = ViewFactory.createRow(this, contentLayout, 0x40ffffff);

        returnButton = lxImg.create(this, contentLayout, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        versionText = ViewFactory.createLabel(this, contentLayout, "v1.0.1(2)  ", Color.WHITE, 1, null);
        titleText = ViewFactory.createLabel(this,contentLayout, getString(R.string.help_title), Color.WHITE, 0, null);
        helpPager = ViewFactory.createViewPager(this, rootLayout);
        tipText = ViewFactory.createLabel(this, rootLayout, getString(R.string.helpbtn_tip), Color.GREEN, 0, null);
        tipText.setSingleLine(false);
        tipText.setMaxLines(3);
        showHint = AppLifecycleHelper.shouldShowHint(this);
        pageViews = new ArrayList();
        dotViews = new ArrayList();
        // loadHelpImages clears and refills imageIds, so when no image resource is found the pager
        // has zero pages and no dots are created.
        loadHelpImages(imageIds);
        Iterator i = imageIds.iterator();
        while (i.hasNext()) {
            Integer resId = (Integer) i.next();
            View view = LayoutInflater.from(this).inflate(R.layout.help_item, null);
            ImageView img = view.findViewById(R.id.helpImg);
            img.setImageResource(resId.intValue());
            pageViews.add(view);
            // Page indicator dots are only shown when there is more than one page
            if (imageIds.size() > 1) {
                View dot = new View(this);
                rootLayout.addView(dot);
                dotViews.add(dot);
            }
        }

        // The adapter keeps this same list, so pageViews must not change after this point.
        helpPager.setAdapter(new ImagePagerAdapter(pageViews));
        helpPager.addOnPageChangeListener(this);

        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActHelp.this.finish();
            }
        });
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // A missing key reads as false, so the first long press turns the flag on and each
                // later press flips it.
                boolean oldVal = ((Boolean) PreferenceUtils.get(ActHelp.this, "bShowFpsText", false)).booleanValue();
                PreferenceUtils.put(ActHelp.this, "bShowFpsText", Boolean.valueOf(!oldVal));
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    @Override
    public void layoutViews(float width, float height) {
        // h0 is the top bar height and h1 a side inset; for example, a height of 1080 gives h0 =
        // 118 and h1 = 35.
        int h0 = (int)(height * 0.11f);
        int h1 = (int)(h0 * 0.3f);
        returnButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The return button is 1.5 bar heights wide (177 px at h0 = 118) and sits at the left
        // edge.
        LayoutHelper.setFrame(h0 * 0.01D, 0.0D, h0 * 1.5f, h0, returnButton);

        LayoutHelper.setFrame(0.0D, h0, width, 1.0D, footerLayout);

        // The tip occupies the band directly below the bar and is inset by h1 on both sides.
        LayoutHelper.setFrame(h1, h0, width - h1 * 2, h0, tipText);

        LayoutHelper.setFrame(0.0D, 0.0D, -1.0D, h0, titleText);
        float thirdWidth = width / 3.0F;

        // The version label fills the right third of the top bar.
        LayoutHelper.setFrame(2.0F * thirdWidth, 0.0D, thirdWidth, h0, versionText);

        // The pager starts two bar heights down; at a height of 1080 that is y = 236 with a height
        // of 844.
        LayoutHelper.setFrame(0.0D, h0 * 2, -1.0D, height - h0 * 2.0F, helpPager);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h0 * 0.25f);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h0 * 0.4f);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h0 * 0.25f);
        if (dotViews.size() > 0) {
            float dotSize = 8.0f;
            float dotGap = 10.0f;
            // Row width is n dots plus n-1 gaps; two dots give 2*8 + 10 = 26, so on a 1920x1080
            // screen sx = 947 and sy = 1057.
            float totalW = dotViews.size() * dotSize + (dotViews.size() - 1) * dotGap;
            float sx = (width - totalW) / 2.0f;
            float sy = height - dotSize - 15.0f;
            Iterator it = dotViews.iterator();

            // This loop runs once: it places every dot left to right, then highlights the first
            // one.
            while(true) {
                while(it.hasNext()) {
                    View dotView = (View)it.next();
                    AppUtils.setViewFrameWithMargins(sx, sy, dotSize, dotSize, dotView);
                    sx += dotSize + dotGap;
                }

                selectDot(0);
                break;
            }
        }

    }
    /**
     * Builds two resource names from the localised help_imgname string and adds the uav image
     * before the fld image; an id of 0 means the lookup found nothing, and that id is skipped. A
     * null list is ignored.
     */
    public final void loadHelpImages(List<Integer> ids) {
        if (ids == null) {
            return;
        }

        ids.clear();
        String lang = getString(R.string.help_imgname);
        String uavImgName = String.format(Locale.ENGLISH, "help_uav_all_%s", lang);
        String fpvImgName = String.format(Locale.ENGLISH, "help_fld_%s", lang);


        int uavImgId = AppUtils.getImageResourceId(this, uavImgName);
        int fpvImgId = AppUtils.getImageResourceId(this, fpvImgName);


        if (uavImgId != 0) {
            ids.add(Integer.valueOf(uavImgId));
        }
        if (fpvImgId != 0) {
            ids.add(Integer.valueOf(fpvImgId));
        }
    }

    /**
     * Paints the dot at index red and the rest grey; an index outside the list leaves every dot
     * grey.
     */
    public final void selectDot(int index) {

        int i = 0;
        while (i < dotViews.size()) {
            View v = (View) dotViews.get(i);
            if (index != i) {
                v.setBackgroundColor(0xff999999);
            } else {
                v.setBackgroundColor(0xffff0000);
            }
            i++;
        }
    }

    public void onPageScrolled(int i, float v, int i2) {
    }

    public void onPageScrollStateChanged(int i) {
    }

    public void onClick(View v) {
        if (v == returnButton) {
            finish();
        }
    }

    /**
     * Serves the prebuilt page views: instantiateItem adds the view and returns that same view as
     * the page key, so isViewFromObject is an identity check, and destroyItem detaches it so it
     * can be added again later.
     */
    public class ImagePagerAdapter extends PagerAdapterBase {
        public List views;

        public ImagePagerAdapter(List views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) views.get(position), 0);
            return views.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
