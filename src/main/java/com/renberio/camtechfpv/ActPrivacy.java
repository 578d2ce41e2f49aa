/*
 * Shows the privacy policy or the terms of service from bundled HTML assets in a WebView. Two tabs
 * switch between the documents, and agree/disagree buttons store the choice under "PrivacyKey" and
 * finish with RESULT_OK or RESULT_CANCELED. initViews builds the views that onCreate (through
 * loadDocument) and layoutViews use, so it has to run before both. Links tapped inside a page are
 * sent out of the WebView: mailto links go to an e-mail chooser, and other links go to
 * AppUtils.openUrl. Leaving by back or by the top-left button cancels without writing the
 * preference.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.myview.lxLineBtn;
import com.renberio.camtechfpv.myview.lxTopView;

import unnamed.AppUtils;
import unnamed.PreferenceUtils;
import unnamed.ViewFactory;

public class ActPrivacy extends ActBasic implements lxTopView.TopBarListener, View.OnClickListener {
    public ViewGroup rootLayout = null;
    public lxTopView topView = null;
    public lxLineBtn policyButton = null;
    public lxLineBtn termsButton = null;
    public WebView webView = null;
    public TextView agreeButton = null;
    public TextView disagreeButton = null;
    /**
     * Taken from the "eIsTemsKey" intent extra. True opens the terms page first; false opens the
     * policy.
     */
    public boolean showTerms = false;

    @Override
    public void layoutViews(float width, float height) {
        // Sizes scale with the screen height against a 667-unit design. For width 375 and height
        // 667: margin is 16.675, each half column is 179.16 and buttonHeight is 49. The cap of 110
        // applies from a height of about 1497 upward.
        float margin = 0.025f * height;
        float disWidth = width - margin;
        float helfWidth = disWidth / 2;
        float buttonHeight = 49f * height / 667;
        buttonHeight = Math.min(buttonHeight, 110);

        AppUtils.setViewFrameWithMargins(0, margin / 2, width, buttonHeight, topView);
        AppUtils.setViewFrameWithMargins(margin / 2, margin / 2 + buttonHeight, helfWidth, buttonHeight, policyButton);
        AppUtils.setViewFrameWithMargins(margin / 2 + helfWidth, margin / 2 + buttonHeight, helfWidth, buttonHeight, termsButton);

        // The web view starts below the top bar, the tab row and a gap of 0.3 margin. It stops one
        // button height above the bottom, where the agree and disagree buttons sit. With the
        // numbers above it runs from y 111.34 to 618, a height of about 506.66.
        AppUtils.setViewFrameWithMargins(margin / 2,
                margin / 2 + buttonHeight + margin * 0.3f + buttonHeight,
                disWidth, height - buttonHeight - (margin / 2 + buttonHeight + margin * 0.3f + buttonHeight),
                webView);

        AppUtils.setViewFrameWithMargins(margin / 2, height - buttonHeight,
                helfWidth, buttonHeight,
                disagreeButton);
        AppUtils.setViewFrameWithMargins(margin / 2 + helfWidth, height - buttonHeight,
                helfWidth, buttonHeight,
                agreeButton);

        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.4f);
        disagreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.4f);

    }

    /**
     * cmd 0 loads the privacy policy and any other value loads the terms. The tabs are marked at
     * once, so they match even before the page starts loading.
     */
    public final void loadDocument(int cmd) {
        policyButton.setSel(cmd == 0);
        termsButton.setSel(cmd != 0);

        try {
            String filePath;
            if (cmd == 0)
                filePath = "file:///android_asset/Privacy_zh.html";
            else
                filePath = "file:///android_asset/Terms_zh.html";
            AppUtils.loadWebPage(webView, filePath, new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    // 网页开始加载时回调该方法
                    super.onPageStarted(view, url, favicon);
                    // Back also steps between the two pages, so the tabs follow the page shown.
                    policyButton.setSel(url.equals("file:///android_asset/Privacy_zh.html"));
                    termsButton.setSel(url.equals("file:///android_asset/Terms_zh.html"));
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // 网页加载完成回调该方法
                    super.onPageFinished(view, url);
                }

                // Returning true keeps the WebView from following the link. If starting the
                // chooser or opening the URL throws, the default handling decides instead.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse(url));
                            ActPrivacy.this.startActivity(Intent.createChooser(intent, "E-Mail"));
                            return true;
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            AppUtils.openUrl(ActPrivacy.this, url);
                            return true;
                        } catch (Exception e) {

                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is taken out of its parent and cleared before destroy(). Nothing happens when
     * either the view or rootLayout is null.
     */
    public final void releaseWebView(WebView webView) {
        if (webView == null || rootLayout == null)
            return;
        rootLayout.removeView(webView);
        webView.removeAllViews();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.destroy();
    }

    @Override
    public void onTopViewClick(lxTopView topView, lxTopView.ButtonSide side) {
        switch (side) {
            case Left: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history, so it leaves the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Agree and disagree both write the preference, but only agree returns RESULT_OK.
        if (view == agreeButton) {
            PreferenceUtils.put(this, "PrivacyKey", true);
            setResult(Activity.RESULT_OK);
            finish();
        } else if (view == disagreeButton) {
            PreferenceUtils.put(this, "PrivacyKey", false);
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view == policyButton) {
            loadDocument(0);
        } else if (view == termsButton) {
            loadDocument(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        showTerms = intent.getBooleanExtra("eIsTemsKey", false);
        loadDocument(showTerms ? 1 : 0);
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before super.onDestroy().
        AppUtils.cancelToast();
        releaseWebView(webView);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        // Page 0 holds every view of this screen. It is made visible and given a dark grey
        // background.
        rootLayout = getPageView(0);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(0xFF333333);

        webView = new WebView(this);
        rootLayout.addView(webView);
        agreeButton = ViewFactory.createTextButton(this, rootLayout,
                getString(R.string.privacyAgree), Color.WHITE, 0xFF999999, 0, this);
        disagreeButton = ViewFactory.createTextButton(this, rootLayout,
                getString(R.string.privacyDisagree), Color.WHITE, 0xFF999999, 0, this);
        policyButton = lxLineBtn.createButton(this, rootLayout,
                getString(R.string.privacyPolicyTxt), 0xFF999999, Color.WHITE, this);
        termsButton = lxLineBtn.createButton(this, rootLayout,
                getString(R.string.privacyTermsServicesTxt), 0xFF999999, Color.WHITE, this);

        policyButton.setGradientColors(0xFF4136F1, 0xFF8743FF);
        policyButton.textSizeRatio = 0.33f;
        termsButton.setGradientColors(0xFF4136F1, 0xFF8743FF);
        termsButton.textSizeRatio = 0.33f;

        // Top bar shows only the return button, and its clicks come back through onTopViewClick.
        topView = new lxTopView(this);
        topView.setTitle(getString(R.string.PrivacyText));
        topView.getLeftButton().setBackgroundResource(R.drawable.top_icon_return);
        topView.getLeftButton().setVisibility(View.VISIBLE);
        topView.getRightButton().setVisibility(View.GONE);
        topView.listener = this;
        rootLayout.addView(topView);

        // Keeps the parent from intercepting touches from the first down event until the finger
        // lifts, so drags scroll the page. Returning false lets the WebView handle every event
        // itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//注意这里是ACTION_DOWN而不是ACTION_MOVE
                    v.getParent().requestDisallowInterceptTouchEvent(true);//请求父类不分发
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {//移动
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);//请求父类分发
                }
                return false;
            }
        });
    }
}
