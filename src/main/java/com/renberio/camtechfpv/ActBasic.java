/*
 * Serves as the base activity the app's screens extend: it keeps the display on, registers with
 * lxApplication, and inflates a shared layout of four page containers plus a background layer
 * holding a prompt dialog and a loading view. onCreate fixes the order subclasses rely on: locale,
 * pages, overlays, silent permission checks, updateLayout, then the initViews and layoutViews
 * hooks. onConfigurationChanged re-measures and calls layoutViews again, and onResume calls
 * onPageResume. Permission fields hold 1 for granted, 0 for not granted or a request in flight,
 * and -1 for denied with no system dialog left to show. Every activity result is also forwarded to
 * each attached fragment.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.myview.lxLoadView;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppLifecycleHelper;
import unnamed.AppUtils;
import unnamed.LogUtil;
import unnamed.PermissionCheckUtils;
import unnamed.PermissionHelper;
import unnamed.PreferenceUtils;

public class ActBasic extends AppCompatActivity {
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeMsFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public String title = "";
    /**
     * Each permission field uses the 1, 0 and -1 codes returned by requestPermission, and starts
     * at 0 until a check runs.
     */
    public int locationPermission = 0;
    public int storagePermission = 0;
    public int extraPermission = 0;
    public ViewGroup bgView = null;
    /**
     * Raw map from the Integer page codes 0 to 3 to the page containers; getPageView returns null
     * for any other code.
     */
    public final Map pageViews = new HashMap();
    public lxLoadView loadView = null;
    public lxPromitView promptView = null;
    /**
     * While doubleBackExit stays false, a back press finishes the activity at once, and
     * lastBackTime is read only when the flag is true.
     */
    public boolean doubleBackExit = false;
    public long lastBackTime = 0;
    public final Handler handler = new Handler();
    public boolean hasNotch = false;
    public float statusBarHeight = 0.0f;
    public float navigationBarHeight = 0.0f;
    public float screenWidth = 0.0f;
    public float screenHeight = 0.0f;
    public float unitSize = 0.0f;
    public boolean isPortrait = false;

    @Override
    public void attachBaseContext(Context base) {
        // The wrapped context from AppLifecycleHelper becomes this activity's base, so resources
        // are looked up through it from the start.
        super.attachBaseContext(AppLifecycleHelper.wrapContext(base));
    }

    public int requestPermission(String permission, int requestCode, boolean autoRequest) {
        // Runtime permissions start at API 23, so below it every permission counts as granted.
        if (Build.VERSION.SDK_INT < 23) {
            return 1;
        }
        String flag = "OT";
        if (hasPermission(this, permission)) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                flag = "WR";
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                flag = "FL";
            }
            LogUtil.debug("ActBasic", "RequestPower[%s]: 有权限", flag);
            return 1;
        } else if (!autoRequest) {
            return 0;
        } else {
            // A per-permission preference, default true, marks whether this permission has ever
            // been requested; a stored value that is not a Boolean counts as not first.
            Object firstTip = PreferenceUtils.get(this, permission, true);
            boolean isFirst = (firstTip instanceof Boolean) && ((Boolean) firstTip).booleanValue();
            boolean bShow = PermissionHelper.shouldShowRationale(this, permission);
            String flag2 = "OT";
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                flag2 = "WR";
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                flag2 = "FL";
            }
            LogUtil.warn("ActBasic", "RequestPower[%s]: 没有权限，向用户申请权限  解释:%d  首次:%d", flag2, Integer.valueOf(bShow ? 1 : 0), Integer.valueOf(isFirst ? 1 : 0));
            // The system dialog is requested on the first attempt or while a rationale may be
            // shown, and the first-time flag is cleared just before. A first call therefore stores
            // false and returns 0. After a denial where Android no longer offers the dialog, both
            // values are false and -1 tells the caller to send the user to settings.
            if (bShow || isFirst) {
                if (isFirst) {
                    PreferenceUtils.put(this, permission, false);
                }
                PermissionHelper.requestPermissions(this, new String[]{permission}, requestCode);
                return 0;
            }
            return -1;
        }
    }

    /**
     * Reads this app's own package info to choose the check: checkSelfPermission when the app
     * targets API 23 or more and the device is not exactly API 23, otherwise PermissionCheckUtils.
     * A missing package entry counts as not granted.
     */
    public final boolean hasPermission(Context context, String permission) {
        int checkResult;
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.applicationInfo.targetSdkVersion >= 23 && Build.VERSION.SDK_INT != 23) {
                checkResult = context.checkSelfPermission(permission);
                return checkResult == PackageManager.PERMISSION_GRANTED;
            }
            checkResult = PermissionCheckUtils.checkPermission(context, permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int checkStoragePermission(boolean autoRequest) {
        // From API 29 on, storage counts as granted without asking.
        if (Build.VERSION.SDK_INT > 28) {
            this.storagePermission = 1;
        } else if (Build.VERSION.SDK_INT >= 30) {
            this.storagePermission = Environment.isExternalStorageManager() ? 1 : 0;
            if (this.storagePermission != 1 && autoRequest) {
                this.promptView.show(getString(R.string.promitview_title), getString(R.string.rwPermissionRqTip), getString(R.string.tip_NoBtn), getString(R.string.tip_YesBtn), -1L, new lxPromitView.PromitListener() {
                    @Override
                    public void onTextView(lxPromitView dView, TextView TitleTV) {
                    }

                    @Override
                    public void onButtonClick(lxPromitView dView, lxPromitView.BtnType Btn) {
                        if (lxPromitView.BtnType.Ok == Btn) {
                            dView.dismiss();
                            ActBasic.this.startActivityForResult(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"), 999);
                        }
                    }
                });
            }
        } else if (Build.VERSION.SDK_INT > 23) {
            // API 24 to 28 request write access under code 101, and onRequestPermissionsResult
            // turns a grant there into 1.
            this.storagePermission = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101, autoRequest);
            // -1 only comes back when autoRequest was true, so silent checks never show this
            // prompt; its Ok button opens the device's permission settings.
            if (this.storagePermission == -1) {
                this.promptView.show(getString(R.string.promitview_title), getString(R.string.rwPermissionRqTip), getString(R.string.tip_NoBtn), getString(R.string.tip_YesBtn), -1L, new lxPromitView.PromitListener() {
                    @Override
                    public void onTextView(lxPromitView dView, TextView TitleTV) {
                    }

                    @Override
                    public void onButtonClick(lxPromitView dView, lxPromitView.BtnType Btn) {
                        if (lxPromitView.BtnType.Ok == Btn) {
                            dView.dismiss();
                            AppUtils.openBrandPermissionSettings(ActBasic.this);
                        }
                    }
                });
            }
        } else {
            // API 23 and lower store 1 without a check.
            this.storagePermission = 1;
        }
        return this.storagePermission;
    }

    public int checkLocationPermission(boolean autoRequest) {
        // Same scheme under code 100; on -1 the prompt's Ok opens this app's detail settings.
        // promptView must exist when this returns -1, and the checks in onCreate run silently, so
        // they never reach the prompt.
        this.locationPermission = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 100, autoRequest);
        if (this.locationPermission == -1) {
            this.promptView.show(getString(R.string.promitview_title), getString(R.string.lcPermissionRqTip), getString(R.string.tip_NoBtn), getString(R.string.tip_YesBtn), -1L, new lxPromitView.PromitListener() {
                @Override
                public void onTextView(lxPromitView dView, TextView TitleTV) {
                }

                @Override
                public void onButtonClick(lxPromitView dView, lxPromitView.BtnType Btn) {
                    if (lxPromitView.BtnType.Ok == Btn) {
                        dView.dismiss();
                        AppUtils.openAppDetailSettings(ActBasic.this);
                    }
                }
            });
        }
        return this.locationPermission;
    }

    public int getStoragePermission() {
        return this.storagePermission;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment frg;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
        } else if (requestCode == 999) {
            this.storagePermission = Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager() ? 1 : 0;
        }
        // Every attached fragment receives every result, whatever the request code, so each
        // fragment must filter by requestCode itself.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (Object o : getSupportFragmentManager().getFragments()) {
                frg = (Fragment) o;
                frg.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go through exitApp instead of the default handling.
        exitApp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the locale first, then measures the screen afresh, then calls layoutViews with
        // those sizes.
        applyLocale();
        updateLayout(newConfig);
        layoutViews(this.screenWidth, this.screenHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lxApplication.getInstance().addActivity(this);
        setContentView(R.layout.act_basic);
        AppUtils.setNavigationBarColor(this, Color.BLACK);
        // When the activity is recreated from saved state, the restored fragments are removed so
        // the screen starts with none.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> frgList = fragmentManager.getFragments();
            if (frgList != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment f : frgList) {
                    transaction.remove(f);
                }
                transaction.commit();
            }
        }
        applyLocale();
        this.pageViews.clear();
        this.pageViews.put(0, (ViewGroup) findViewById(R.id.act_main0_view));
        this.pageViews.put(1, (ViewGroup) findViewById(R.id.act_main1_view));
        this.pageViews.put(2, (ViewGroup) findViewById(R.id.act_main2_view));
        this.pageViews.put(3, (ViewGroup) findViewById(R.id.act_main3_view));
        this.bgView = (ViewGroup) findViewById(R.id.act_bg_view);
        this.bgView.setVisibility(View.VISIBLE);
        if (this.bgView != null) {
            // The prompt and loading views are created here, so updateLayout, which sizes both to
            // the full screen, has to run after this block.
            this.promptView = new lxPromitView(this);
            this.bgView.addView(this.promptView);
            this.loadView = new lxLoadView(this);
            this.bgView.addView(this.loadView);
        }
        // These checks are silent: only the stored states are set, and no dialog or prompt
        // appears.
        checkLocationPermission(false);
        checkStoragePermission(false);
        updateLayout(getResources().getConfiguration());
        // The hooks run after updateLayout, so layoutViews receives the measured width and height.
        initViews();
        layoutViews(this.screenWidth, this.screenHeight);
        LogUtil.info("ActBasic", "onCreate");
    }

    @Override
    public void onDestroy() {
        // Delayed work posted on handler (the splash's and the player's starts) ends with the screen.
        handler.removeCallbacksAndMessages(null);
        // The pending toast is cancelled and the activity unregistered before super.onDestroy.
        AppUtils.cancelToast();
        lxApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replaces the stored intent only when one is given, so later getIntent calls see the
            // newest extras.
            setIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant under code 100, 101 or 102 sets the matching field to 1; denials and other codes
        // leave the fields unchanged, so nothing is set back to 0 here.
        int j = 0;
        while (true) {
            if (j >= permissions.length) {
                break;
            } else if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                j++;
            } else {
                switch (requestCode) {
                    case 100:
                        this.locationPermission = 1;
                        break;
                    case 101:
                        this.storagePermission = 1;
                        break;
                    case 102:
                        this.extraPermission = 1;
                        break;
                }
                // only the first granted result is taken into account
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        applyLocale();
        super.onStart();
    }

    /**
     * Called once from onCreate, after the screen is measured.
     */
    public void initViews() {
    }

    /**
     * Receives the measured size from onCreate and again after every configuration change, so
     * overrides must tolerate repeated calls.
     */
    public void layoutViews(float w, float h) {
    }

    public void onPageResume() {
    }

    public lxPromitView getPromptView() {
        return this.promptView;
    }

    public ViewGroup getPageView(Integer ViewCode) {
        return (ViewGroup) this.pageViews.get(ViewCode);
    }


    public final void exitApp() {
        // With doubleBackExit on, a press more than 2000 ms after the last recorded one only shows
        // a toast and records the time, while a press within 2000 ms finishes the activity. For
        // example, a press 3000 ms after the last shows the toast, and a press 1500 ms after that
        // closes the screen.
        if (this.doubleBackExit && System.currentTimeMillis() - this.lastBackTime > 2000) {
            this.lastBackTime = System.currentTimeMillis();
            AppUtils.showToast(this, getString(R.string.ShowMsg_DClickExit));
            return;
        }
        AppUtils.cancelToast();
        finish();
    }

    public void applyLocale() {
        AppLifecycleHelper.wrapContext(this);
    }

    /**
     * Stores the notch flag, the bar heights and the screen size without the navigation bar, then
     * stretches the prompt and loading views over that size.
     */
    public final void updateLayout(Configuration newConfig) {
        this.hasNotch = AppUtils.hasNotch(this);
        this.statusBarHeight = AppUtils.getStatusBarHeight(this);
        this.navigationBarHeight = AppUtils.getNavigationBarHeight(this);
        PointF WH = AppUtils.getScreenSizeExcludingNavBar(this, newConfig);
        this.screenWidth = WH.x;
        this.screenHeight = WH.y;
        // Two percent of the shorter side, so 1280x720 gives 14.4.
        this.unitSize = Math.min(this.screenWidth, this.screenHeight) * 0.02f;
        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, this.screenWidth, this.screenHeight, this.promptView);
        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, this.screenWidth, this.screenHeight, this.loadView);
        // Orientation comes from the configuration, not from comparing width and height.
        this.isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (this.isPortrait) {
            logPortraitSize(this.screenWidth, this.screenHeight);
        } else {
            logLandscapeSize(this.screenWidth, this.screenHeight);
        }
        LogUtil.info("ActBasic", "屏幕 WxH:%.0fx%.0f", Float.valueOf(this.screenWidth), Float.valueOf(this.screenHeight), Boolean.valueOf(this.isPortrait));
    }

    public final void logLandscapeSize(float w, float h) {
        LogUtil.info("ActBasic", "横屏 WxH:%.0fx%.0f", Float.valueOf(w), Float.valueOf(h));
    }

    public final void logPortraitSize(float w, float h) {
        LogUtil.info("ActBasic", "竖屏 WxH:%.0fx%.0f", Float.valueOf(w), Float.valueOf(h));
    }
}
