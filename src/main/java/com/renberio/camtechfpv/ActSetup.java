/*
 * Builds a settings screen entirely in code and keeps its choices in preferences. The choices are
 * hand mode, a show/hide option for the udrl controls, an interface language, a firmware upgrade,
 * a help page and a WiFi SSID form that stays hidden. initViews creates every section and control,
 * and layoutViews sizes them all from the page width and height. onCreate then restores the saved
 * hand mode, locale and udrl mode. The upgrade button starts an upgrade on the shared
 * CameraConstants instance and registers this activity as its listener; progress then drives a
 * full-page overlay until the upgrade finishes, fails or the user presses back. The logo button
 * opens a centred popup that lists the DeviceManager devices through DeviceAdapter.
 */
package com.renberio.camtechfpv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briviLio.lxConfig;
import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.myview.lgInputView;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxUpgradeView;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppLifecycleHelper;
import unnamed.AppUtils;
import unnamed.BaseCamera;
import unnamed.CameraConstants;
import unnamed.DeviceManager;
import unnamed.PreferenceUtils;
import unnamed.ViewFactory;

/**
 * 设置
 */
public class ActSetup extends ActBasic implements View.OnClickListener, View.OnLongClickListener, lxVTextBtn.TextButtonListener, CameraConstants.UpgradeListener {

    /**
     * contentLayout is page view 0 and the anchor that showConnectPopup offsets from.
     * scrollContent holds every settings section, and layoutViews gives each section its vertical
     * position inside it.
     */
    public ViewGroup contentLayout, headerLayout, scrollContent;
    public ScrollView scrollView;
    public ViewGroup modeSection;
    public ViewGroup helpSection;
    public ViewGroup upgradeSection;
    public ViewGroup languageSection;
    public ViewGroup udrlSection;
    public ViewGroup wifiSection;
    public TextView helpText, helpBtn;
    public TextView wifiTitleText, wifiOkBtn;
    public lgInputView wifiSsidInput;

    public lxImg backBtn, logoBtn;
    public TextView titleText, languageText;
    public TextView ctrlModeText, ctrlModeLeftBtn, ctrlModeRightBtn;

    public TextView upgradeText, upgradeBtn;
    /**
     * Counts clicks on the title. onLongClick acts only when the count is exactly 10 and resets it
     * to 0 after every long press on the title.
     */
    public int titleTapCount = 0;

    public TextView langChineseBtn;
    public TextView langEnglishBtn;
    public TextView langGermanBtn;
    public TextView langFrenchBtn;
    public TextView langItalianBtn;
    public TextView langSpanishBtn;
    public TextView langJapaneseBtn;
    public TextView langKoreanBtn;
    public TextView langRussianBtn;
    public TextView udrlText;
    public lxVTextBtn udrlShowBtn, udrlHideBtn;
    public TextView langTurkishBtn;

    /**
     * Full-page progress overlay. Its visibility doubles as the "upgrade running" flag that
     * onBackPressed checks.
     */
    public lxUpgradeView upgradeView = null;

    /**
     * Shared controller for the connected device. upgradeListener is set to this activity when an
     * upgrade starts and is cleared again on an error status or on back.
     */
    public CameraConstants deviceController = CameraConstants.getInstance();

    /**
     * Popup built fresh by each showConnectPopup call; the previous reference is simply
     * overwritten.
     */
    public PopupWindow connectPopup = null;

    /**
     * Adapter for the device popup. Each row is a FrameLayout built in code, with the name and the
     * detail text laid over the same area.
     */
    public static class DeviceAdapter extends BaseAdapter {

        public static class ViewHolder {
            public TextView nameView;
            public TextView detailView;

            public ViewHolder() {
            }
        }

        public Context context = null;
        public LayoutInflater inflater = null;
        public List items = new ArrayList<>();
        /**
         * Row height in pixels. It also sets the text size (itemHeight / 2.5) and the side padding
         * (a quarter of the height) of each row.
         */
        public int itemHeight = 60;

        /**
         * 设备列表适配器
         *
         * @param context
         * @param items      设备列表
         * @param itemHeight 每行高度
         */
        public DeviceAdapter(Context context, List items, int itemHeight) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.itemHeight = itemHeight;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the ListView shows no rows instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions and a null list return null, which getView then leaves
            // unbound.
            if ((items != null) && (i >= 0) && (i < items.size())) {
                return items.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row ids cannot tell devices apart; only the position
            // identifies the clicked item.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent width is read on every call but is used only when a new row is built, so
            // recycled rows keep the width they were created with.
            float ww = parent.getWidth();
            ViewHolder holder;
            if (convertView == null) {
                FrameLayout layout = new FrameLayout(context);
                convertView = layout;
                holder = new ViewHolder();
                holder.nameView = new TextView(context);
                layout.addView(holder.nameView);
                holder.nameView.setTextColor(Color.BLACK);
                holder.nameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                holder.detailView = new TextView(context);
                layout.addView(holder.detailView);
                holder.detailView.setTextColor(Color.BLACK);
                holder.detailView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);

                // The row and its two labels are measured only when a new row is created. A
                // recycled view skips this block and reuses the holder kept in its tag.
                float x = 0, y = 0;
                float w = ww, h = itemHeight;
                // Example: with itemHeight 97 the padding is 24.25 px on each side, so the labels
                // span the row width minus 48.5 px.
                float padding = h * 0.25f;
                AppUtils.setListItemSize(x, y, w, h, convertView);

                x += padding;
                y = 0;
                w = w - 2.0f * padding;
                // Both labels get the same frame. The name is aligned to the start and the detail
                // to the end, so they appear at the two ends of one line.
                AppUtils.setViewFrameWithMargins(x, y, w, h, holder.nameView);
                AppUtils.setViewFrameWithMargins(x, y, w, h, holder.detailView);
                // Example: itemHeight 97 gives a text size of 38.8 px.
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight / 2.5f);
                holder.detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight / 2.5f);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            {
                // Only DeviceManager.Device items are bound. Any other object, or a null from
                // getItem, leaves the row's current text as it is.
                Object item = getItem(position);
                if (item instanceof DeviceManager.Device) {
                    DeviceManager.Device device = (DeviceManager.Device) item;
                    holder.nameView.setText(device.getName());
                    holder.detailView.setText(device.getDetail());
                }
            }
            return convertView;
        }
    }

    /**
     * Adapter of the most recent connect popup, replaced on each showConnectPopup call.
     */
    public DeviceAdapter deviceListAdapter = null;

    /**
     * Sizes everything from the display. Rows are 390/1080 of the short side divided by 4, and the
     * popup is 35% of the long side wide. At most five rows are visible before the list scrolls.
     * The header text always comes from R.string.connect_rec_txt, and title is not read.
     */
    public final void showConnectPopup(String title, List items, AdapterView.OnItemClickListener listener) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float displayWidth = dm.widthPixels;
        float displayHeight = dm.heightPixels;
        float displaySize = Math.min(displayWidth, displayHeight);
        float displayLongSize = Math.max(displayWidth, displayHeight);

        // Example: on a 2340x1080 display the short side is 1080, so itemHeight = (int)(1080 * 390
        // / 1080 / 4) = 97. The long side is 2340, so poWidth = (int)(2340 * 0.35) = 819.
        int itemHeight = (int) (displaySize * 390f / 1080f / 4);
        int poWidth = (int) (displayLongSize * 0.35f);

        float titleHeight = itemHeight;
        float spacing = 0.1f * titleHeight;
        // Each row takes its height plus a 1 px divider, and 2 px more cover the list's 1 px inset
        // at top and bottom. Example: 3 items with itemHeight 97 give 3 * 98 + 2 = 296; 8 items
        // are capped at 5 rows and give 492.
        float listHeight = Math.min(items.size(), 5) * (itemHeight + 1) + 2;

        //自定义布局显示内容
        FrameLayout popupLayout = new FrameLayout(this);
        TextView upTV = new TextView(this);
        popupLayout.addView(upTV);
        FrameLayout buttomLayout = new FrameLayout(this);
        popupLayout.addView(buttomLayout);
        ListView listView = new ListView(this);
        buttomLayout.addView(listView);

        upTV.setTextColor(Color.BLACK);
        upTV.setGravity(Gravity.CENTER);
        float popupWidth = poWidth;
        AppUtils.setViewFrameWithMargins(0, 0, popupWidth, titleHeight, upTV);
        AppUtils.setViewFrameWithMargins(0, titleHeight + spacing, popupWidth, listHeight, buttomLayout);
        // The list sits 1 px inside buttomLayout on every side, so the darker rounded background
        // of buttomLayout shows as a thin frame around the white list.
        AppUtils.setViewFrameWithMargins(1, 1, poWidth - 2, listHeight - 2, listView);
        AppUtils.setRoundBackground(Color.WHITE, 0, -1710619, 15.0f, upTV);
        AppUtils.setRoundBackground(-13421773, 0, -1710619, 15.0f, buttomLayout);
        AppUtils.setRoundBackground(Color.WHITE, 0, -1710619, 15.0f, listView);
        upTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight / 2.5f);
        upTV.setText(getString(R.string.connect_rec_txt));
        deviceListAdapter = new DeviceAdapter(this, items, itemHeight);
        listView.setAdapter(deviceListAdapter);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(listener);

        // Height is the list plus the header plus the gap; with the numbers above, 296 + 97 + 9.7
        // gives 402. The later showAsDropDown offsets move the popup up a full display height from
        // below contentLayout and then down by half the free space. With a display height of 1080,
        // that offset is -1080 + (1080 - 97 - 9.7 - 296) / 2, truncated to -741.
        connectPopup = new PopupWindow(popupLayout, poWidth, (int) (listHeight + titleHeight + spacing));
        connectPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Focusable and outside-touchable together with a background drawable let a tap outside
        // the popup or the back key dismiss it.
        connectPopup.setFocusable(true);
        connectPopup.setOutsideTouchable(true);
        connectPopup.update();
        connectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // 居中显示在页面上
        connectPopup.showAsDropDown(contentLayout, (int) (displayWidth - popupWidth) / 2, (int) (-displayHeight + (displayHeight - titleHeight - spacing - listHeight) / 2f));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void applyLocale() {
        // Falls back to English when there is no stored locale or its language is empty, then
        // pushes the locale into this activity's resource configuration so that getString returns
        // text in that language.
        Locale locale = AppLifecycleHelper.getLocale(this);
        // 设置语言
        if ((locale == null) || TextUtils.isEmpty(locale.getLanguage())) {//英语为默认语言
            locale = Locale.ENGLISH;
        }
        // 获得res资源对象
        Resources resources = getResources();
        // 获得设置对象
        Configuration config = resources.getConfiguration();
        // 获得屏幕参数：主要是分辨率，像素等。
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Setting the locale on the configuration alone has no effect; it applies only once
        // updateConfiguration is called with it.
        config.locale = locale;    //修改Configuration的locale
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void layoutViews(float w, float h) {
        // Worked example for w = 2000, h = 1000: headerHeight = 110 and padding = 25. The scroll
        // view starts below the header and is 890 high, and scrollContent gets a bottom padding of
        // one header height so the last section can scroll clear of the bottom.
        float headerHeight = 0.11f * h;
        float padding = 0.025f * h;
        AppUtils.setViewFrameWithMargins(0, 0, w, headerHeight, headerLayout);
        AppUtils.setViewFrameWithMargins(padding, 0, headerHeight, headerHeight, backBtn);
        AppUtils.setViewFrameWithMargins(0, 0, w, headerHeight, titleText);
        AppUtils.setViewFrameWithMargins(w - padding - headerHeight, 0, headerHeight, headerHeight, logoBtn);
        AppUtils.setViewFrameWithMargins(0, 0, w, h, upgradeView);
        AppUtils.setViewFrameWithMargins(0, headerHeight, w, h - headerHeight, scrollView);
        AppUtils.setViewFrameWithMargins(0, 0, w, -1, scrollContent);
        scrollContent.setPadding(0, 0, 0, (int) headerHeight);

        //Mode
        float cellHeight = h * 0.15f * 0.7f;
        // Continuing the example: cellHeight = 105, sectionWidth = 2000 - 200 = 1800 centred at
        // sectionX = 100, labelWidth = 900 for the label half, and sectionHeight = 157.5. cellTop
        // = 26.25 centres a cell vertically in a section.
        float sectionWidth = w - 8.0f * padding;
        float labelWidth = sectionWidth / 2.0f;
        float sectionHeight = 1.5f * cellHeight;
        float iconBtnHeight = 0.8f * sectionHeight;
        float sectionX = (w - sectionWidth) / 2.0f;
        float cellTop = (sectionHeight - cellHeight) / 2.0f;
        float rowStep = cellHeight + cellTop;
        // The language section holds three rows of cells. With rowStep = 131.25 its height is 3 *
        // 131.25 + 26.25 = 420, so the last row keeps the same top margin below it.
        float langSectionHeight = rowStep * 3.0f + cellTop;
        float buttonsWidth = sectionWidth - labelWidth;
        // Three language buttons or two udrl buttons share the right half, each losing one padding
        // for its gap. Example: 900 / 3 - 25 = 275 and 900 / 2 - 25 = 425.
        float langBtnWidth = buttonsWidth / 3.0f - padding;
        float udrlBtnWidth = buttonsWidth / 2.0f - padding;

        // 各分组纵向排列
        AppUtils.setViewFrameWithMargins(sectionX, padding, sectionWidth, sectionHeight, modeSection);
        // The stacking order is set here, not by creation order: mode, udrl, language, upgrade,
        // help, then WiFi. In the example they start at y = 25, 207.5, 390, 835, 1017.5 and 1200.
        // The language section advances by its own height of 420 plus padding.
        float sectionStep = sectionHeight + padding;
        float y = padding + sectionStep;
        AppUtils.setViewFrameWithMargins(sectionX, y, sectionWidth, sectionHeight, udrlSection);
        y = y + sectionStep;
        AppUtils.setViewFrameWithMargins(sectionX, y, sectionWidth, langSectionHeight, languageSection);
        y = y + (langSectionHeight + padding);
        AppUtils.setViewFrameWithMargins(sectionX, y, sectionWidth, sectionHeight, upgradeSection);
        y = y + sectionStep;
        AppUtils.setViewFrameWithMargins(sectionX, y, sectionWidth, sectionHeight, helpSection);
        AppUtils.setViewFrameWithMargins(sectionX, y + sectionStep, sectionWidth, sectionHeight, wifiSection);

        AppUtils.setViewFrameWithMargins(0, 0, labelWidth, sectionHeight, ctrlModeText);
        // Mode, help and upgrade buttons are 1.3 times a language button, 357.5 px in the example,
        // and all sit in the right half after the label.
        float modeBtnWidth = 1.3f * langBtnWidth;
        AppUtils.setViewFrameWithMargins(labelWidth, cellTop, modeBtnWidth, cellHeight, ctrlModeLeftBtn);
        AppUtils.setViewFrameWithMargins(labelWidth + modeBtnWidth + padding, cellTop, modeBtnWidth, cellHeight, ctrlModeRightBtn);

        AppUtils.setViewFrameWithMargins(0, 0, labelWidth, sectionHeight, udrlText);
        // The udrl icon buttons are 80% of the section height, centred vertically. In the example
        // they are 126 high at top 15.75.
        float iconBtnTop = (sectionHeight - iconBtnHeight) / 2.0f;
        AppUtils.setViewFrameWithMargins(labelWidth, iconBtnTop, udrlBtnWidth, iconBtnHeight, udrlShowBtn);
        AppUtils.setViewFrameWithMargins(labelWidth + udrlBtnWidth + padding, iconBtnTop, udrlBtnWidth, iconBtnHeight, udrlHideBtn);

        AppUtils.setViewFrameWithMargins(0, 0, labelWidth, sectionHeight, helpText);
        AppUtils.setViewFrameWithMargins(labelWidth, cellTop, modeBtnWidth, cellHeight, helpBtn);

        AppUtils.setViewFrameWithMargins(0, 0, labelWidth, sectionHeight, upgradeText);
        AppUtils.setViewFrameWithMargins(labelWidth, cellTop, modeBtnWidth, cellHeight, upgradeBtn);

        // 语言按钮 3 x 3
        AppUtils.setViewFrameWithMargins(0, (langSectionHeight - sectionHeight) / 2.0f, labelWidth, sectionHeight, languageText);
        // The language label is centred vertically in the taller section. The nine visible buttons
        // fill a 3x3 grid whose columns start at labelWidth, then one and two (button width +
        // padding) further right, and whose rows start at cellTop, then one and two rowStep lower.
        AppUtils.setViewFrameWithMargins(labelWidth, cellTop, langBtnWidth, cellHeight, langChineseBtn);
        float secondColumnX = labelWidth + langBtnWidth + padding;
        AppUtils.setViewFrameWithMargins(secondColumnX, cellTop, langBtnWidth, cellHeight, langEnglishBtn);
        float thirdColumnX = (langBtnWidth + padding) * 2.0f + labelWidth;
        AppUtils.setViewFrameWithMargins(thirdColumnX, cellTop, langBtnWidth, cellHeight, langGermanBtn);
        float secondRowY = rowStep + cellTop;
        AppUtils.setViewFrameWithMargins(labelWidth, secondRowY, langBtnWidth, cellHeight, langFrenchBtn);
        AppUtils.setViewFrameWithMargins(secondColumnX, secondRowY, langBtnWidth, cellHeight, langItalianBtn);
        AppUtils.setViewFrameWithMargins(thirdColumnX, secondRowY, langBtnWidth, cellHeight, langSpanishBtn);
        float thirdRowY = rowStep * 2.0f + cellTop;
        AppUtils.setViewFrameWithMargins(labelWidth, thirdRowY, langBtnWidth, cellHeight, langJapaneseBtn);
        AppUtils.setViewFrameWithMargins(secondColumnX, thirdRowY, langBtnWidth, cellHeight, langKoreanBtn);
        AppUtils.setViewFrameWithMargins(thirdColumnX, thirdRowY, langBtnWidth, cellHeight, langRussianBtn);

        AppUtils.setViewFrameWithMargins(0, 0, labelWidth, sectionHeight, wifiTitleText);
        // The SSID input starts at a quarter of the section width and is three language buttons
        // wide. The OK button follows one padding later. Example: input at x 475 with width 825,
        // button at x 1325.
        float inputX = labelWidth / 2.0f;
        float inputWidth = langBtnWidth * 3.0f;
        AppUtils.setViewFrameWithMargins(inputX + padding, cellTop, inputWidth, cellHeight, wifiSsidInput);
        AppUtils.setViewFrameWithMargins(inputX + inputWidth + padding * 2.0f, cellTop, langBtnWidth, cellHeight, wifiOkBtn);

        // Horizontal inner padding of the text buttons, truncated to whole pixels.
        int btnPadding = (int) padding;
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.55f);
        float labelTextSize = 0.55f * cellHeight;
        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        udrlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        wifiTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        float btnTextSize = 0.35f * cellHeight;
        wifiOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        ctrlModeLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        ctrlModeRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        helpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        upgradeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);

        langChineseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        langEnglishBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        langJapaneseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        langGermanBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        langFrenchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        langItalianBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        langSpanishBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        langKoreanBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        // Turkish is styled like the other language buttons even though it is hidden and gets no
        // frame in the grid.
        langTurkishBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        langRussianBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);

        // Corners are a quarter of the cell height, 26.25 px in the example, shared by the
        // sections and the buttons.
        float cornerRadius = cellHeight / 4.0f;
        {
            AppUtils.setRoundBackground(Color.DKGRAY, 0, 0, cornerRadius, modeSection);
            AppUtils.setRoundBackground(Color.DKGRAY, 0, 0, cornerRadius, udrlSection);
            AppUtils.setRoundBackground(Color.DKGRAY, 0, 0, cornerRadius, languageSection);
            AppUtils.setRoundBackground(Color.DKGRAY, 0, 0, cornerRadius, helpSection);
            AppUtils.setRoundBackground(Color.DKGRAY, 0, 0, cornerRadius, upgradeSection);
        }
        {
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, ctrlModeLeftBtn);
            ctrlModeLeftBtn.setPadding(btnPadding, 0, btnPadding, 0);

            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, ctrlModeRightBtn);
            ctrlModeRightBtn.setPadding(btnPadding, 0, btnPadding, 0);

            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, helpBtn);
            helpBtn.setPadding(btnPadding, 0, btnPadding, 0);

            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, wifiOkBtn);

            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, upgradeBtn);
            upgradeBtn.setPadding(btnPadding, 0, btnPadding, 0);

            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langChineseBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langEnglishBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langJapaneseBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langGermanBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langFrenchBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langItalianBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langSpanishBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langKoreanBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langTurkishBtn);
            AppUtils.setRoundBackground(-13948117, 0, 0, cornerRadius, langRussianBtn);
        }
    }

    /**
     * Must run after scrollContent exists, since the section is added to it. The saved
     * "UserDataSetWiFi" flag is read, but setWifiVisible decides the final visibility.
     */
    public final void initWifiSection() {
        wifiSection = ViewFactory.createSection(this, scrollContent, Color.DKGRAY);
        //WiFi connect
        wifiTitleText = ViewFactory.createLabel(this, wifiSection, "WiFi 设置", Color.WHITE, 0, null);
        wifiOkBtn = ViewFactory.createButton(this, wifiSection, "确定", Color.WHITE, -38037, 0, this);
        wifiSsidInput = lgInputView.create(this, wifiSection, lgInputView.InputType.TEXT, "", "WiFi SSID");
        boolean visible = (boolean) PreferenceUtils.get(this, "UserDataSetWiFi", false);
        setWifiVisible(visible);
    }

    /**
     * Colors the two mode buttons in opposite ways. The button for the active hand gets -38037 and
     * the other gets white, so the right button is highlighted when rightHand is true.
     */
    public final void setHandMode(boolean rightHand) {
        ctrlModeLeftBtn.setTextColor(rightHand ? Color.WHITE : -38037);
        ctrlModeRightBtn.setTextColor(!rightHand ? Color.WHITE : -38037);
    }

    /**
     * Exactly one of the two udrl buttons is in the selected state at any time.
     */
    public final void setUdrlMode(boolean hide) {
        udrlShowBtn.setSelectState(!hide);
        udrlHideBtn.setSelectState(hide);
    }

    /**
     * Reloads the resource strings of the labels and buttons after a locale change. The language
     * buttons are left alone because their labels are fixed native names that do not depend on the
     * locale.
     */
    public final void refreshStrings() {
        titleText.setText(getString(R.string.act_setting_title));

        ctrlModeText.setText(getString(R.string.ctrl_mode_text));
        ctrlModeLeftBtn.setText(getString(R.string.ctrl_mode_l));
        ctrlModeRightBtn.setText(getString(R.string.ctrl_mode_r));

        helpText.setText(getString(R.string.set_help_text));
        helpBtn.setText(getString(R.string.set_help_btn));

        upgradeText.setText(getString(R.string.set_upgrade_text));
        upgradeBtn.setText(getString(R.string.set_upgrade_btn));

        languageText.setText(getString(R.string.set_language_text));

        udrlText.setText(getString(R.string.ctrl_mode_udrl_text));
        udrlShowBtn.setText(getString(R.string.ctrl_mode_udrl_show));
        udrlHideBtn.setText(getString(R.string.ctrl_mode_udrl_hidn));
    }

    // 设置语言
    public void changeLanguage(Locale language) {
        // A null locale or one with an empty language code is ignored, so nothing is stored and
        // nothing restarts.
        if ((language == null) || TextUtils.isEmpty(language.getLanguage())) {
            return;
        }
        // Locale.equals compares language, country and variant. So Locale.CHINA (zh_CN) does not
        // count as the same as a stored plain "zh", and choosing it still stores and restarts.
        if (language.equals(AppLifecycleHelper.getLocale(this))) {
            return;
        }
        // The locale is stored before the restart so that the new activity instance picks it up in
        // applyLocale(). refreshStrings then updates the labels of this instance.
        AppLifecycleHelper.setLocale(this, language);
        AppLifecycleHelper.restartActivity(this);
        refreshStrings();
    }


    /**
     * Highlights the chosen button first and then switches the language. locale must not be null,
     * because updateLangColors reads its language before changeLanguage's null check runs.
     */
    public final void applyLocale(Locale locale) {
        updateLangColors(locale);
        changeLanguage(locale);
    }

    /**
     * Updates the selection state and saves the choice under "UserDataUdrlMode", where true means
     * hidden. onCreate reads the same key on the next start.
     */
    @Override
    public void onBtnClick(lxVTextBtn btn) {
        if (btn == udrlShowBtn) {
            setUdrlMode(false);
            PreferenceUtils.put(this, "UserDataUdrlMode", false);
        } else if (btn == udrlHideBtn) {
            setUdrlMode(true);
            PreferenceUtils.put(this, "UserDataUdrlMode", true);
        }
    }

    @Override
    public void initViews() {
        // Creates every view in the order the layout and the listeners need. Only the header and
        // the upgrade overlay sit directly in contentLayout; every settings section goes into
        // scrollContent.
        contentLayout = getPageView(0);
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setBackgroundColor(-12961222);

        // The back and logo images use this activity as their click listener; the title label gets
        // no listener here.
        headerLayout = ViewFactory.createSection(this, contentLayout, 0);
        backBtn = lxImg.create(this, headerLayout, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        logoBtn = lxImg.create(this, headerLayout, R.drawable.center_flylog_nor, R.drawable.center_flylog_sel, this);
        titleText = ViewFactory.createLabel(this, headerLayout, getString(R.string.act_setting_title), Color.WHITE, 0, null);

        //scroll view
        scrollView = ViewFactory.createScrollView(this, contentLayout);
        scrollContent = ViewFactory.createSection(this, scrollView, 0);

        modeSection = ViewFactory.createSection(this, scrollContent, Color.DKGRAY);
        ctrlModeText = ViewFactory.createLabel(this, modeSection, getString(R.string.ctrl_mode_text), Color.WHITE, 0, null);
        ctrlModeLeftBtn = ViewFactory.createButton(this, modeSection, getString(R.string.ctrl_mode_l), Color.WHITE, -38037, 0, this);
        ctrlModeRightBtn = ViewFactory.createButton(this, modeSection, getString(R.string.ctrl_mode_r), Color.WHITE, -38037, 0, this);

        helpSection = ViewFactory.createSection(this, scrollContent, Color.DKGRAY);
        helpText = ViewFactory.createLabel(this, helpSection, getString(R.string.set_help_text), Color.WHITE, 0, null);
        helpBtn = ViewFactory.createButton(this, helpSection, getString(R.string.set_help_btn), Color.WHITE, -38037, 0, this);

        upgradeSection = ViewFactory.createSection(this, scrollContent, Color.DKGRAY);
        upgradeText = ViewFactory.createLabel(this, upgradeSection, getString(R.string.set_upgrade_text), Color.WHITE, 0, null);
        upgradeBtn = ViewFactory.createButton(this, upgradeSection, getString(R.string.set_upgrade_btn), Color.WHITE, -38037, 0, this);

        languageSection = ViewFactory.createSection(this, scrollContent, Color.DKGRAY);
        languageText = ViewFactory.createLabel(this, languageSection, getString(R.string.set_language_text), Color.WHITE, 0, null);

        // Language labels are written in each language itself rather than taken from resources, so
        // they read the same under any locale.
        langChineseBtn = ViewFactory.createButton(this, languageSection, "中文", Color.WHITE, -38037, 0, this);
        langEnglishBtn = ViewFactory.createButton(this, languageSection, "English", Color.WHITE, -38037, 0, this);
        langGermanBtn = ViewFactory.createButton(this, languageSection, "Deutsch", Color.WHITE, -38037, 0, this);
        langFrenchBtn = ViewFactory.createButton(this, languageSection, "Français", Color.WHITE, -38037, 0, this);
        langItalianBtn = ViewFactory.createButton(this, languageSection, "Italiano", Color.WHITE, -38037, 0, this);
        langSpanishBtn = ViewFactory.createButton(this, languageSection, "Español", Color.WHITE, -38037, 0, this);
        langJapaneseBtn = ViewFactory.createButton(this, languageSection, "日本語", Color.WHITE, -38037, 0, this);
        langKoreanBtn = ViewFactory.createButton(this, languageSection, "한국어", Color.WHITE, -38037, 0, this);
        langRussianBtn = ViewFactory.createButton(this, languageSection, "P\u0443\u0441\u0441\u043a\u0438\u0439", Color.WHITE, -38037, 0, this);
        langTurkishBtn = ViewFactory.createButton(this, languageSection, "Türkçe", Color.WHITE, -38037, 0, this);
        // Turkish is created and wired to the click handler but stays GONE, so it cannot be
        // tapped.
        langTurkishBtn.setVisibility(View.GONE);

        udrlSection = ViewFactory.createSection(this, scrollContent, Color.DKGRAY);
        udrlText = ViewFactory.createLabel(this, udrlSection, getString(R.string.ctrl_mode_udrl_text), Color.WHITE, 0, null);
        udrlShowBtn = lxVTextBtn.create(this, udrlSection, R.drawable.udrl_mode_show, R.drawable.udrl_mode_show, getString(R.string.ctrl_mode_udrl_show), Color.WHITE, -38037, this);
        udrlHideBtn = lxVTextBtn.create(this, udrlSection, R.drawable.udrl_mode_hidn, R.drawable.udrl_mode_hidn, getString(R.string.ctrl_mode_udrl_hidn), Color.WHITE, -38037, this);
        udrlShowBtn.setImgRatio(0.67f);
        udrlHideBtn.setImgRatio(0.67f);

        initWifiSection();

        // Added to contentLayout after the header and the scroll view, so the default drawing
        // order puts the overlay above them.
        upgradeView = lxUpgradeView.create(this, contentLayout);
    }

    @Override
    public void onClick(View view) {
        // Only counts taps; the WiFi toggle happens in onLongClick when the count reaches 10.
        if (view == titleText) {
            titleTapCount++;
        } else if (view == backBtn) {
            finish();
        } else if (view == logoBtn) {
            // Lists the current DeviceManager devices with no title and no item listener, so
            // picking a row does nothing beyond the ListView's own handling.
            showConnectPopup(null, DeviceManager.getInstance().devices, null);
        } else if (view == ctrlModeLeftBtn) {
            // The left button means hand mode false, saved under "UserDataRLHand" and restored in
            // onCreate.
            setHandMode(false);
            PreferenceUtils.put(this, "UserDataRLHand", false);
        } else if (view == ctrlModeRightBtn) {
            setHandMode(true);
            PreferenceUtils.put(this, "UserDataRLHand", true);
        } else if (view == langChineseBtn) {
            applyLocale(Locale.CHINA);
        } else if (view == langEnglishBtn) {
            applyLocale(Locale.ENGLISH);
        } else if (view == langGermanBtn) {
            applyLocale(Locale.GERMAN);
        } else if (view == langFrenchBtn) {
            applyLocale(Locale.FRENCH);
        } else if (view == langItalianBtn) {
            applyLocale(Locale.ITALIAN);
        } else if (view == langSpanishBtn) {
            // Spanish, Russian and Turkish are built from AppLifecycleHelper language codes, while
            // the rest use the Locale constants.
            applyLocale(new Locale(AppLifecycleHelper.SPANISH));
        } else if (view == langJapaneseBtn) {
            applyLocale(Locale.JAPANESE);
        } else if (view == langKoreanBtn) {
            applyLocale(Locale.KOREAN);
        } else if (view == langRussianBtn) {
            applyLocale(new Locale(AppLifecycleHelper.RUSSIAN));
        } else if (view == langTurkishBtn) {
            applyLocale(new Locale(AppLifecycleHelper.TURKISH));
        } else if (view == upgradeBtn) {
            // Upgrade is attempted only when ActMain.enableUpgrade is set. With no external files
            // directory nothing happens and no toast is shown.
            if (ActMain.enableUpgrade) {
                // The firmware file is expected in the app's external files directory under
                // lxConfig.FirmwareName.
                File externalFiles = getExternalFilesDir(null);
                if (externalFiles != null) {
                    // Both a connection and device support are required before the upgrade starts;
                    // otherwise the user is asked to connect.
                    if (!deviceController.isConnected() || !deviceController.isSupported()) {
                        AppUtils.showToast(this, getString(R.string.plsConnect));
                        return;
                    }
                    String updateFile = externalFiles.getAbsolutePath() + "/" + lxConfig.FirmwareName;
                    // The listener is assigned right after startUpgrade returns, and
                    // onUpgradeProgress reports on this activity from then on.
                    int ret = deviceController.startUpgrade(updateFile);
                    deviceController.upgradeListener = this;
                    upgradeView.setProgess(0);
                    // A non-negative return shows the overlay at 0%. A negative return hides it,
                    // resets the controller and shows the code as eight hex digits; for example,
                    // -1 appears as "error:0xffffffff".
                    upgradeView.setVisibility(ret >= 0 ? View.VISIBLE : View.GONE);
                    if (ret < 0) {
                        deviceController.reset();
                        AppUtils.showToast(this, String.format(Locale.ENGLISH, "error:0x%08x", ret));
                    }
                }
            } else {
                AppUtils.showToast(this, getString(R.string.NoUpdate));
            }
        } else if (view == helpBtn) {
            Intent intent = new Intent(this, ActHelp.class);
            startActivity(intent);
        } else if (view == wifiOkBtn) {
            // An empty SSID only shows a toast. Otherwise a connected device receives the SSID,
            // and a negative result is turned into text by the controller's getErrorMessage.
            String ssid = wifiSsidInput.getText();
            if (TextUtils.isEmpty(ssid)) {
                AppUtils.showToast(this, "请输入WiFi SSID.");
            } else {
                if (deviceController.isConnected()) {
                    String msg = "";
                    int ret = deviceController.connectWifi(ssid);
                    if (ret < 0) {
                        msg = deviceController.getErrorMessage(ret);
                    } else {
                        msg = "成功";
                    }
                    AppUtils.showToast(this, "设置:" + msg);
                } else {
                    AppUtils.showToast(this, getString(R.string.plsConnect));
                }
            }
        }
    }

    /**
     * Highlights with -38037 every button whose language code starts with the given locale's
     * language. For example, a locale with language "de" matches Locale.GERMAN because
     * "de".startsWith("de").
     */
    public final void updateLangColors(Locale language) {
        boolean chineseBool = Locale.CHINESE.getLanguage().startsWith(language.getLanguage());
        boolean englishBool = Locale.ENGLISH.getLanguage().startsWith(language.getLanguage());
        boolean japaneseBool = Locale.JAPANESE.getLanguage().startsWith(language.getLanguage());
        boolean germanBool = Locale.GERMAN.getLanguage().startsWith(language.getLanguage());
        boolean frenchBool = Locale.FRENCH.getLanguage().startsWith(language.getLanguage());
        boolean italianBool = Locale.ITALIAN.getLanguage().startsWith(language.getLanguage());
        boolean spanishBool = AppLifecycleHelper.SPANISH.startsWith(language.getLanguage());
        boolean koreanBool = Locale.KOREAN.getLanguage().startsWith(language.getLanguage());
        boolean russianBool = AppLifecycleHelper.RUSSIAN.startsWith(language.getLanguage());

        // 其他语言都不匹配时，默认英语
        boolean noOtherMatch = !chineseBool && !japaneseBool && !germanBool && !frenchBool && !italianBool && !spanishBool && !koreanBool && !russianBool;

        langChineseBtn.setTextColor(chineseBool ? -38037 : Color.WHITE);
        // English is also highlighted when no other language matched, so a locale with no button
        // of its own still shows English as the current choice.
        langEnglishBtn.setTextColor(englishBool || noOtherMatch ? -38037 : Color.WHITE);
        langJapaneseBtn.setTextColor(japaneseBool ? -38037 : Color.WHITE);
        langGermanBtn.setTextColor(germanBool ? -38037 : Color.WHITE);
        langFrenchBtn.setTextColor(frenchBool ? -38037 : Color.WHITE);
        langItalianBtn.setTextColor(italianBool ? -38037 : Color.WHITE);
        langSpanishBtn.setTextColor(spanishBool ? -38037 : Color.WHITE);
        langKoreanBtn.setTextColor(koreanBool ? -38037 : Color.WHITE);
        // Turkish is never highlighted, matching its hidden button.
        langTurkishBtn.setTextColor(Color.WHITE);
        langRussianBtn.setTextColor(russianBool ? -38037 : Color.WHITE);
    }

    public final void setWifiVisible(boolean visible) {
        // WiFi 设置区域始终隐藏
        visible = false;
        wifiSection.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the title toggles the saved WiFi flag only after exactly 10 taps. Any
        // long press on the title resets the count and reports the event as handled.
        if (view == titleText) {
            if (titleTapCount == 10) {
                boolean visible = !(boolean) PreferenceUtils.get(this, "UserDataSetWiFi", false);
                setWifiVisible(visible);
                PreferenceUtils.put(this, "UserDataSetWiFi", visible);
            }
            titleTapCount = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved settings after the base class has run; the button fields these calls
        // use must already be set by then.
        setHandMode((boolean) PreferenceUtils.get(this, "UserDataRLHand", false));
        // Goes through applyLocale(Locale), so the stored locale is highlighted. When it equals
        // the stored value, changeLanguage returns early and no restart loop follows.
        applyLocale(AppLifecycleHelper.getLocale(this));
        setUdrlMode((boolean) PreferenceUtils.get(this, "UserDataUdrlMode", false));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Callbacks may arrive off the UI thread, so all view work is posted with runOnUiThread.
     * Progress is a fraction scaled to percent: 0.42 becomes 42. Status 2 shows the done toast and
     * hides the overlay, and a negative status shows the error code and ends the upgrade as back
     * does. Any other non-negative status only moves the bar.
     */
    @Override
    public void onUpgradeProgress(BaseCamera camera, int status, float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status >= 0) {
                    upgradeView.setProgess((int) (progress * 100.0f));
                    if (status == 2) {
                        AppUtils.showToast(ActSetup.this, getString(R.string.Update_UpEd));
                        upgradeView.setVisibility(View.GONE);
                    }
                } else {
                    AppUtils.showToast(ActSetup.this, String.format(Locale.ENGLISH, "error:0x%08x", status));
                    deviceController.upgradeListener = null;
                    deviceController.reset();
                    upgradeView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the upgrade overlay is showing, back cancels the upgrade instead of leaving. It
        // detaches the listener, resets the controller and hides the overlay, and a second press
        // then finishes the activity.
        if (upgradeView.getVisibility() == View.VISIBLE) {
            deviceController.upgradeListener = null;
            deviceController.reset();
            upgradeView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
