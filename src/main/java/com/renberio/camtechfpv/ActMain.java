/*
 * Drives the launch screen: a logo, a status pill showing the current Wi-Fi SSID, settings and
 * start buttons, and an optional privacy link. onCreate binds the shared CameraConstants session
 * and starts StatusThread, which posts an SSID refresh to the UI thread about once a second. When
 * enableUpgrade is set, a second thread copies the firmware asset once storage permission is
 * granted. Taps on the start button and the status pill first pass through checkPrivacyAgreed,
 * which shows a consent prompt with clickable policy and terms links and stores agreement under
 * "PrivacyKey". onPause and onResume toggle the thread's paused flag, and onDestroy stops both
 * threads and calls nativeDestroy.
 */
package com.renberio.camtechfpv;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviLio.lxConfig;
import com.example.sdk.UAVSDK;
import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.lxCtrlView.lxMvView;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.io.File;
import java.util.Locale;

import unnamed.AppLifecycleHelper;
import unnamed.AppUtils;
import unnamed.CameraConstants;
import unnamed.FileUtils;
import unnamed.LogUtil;
import unnamed.PreferenceUtils;
import unnamed.ViewFactory;

public class ActMain extends ActBasic implements View.OnClickListener {

    /**
     * This is a shared singleton; onPause and onResume both clear its handler and observer fields.
     */
    public static CameraConstants uavSession = CameraConstants.getInstance();
    /**
     * Loop flag for copyThread; onDestroy clears it.
     */
    public boolean running = true;
    public Thread copyThread = null;

    public ViewGroup rootLayout = null;
    public ViewGroup contentLayout = null;
    public ImageView logoView = null;
    public TextView privacyText = null;
    public TextView settingsText = null;
    public TextView startText = null;
    public float barWidth = 0.0f;
    public float barHeight = 0.0f;
    public FrameLayout statusFrame = null;
    public TextView statusText = null;
    public float edgeMargin = 0.0f;
    public float textPadding = 0.0f;

    public float viewWidth = 0;
    public float viewHeight = 0;
    public float buttonHeight = 0;


    public StatusThread statusThread = null;
    /**
     * When false, privacyText is hidden and checkPrivacyAgreed returns true at once, so no consent
     * prompt ever appears.
     */
    public static boolean showPrivacyLink = false;


    /**
     * Gates the asset-copy thread started in onCreate.
     */
    public static boolean enableUpgrade = false;

    // Refreshes the status label with the current Wi-Fi name about once a second
    public class StatusThread extends Thread {
        public boolean running = true;
        /**
         * Toggled by onPause and onResume; while it is set, the loop keeps sleeping but posts no
         * UI updates.
         */
        public boolean paused = false;
        public long lastUpdateTime = 0;
        public long lastFrameTime = 0;

        public void run() {
            while (this.running) {
                try {
                    // The loop polls every 10 ms; the interrupt sent by stopStatusThread lands
                    // here and ends run immediately.
                    Thread.sleep(10);
                } catch (Exception e) {
                    return;
                }
                long currentTime = System.currentTimeMillis();

                if (!this.paused) {
                    // lastUpdateTime starts at 0, so the first pass refreshes the SSID at once,
                    // and later passes refresh it at most once per second.
                    if (currentTime - lastUpdateTime > 1000) {
                        lastUpdateTime = currentTime;
                        // Views may only be touched on the UI thread, so the SSID update is posted
                        // there rather than set from this worker.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ActMain.this.statusText.setText(AppUtils.getWifiSsid(ActMain.this));
                            }
                        });
                    }
                    if (currentTime - lastFrameTime > 40) {
                        lastFrameTime = currentTime;
                    }
                }
            }
        }
    }

    /**
     * Stopping first means at most one status thread runs; because stopStatusThread nulls the
     * field, a fresh thread is always created, since a Thread cannot be restarted.
     */
    private void startStatusThread() {
        stopStatusThread();
        if (this.statusThread == null) {
            this.statusThread = new StatusThread();
            this.statusThread.start();
        }
    }

    /**
     * Clearing running alone could leave the thread in its 10 ms sleep, so it is also interrupted;
     * dropping the reference lets a new one be started.
     */
    private void stopStatusThread() {
        if (this.statusThread != null) {
            this.statusThread.running = false;
            this.statusThread.interrupt();
            this.statusThread = null;
        }
    }

    public void initViews() {

        // Two page containers are expected; if the second is missing, the method returns with
        // every view field still null.
        rootLayout = getPageView(0);
        contentLayout = getPageView(1);
        if (contentLayout == null) {
            return;
        }

        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(0xFF000000);

        contentLayout.setVisibility(View.VISIBLE);
        rootLayout.removeAllViews();

        logoView = ViewFactory.createImage(this, contentLayout, R.drawable.mainicon, true);
        statusFrame = ViewFactory.createRow(this, contentLayout, 0);
        // Created without text; StatusThread fills it with the SSID.
        statusText = ViewFactory.createButton(this, statusFrame, null, Color.WHITE, -38037, 0, this);
        settingsText = ViewFactory.createButton(this, contentLayout, getString(R.string.act_setting_title), Color.WHITE, -38037, 0, this);
        startText = ViewFactory.createButton(this, contentLayout, getString(R.string.start_btn), Color.WHITE, -38037, 0, this);
        privacyText = ViewFactory.createButton(this, contentLayout, getString(R.string.act_setting_Privacy), Color.BLACK, -38037, 0, this);
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.getPaint().setAntiAlias(true);
        privacyText.setVisibility(showPrivacyLink ? View.VISIBLE : View.GONE);
        // Prompts for consent at startup when needed; the false argument means that agreeing here
        // does not launch the control screen.
        checkPrivacyAgreed(false);
    }

    public void layoutViews(float totalWidth, float totalHeight) {
        // Sizes scale from 140 px per 1080 px of height; on a 1920x1080 screen btnHeight = 140,
        // btnWidth = 518 and spacing = 42.
        float btnHeight = (140.0f * totalHeight) / 1080.0f;
        float btnWidth = 3.7f * btnHeight;
        float spacing = 0.3f * btnHeight;

        float totalBtnWidth = btnWidth + spacing;
        // The two buttons straddle the centre line: with the numbers above, settings spans 400 to
        // 918 and start begins at 1002, each 42 px from the centre.
        float leftStartX = (totalWidth / 2.0f) - totalBtnWidth;

        this.viewWidth = totalWidth;
        this.viewHeight = totalHeight;

        float unit = Math.min(totalWidth, totalHeight);
        // The margin is 12% of the shorter side, 129.6 on a 1080 px height; it is used later to
        // centre the status bar vertically.
        this.edgeMargin = unit * 0.12f;

        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, totalWidth, totalHeight, rootLayout);
        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, totalWidth, totalHeight, contentLayout);

        // The button row's top is 898 for 1080 px, leaving one spacing below the buttons.
        float bottomStartY = totalHeight - btnHeight - spacing;
        this.buttonHeight = btnHeight;
        this.textPadding = spacing;

        AppUtils.setViewFrameWithMargins(leftStartX, bottomStartY, btnWidth, btnHeight, settingsText);
        AppUtils.setViewFrameWithMargins(leftStartX + (totalBtnWidth + spacing), bottomStartY, btnWidth, btnHeight, startText);

        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spacing);
        float paddedTextWidth = AppUtils.measureTextWidth(privacyText) + (spacing * 2.0f);
        // The link is centred horizontally, and its width is the measured text plus one spacing on
        // each side.
        AppUtils.setViewFrameWithMargins((totalWidth - paddedTextWidth) / 2.0f, totalHeight - btnHeight, paddedTextWidth, btnHeight, privacyText);

        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHeight * 0.35f);
        startText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHeight * 0.35f);
        float halfH = btnHeight / 2.0f;

        // A corner radius of half the height gives the buttons a pill shape.
        AppUtils.setRoundBackground(0x22000000, 2, 0x50ffffff, halfH, settingsText);
        AppUtils.setRoundBackground(0x22000000, 2, 0x50ffffff, halfH, startText);

        float unitSize = totalHeight * 0.1f;
        this.barHeight = unitSize;
        this.barWidth = unitSize * 5.0f;

        float barMargin = 0.05f * unitSize;
        int textPad = (int) (0.1f * unitSize);
        // With unitSize = 108, barTop = 42 + (129.6 - 108) / 2 = 52.8, and the bar is 540 px wide.
        float barTop = spacing + (edgeMargin - unitSize) / 2.0f;

        AppUtils.setViewFrameWithMargins(spacing, barTop, this.barWidth, unitSize, statusFrame);
        float textTop = barTop + this.barHeight;

        // These coordinates are relative to statusFrame; the text is inset by barMargin (5.4 px
        // here) on every side.
        AppUtils.setViewFrameWithMargins(barMargin, barMargin, this.barWidth - (2.0f * barMargin), unitSize - (2.0f * barMargin), statusText);

        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize / 2.5f);
        AppUtils.setRoundBackground(0, 2, 0x50ffffff, unitSize / 2.0f, statusText);
        AppUtils.setRoundBackground(0, 2, 0x50ffffff, unitSize / 2.0f, statusFrame);

        statusText.setPadding(textPad, 0, textPad, 0);

        // The logo fills the gap between the status bar's bottom (160.8) and the button row (898),
        // which is 737.2 px tall in this example.
        float logoHeight = bottomStartY - textTop;
        AppUtils.setViewFrameWithMargins(0.0f, textTop, totalWidth, logoHeight, logoView);
    }

    /**
     * Reloads the button strings from resources, then re-centres the privacy link because its
     * frame depends on the text width; the guard skips that step until layoutViews has stored the
     * sizes.
     */
    public void onPageResume() {
        startText.setText(getString(R.string.start_btn));
        settingsText.setText(getString(R.string.act_setting_title));
        privacyText.setText(getString(R.string.act_setting_Privacy));

        if (this.viewWidth > 0 && this.viewHeight > 0 && this.buttonHeight > 0) {
            float textWidth = AppUtils.measureTextWidth(privacyText) + (this.textPadding * 2.0f);
            AppUtils.setViewFrameWithMargins((this.viewWidth - textWidth) / 2.0f, this.viewHeight - this.buttonHeight, textWidth, this.buttonHeight, privacyText);
        }
    }

    /**
     * Returns true when the link is hidden or agreement is already stored, and in that case also
     * calls checkStoragePermission(true). Otherwise it shows the prompt and returns false, so
     * callers must not continue; agreement is then handled asynchronously in the listener. A
     * stored value that is not a Boolean counts as not agreed.
     */
    public final boolean checkPrivacyAgreed(boolean openControl) {
        if (privacyText.getVisibility() != View.VISIBLE) {
            return true;
        }
        Object agreeVal = PreferenceUtils.get(this, "PrivacyKey", false);
        boolean isAgreed = false;
        if (agreeVal instanceof Boolean) {
            isAgreed = ((Boolean) agreeVal).booleanValue();
        }
        if (isAgreed) {
            checkStoragePermission(true);
            return true;
        }
        getPromptView().show(getString(R.string.promitview_title), null, getString(R.string.privacyDisagree), getString(R.string.privacyAgree), 0, new lxPromitView.PromitListener() {
            public void onTextView(lxPromitView view, TextView textView) {
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                ActMain.this.setPrivacyText(textView);
            }

            public void onButtonClick(lxPromitView view, lxPromitView.BtnType btnType) {
                view.dismiss();
                if (btnType == lxPromitView.BtnType.Ok) {
                    PreferenceUtils.put(ActMain.this, "PrivacyKey", Boolean.valueOf(true));
                    // Only the start button passes true, so agreeing after tapping start continues
                    // straight into ActCtrl.
                    if (openControl) {
                        ActMain.this.startControlActivity();
                    }
                }
            }
        });
        return false;
    }

    public final void startControlActivity() {
        AppUtils.startActivityNewTask(this, ActCtrl.class, null);
    }

    public final void openPrivacyPage(boolean openServiceTerms) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("eIsTemsKey", openServiceTerms);
        // Request code 202 comes back in onActivityResult, which dismisses the open prompt on
        // RESULT_OK.
        AppUtils.startActivityForResultNewTask(this, ActPrivacy.class, bundle, 202);
    }

    public final void setPrivacyText(TextView textView) {
        String policyName = getString(R.string.privacyPolicyTxt);
        String termsName = getString(R.string.privacyTermsServicesTxt);
        String format = getString(R.string.privacyContent);
        // Spans are located with indexOf on the formatted text, so the privacyContent format must
        // contain both names; the first occurrence of each name is the one linked.
        String content = String.format(Locale.ENGLISH, format, new Object[]{policyName, termsName});
        int policyStart = content.indexOf(policyName);
        int policyEnd = policyStart + policyName.length();
        int termsStart = content.indexOf(termsName);
        int termsEnd = termsStart + termsName.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(content);
        LogUtil.log("ActMain", "onSetPrivacyTipView: pyst:%d, pyen:%d", Integer.valueOf(policyStart), Integer.valueOf(policyEnd));
        ssb.setSpan(new ClickableSpan() {
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            public void onClick(View widget) {
                ActMain.this.openPrivacyPage(false);
            }
        }, policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            public void onClick(View widget) {
                ActMain.this.openPrivacyPage(true);
            }
        }, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-10237722), policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-10237722), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
        // A highlight colour of 0 leaves no highlight after a tap, and LinkMovementMethod is what
        // delivers taps to the ClickableSpans.
        textView.setHighlightColor(0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void openWifiSettings() {
        // Wi-Fi settings open only when checkLocationPermission(true) returns 1.
        if (checkLocationPermission(true) == 1) {
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 201 brings up a prompt that asks whether to keep or delete the log file; only the
        // Ok choice is acted on, deleting lxApplication.currentName and closing the prompt.
        if (requestCode == 201) {
            getPromptView().show("提示", "日志文件不删除删话，会越来越占用内存，可以在不需要时或者分享成功后删除日志！需要再次记录日志时重新启动APP才会新开始一个记录！", "保留", "删除", -1, new lxPromitView.PromitListener() {
                public void onTextView(lxPromitView view, TextView textView) {
                }

                public void onButtonClick(lxPromitView view, lxPromitView.BtnType btnType) {
                    if (btnType == lxPromitView.BtnType.Ok) {
                        FileUtils.deleteFile(lxApplication.currentName);
                        AppUtils.showToast(ActMain.this, "已删除");
                        view.dismiss();
                    }
                }
            });
        } else if (requestCode == 202) {
            lxPromitView promptView = getPromptView();
            if (promptView != null && resultCode == RESULT_OK) {
                promptView.dismiss();
            }
        }
    }

    public void onClick(View view) {
        // After consent, a tap opens Wi-Fi settings directly if checkLocationPermission(false)
        // returns 1; otherwise an explanation is shown, and its Ok button goes through
        // openWifiSettings, which calls checkLocationPermission(true).
        if (view == this.statusText) {
            if (checkPrivacyAgreed(false)) {
                if (checkLocationPermission(false) == 1) {
                    openWifiSettings();
                } else {
                    getPromptView().show(getString(R.string.promitview_title), getString(R.string.lcPermissionRqTip), getString(R.string.tip_NoBtn), getString(R.string.tip_YesBtn), -1, new lxPromitView.PromitListener() {
                        public void onTextView(lxPromitView view, TextView textView) {
                        }

                        public void onButtonClick(lxPromitView view, lxPromitView.BtnType btnType) {
                            if (btnType == lxPromitView.BtnType.Ok) {
                                view.dismiss();
                                ActMain.this.openWifiSettings();
                            }
                        }
                    });
                }
            }
        } else if (view == this.privacyText) {
            AppUtils.startActivityNewTask(this, ActPrivacy.class, null);
        } else if (view == this.settingsText) {
            AppUtils.startActivityNewTask(this, ActSetup.class, null);
        } else if (view == this.startText && checkPrivacyAgreed(true)) {
            startControlActivity();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uavSession.bind(this);
        startStatusThread();
        final File connect = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        new StringBuilder().append("onCreate  cnnect:  ").append(connect.getAbsolutePath());
        if (enableUpgrade) {
            // Waits until storage permission is granted, then replaces the file in the files directory
            this.copyThread = new Thread(new Runnable() {
                public void run() {
                    // The loop waits in 20 ms steps and breaks out once getStoragePermission
                    // returns 1 or the thread is interrupted.
                    ActMain.this.running = true;
                    while (ActMain.this.running) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                        if (ActMain.this.getStoragePermission() == 1) {
                            break;
                        }
                    }
                    // For each target name, the existing file in the files directory is deleted
                    // first, then copyAsset writes the asset to that path.
                    String[] toNames = new String[]{lxConfig.FirmwareName};
                    String destDirPath = FileUtils.getFilesDirPath(ActMain.this, null);
                    File destDir = new File(destDirPath);
                    String[] destFilePaths = new String[toNames.length];
                    int i = 0;
                    while (i < toNames.length) {
                        destFilePaths[i] = new StringBuilder().append(destDir.getAbsolutePath()).append("/").append(toNames[i]).toString();
                        FileUtils.deleteFile(destFilePaths[i]);
                        lxMvView.copyAsset(ActMain.this, toNames[i], destFilePaths[i]);
                        i++;
                    }
                }
            });
            this.copyThread.start();
        }
    }

    public void onDestroy() {
        // Clearing running and interrupting the copy thread make its wait loop exit.
        this.running = false;
        if (this.copyThread != null) {
            this.copyThread.interrupt();
            this.copyThread = null;
        }
        stopStatusThread();
        // The UAVSDK singleton's native side is torn down when the main screen is destroyed.
        UAVSDK.getInstance().nativeDestroy();
        super.onDestroy();
    }

    public void onPause() {
        uavSession.g_fpv_handler = null;
        uavSession.g_oberver = null;
        // Pausing leaves the status thread alive; it only stops posting SSID updates until
        // onResume clears the flag.
        this.statusThread.paused = true;
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        uavSession.g_fpv_handler = null;
        uavSession.g_oberver = null;
        this.statusThread.paused = false;
    }

    public void onStart() {
        // The activity is registered with AppLifecycleHelper before super.onStart runs.
        AppLifecycleHelper.register(this);
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
