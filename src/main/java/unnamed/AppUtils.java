/*
 * Collects static helpers that an Android app calls from its activities and views: opening
 * settings and per-vendor permission screens, detecting notches, measuring status and navigation
 * bars, laying out and styling views, sharing images and video through a chooser, and formatting
 * sizes, times and byte dumps. Vendor checks read Build.BRAND or Build.MANUFACTURER and often
 * reach hidden classes through reflection. When that fails they fall back to false, zero or the
 * standard app details screen. The shared state is the static toast, which showToast replaces and
 * cancelToast clears, plus the static dateFormat. The share helpers get content Uris from the
 * media store below API 24 and from FileProvider from API 24 on.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Abstract and made only of static members, so callers use everything through the class name.
 */
public abstract class AppUtils {

    /**
     * Shared formatter with a millisecond pattern and English locale. SimpleDateFormat keeps
     * mutable state while formatting, so calls from more than one thread need outside
     * synchronization.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /** 当前显示的Toast */
    public static Toast toast = null;

    /**
     * 跳转到魅族安全中心
     */
    public static void openMeizuPermission(Context context) {
        // A null context returns silently. If the vendor intent cannot start, the catch falls back
        // to the intent from createAppSettingsIntent, and an exception from that second start is
        // not caught.
        if(context == null) return;
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(createAppSettingsIntent(context));
        }
    }

    /**
     * 跳转到小米权限编辑器
     */
    public static void openMiuiPermission(Context context) {
        // Each attempt is guarded. A failure with the first component name moves on to the second,
        // and a failure there opens the app details screen.
        if(context == null) return;
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.setComponent(componentName);
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.setComponent(componentName);
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e2) {
                context.startActivity(createAppSettingsIntent(context));
            }
        }
    }

    /**
     * 打开应用详情设置页(不显示在最近任务中)
     */
    public static void openAppDetailSettings(Activity activity) {
        // Takes an Activity, so no FLAG_ACTIVITY_NEW_TASK is added. A null activity throws instead
        // of returning.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * 按手机品牌跳转到对应的权限设置页
     */
    public static void openBrandPermissionSettings(Context context) {
        // Every branch lower-cases Build.BRAND before comparing, so the brand strings match
        // whatever case the device reports. Any brand not listed goes straight to the app details
        // intent.
        if (context == null) return;
        String brand = Build.BRAND;
        if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            openMiuiPermission(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            openMeizuPermission(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei") || TextUtils.equals(brand.toLowerCase(), "honor")) {
            openHuaweiPermission(context);
        } else {
            context.startActivity(createAppSettingsIntent(context));
        }
    }

    /** 华为手机是否有刘海屏 */
    public static boolean hasNotchHuawei(Context context) {
        try {
            try {
                // The hidden class is loaded by name and its static hasNotchInScreen is invoked
                // reflectively; the receiver argument is ignored for a static method. A missing
                // class or method lands in the inner catch and yields false, and the outer catch
                // also absorbs Errors, so these failures end in false rather than an exception.
                Class cls = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                return (Boolean) cls.getMethod("hasNotchInScreen").invoke(cls);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /** OPPO手机是否有刘海屏 */
    public static boolean hasNotchOppo(Context context) {
        // Reads one declared system feature through PackageManager, with no reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** VIVO手机是否有刘海屏 */
    public static boolean hasNotchVivo(Context context) {
        try {
            // Catching Throwable turns a missing class, a missing method or any Error into false.
            Class cls = context.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) cls.getMethod("isFeatureSupport", int.class).invoke(cls, 32);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 清除缓存后加载网页
     *
     * @param url    网页地址
     * @param client 网页客户端
     */
    public static void loadWebPage(WebView view, String url, WebViewClient client) {
        // Cache, history, form data and stored certificate decisions are all cleared before the
        // page is requested; clearCache(true) removes disk files as well as the memory cache.
        if (view == null) return;
        view.clearCache(true);
        view.clearHistory();
        view.clearFormData();
        view.clearSslPreferences();
        view.loadUrl(url);
        view.setWebViewClient(client);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired, and only
        // goes to the network when nothing is cached.
        view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        view.getSettings().setDefaultTextEncodingName("utf-8");
    }

    /** 获取刘海屏信息(Android 9以上), 没有则返回null */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        // Returns null below API 28, or when the decor view has no root insets yet, as before the
        // window is attached.
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= 28) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /** 导航栏是否精简模式*/
    public static boolean isNavBarMinimal(Context context) {
        // The settings key depends on the brand (see getNavBarSettingKey). A missing setting reads
        // as the default 0, so the result is false unless the system stored a non-zero value.
        int r = Settings.Global.getInt(context.getContentResolver(), getNavBarSettingKey(), 0);
        return r != 0;   //精简模式
    }

    /**
     * 判断当前线程是否运行于主线程(uithread)
     */
    public static boolean isMainThread() {
        // Compares looper identity. A thread without a looper has a null myLooper(), which never
        // equals the main looper, so such threads report false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /** 是否有刘海屏 */
    public static boolean hasNotch(Activity activity) {
        // The || chain stops at the first true, so getDisplayCutout runs only when every vendor
        // check returned false. getMiuiPropertyInt gives 0 for other manufacturers, which fails
        // the == 1 test.
        return getMiuiPropertyInt("ro.miui.notch", activity) == 1 || hasNotchHuawei(activity) || hasNotchOppo(activity)
                || hasNotchVivo(activity) || getDisplayCutout(activity) != null;
    }

    /** 是否大屏设备(平板) */
    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits. The size constants rise SMALL=1, NORMAL=2, LARGE=3,
        // XLARGE=4, so both large and extra-large layouts return true.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 是否小米手机 */
    public static boolean isXiaomi() {
        // Exact, case-sensitive match on Build.MANUFACTURER, unlike the lower-cased Build.BRAND
        // comparisons elsewhere in this class.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /** 取消当前显示的Toast */
    public static void cancelToast() {
        // Resetting the field to null after cancel makes a second call do nothing.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 将字节数组转换为可读字符串(最多显示100个字节)
     *
     * @param tag    标签
     * @param isHex  true:十六进制, false:十进制
     * @param data   字节数组
     * @param length 要显示的长度
     * @return 可读字符串, 参数无效时返回""
     */
    public static String dumpBytes(String tag, boolean isHex, byte[] data, int length) {
        // Null data or a non-positive length gives "". The bytes shown are capped by the array
        // size, the requested length and 100. With 150 bytes and length 200, count is 150 and
        // shown is 100, so the suffix reports the other 50.
        if (data == null || length <= 0) return "";
        int count = Math.min(data.length, length);
        int shown = Math.min(100, count);
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(shown).append("/").append(data.length).append("] ")
                .append(isHex ? "HEX" : "DEC").append("->{ ");
        for (int i = 0; i < shown; i++) {
            if (isHex) {
                // With %x a negative byte prints as its unsigned two-digit form, so -1 appears as
                // ff. The decimal branch keeps the sign, so -1 appears as -1 padded to three
                // columns.
                sb.append(String.format(Locale.ENGLISH, "%02x ", data[i]));
            } else {
                sb.append(String.format(Locale.ENGLISH, "%-3d ", data[i]));
            }
        }
        if (shown < count) {
            sb.append(" ...(还有").append(count - shown).append("个字节没显示) ");
        }
        sb.append("}");
        return sb.toString();
    }

    /** 把dumpBytes的结果打印到日志 */
    public static void logBytes(String tag, boolean isHex, byte[] data, int length) {
        LogUtil.debug(tag, "%s", dumpBytes(tag, isHex, data, length));
    }

    /** 显示短Toast(会先取消上一个) */
    public static void showToast(Context context, String text) {
        // Null or empty text is ignored. The previous toast is cancelled before the new one is
        // stored in the static field, so only the latest one stays on screen.
        if (context == null || text == null || text.equals("")) return;
        cancelToast();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 打开系统浏览器
     * @param openUrl 网页地址
     */
    public static void openUrl(Context context, String openUrl) {
        // Nothing is checked here: a null context throws, and if no app handles the Uri,
        // startActivity throws ActivityNotFoundException to the caller.
        Uri uri = Uri.parse(openUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    /**
     * 放置一个View
     *
     * @param x      x坐标
     * @param y      y坐标
     * @param width  宽
     * @param height 高
     * @param view   要布置的view控件
     */
    public static void setViewFrameWithMargins(float x, float y, float width, float height, View view) {
        if (view == null) return;
        // Existing params are reused, so fields the parent set keep their values. A new
        // FrameLayout.LayoutParams is made only when the view has none.
        ViewGroup.LayoutParams rlp_sta = view.getLayoutParams();
        if (rlp_sta == null)
            rlp_sta = new FrameLayout.LayoutParams((int) width, (int) height);

        // Params without margin support leave the view untouched, since x and y can only be
        // applied as left and top margins.
        if (!(rlp_sta instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) rlp_sta;
        rlp.width = (int) width;
        rlp.height = (int) height;
        // Right and bottom margins are reset to 0 on each call. Float inputs are truncated toward
        // zero, so 10.9 becomes 10.
        rlp.setMargins((int) x, (int) y, 0, 0);

        // Setting the params back requests a new layout; changing the fields alone would not be
        // laid out.
        view.setLayoutParams(rlp_sta);
    }

    /** 设置导航栏背景色 */
    public static void setNavigationBarColor(Activity activity, int navBgColor) {
        activity.getWindow().setNavigationBarColor(navBgColor);
    }

    /**
     * 设置带圆角的背景
     *
     * @param fillColor       填充颜色(16进制, 例如:0xff8eb88e)
     * @param strokeWidth     边框线宽(0:不显示, >0:显示多少像素宽度)
     * @param strokeColor     边框颜色(16进制, 例如:0xff8eb88e)
     * @param cornerRadiusPix 圆角半径,像素
     * @param view            目标view
     */
    public static void setRoundBackground(int fillColor, int strokeWidth, int strokeColor, float cornerRadiusPix, View view) {
        if (view == null) return;

        // A fresh drawable is built on every call and replaces the whole background, including any
        // state-list background set earlier.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(cornerRadiusPix);
        drawable.setStroke(strokeWidth, strokeColor);

        view.setBackground(drawable);
    }

    /**
     * 设置四个角分别指定圆角的背景
     *
     * @param cornerRadii 各角的圆角半径(8个值)
     */
    public static void setCornerRadiiBackground(int fillColor, int strokeWidth, int strokeColor, float[] cornerRadii, View view) {
        if (view == null) return;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        // The array holds an x and a y radius for each corner, in the order top-left, top-right,
        // bottom-right, bottom-left, so 8 values are expected.
        drawable.setCornerRadii(cornerRadii);
        drawable.setStroke(strokeWidth, strokeColor);

        view.setBackground(drawable);
    }

    /** 设置View的宽高 */
    public static void setSize(float width, float height, View view) {
        if (view == null) return;
        // Unlike setViewFrameWithMargins, existing margins are kept and only width and height
        // change. Params without margin support leave the view untouched.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        }
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
        params.width = (int) width;
        params.height = (int) height;
        view.setLayoutParams(layoutParams);
    }

    /** 设置文字的点击变色效果 */
    public static void setTextColorStates(Context context, TextView view, int normalColor, int pressedColor) {
        if (context == null || view == null) return;
        // ColorStateList picks the first state set that matches. Pressed-and-enabled must
        // therefore come before enabled, and the empty set goes last to catch disabled views,
        // which also get normalColor.
        int[] colors = {pressedColor, normalColor, normalColor};
        int[][] states = {{android.R.attr.state_pressed, android.R.attr.state_enabled}, {android.R.attr.state_enabled},
                new int[0]};
        view.setTextColor(new ColorStateList(states, colors));
    }

    /**
     * 设置listview/gridview item(单元格)每个单元项的大小调整，(最好放在代码开始处)
     */
    public static void setListItemSize(float x, float y, float width, float height, View view) {
        if (view == null) return;
        // Replaces any existing params with AbsListView.LayoutParams, the type a ListView or
        // GridView expects for its item views.
        AbsListView.LayoutParams item_layout = new AbsListView.LayoutParams((int) width, (int) height);
        view.setLayoutParams(item_layout);
    }

    /**
     * 设置按钮等单色控件点击效果(点击换背景)
     *
     * @param resIdDef     普通时资源ID
     * @param resIdPressed 按下时资源ID
     */
    public static void setPressedBackground(Context context, View view, int resIdDef, int resIdPressed) {
        // A zero resource ID aborts the whole call. A negative ID is accepted and gives a null
        // drawable for that state, so resIdPressed = -1 leaves no pressed image.
        if (context == null || view == null || resIdDef == 0 || resIdPressed == 0)
            return;
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = resIdDef < 0 ? null : context.getResources().getDrawable(resIdDef);
        Drawable pressed = resIdPressed < 0 ? null : context.getResources().getDrawable(resIdPressed);
        // As with ColorStateList, the first matching state wins, so the pressed entry is added
        // before the enabled entry and the empty fallback.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[] { android.R.attr.state_enabled }, normal);
        bg.addState(new int[] { }, normal);
        view.setBackground(bg);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, if the target is already in the task, the activities above it
     * are finished and the running instance gets the intent in onNewIntent instead of being
     * recreated. Extras are copied only when non-null.
     */
    public static void startActivityNewTask(Context context, Class clsActivity, Bundle extras) {
        if(clsActivity == null || context == null) return;
        Intent intent = new Intent();
        intent.setClass(context, clsActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * 以新的FrameLayout布局参数放置一个View
     *
     * @param x      x坐标
     * @param y      y坐标
     * @param width  宽
     * @param height 高
     * @param view   要布置的view控件
     */
    public static void placeView(float x, float y, float width, float height, View view) {
        if (view == null) return;
        // Always builds new FrameLayout params and discards what the view had, so only the width,
        // the height and the left and top margins are set.
        ViewGroup.MarginLayoutParams rlp = new FrameLayout.LayoutParams((int) width, (int) height);
        rlp.setMargins((int) x, (int) y, 0, 0);

        view.setLayoutParams(rlp);
    }

    /**
     * Uses the same flags as startActivityNewTask, but the result returns to this activity's
     * onActivityResult under requestCode.
     */
    public static void startActivityForResultNewTask(Activity context, Class clsCallTo, Bundle extras, int requestCode) {
        if(clsCallTo == null || context == null) return;
        Intent intent = new Intent();
        intent.setClass(context, clsCallTo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(extras != null) intent.putExtras(extras);
        context.startActivityForResult(intent, requestCode);
    }

    /** 测量TextView当前文字的宽度 */
    public static float measureTextWidth(TextView view) {
        if (view == null) return 0.0F;
        // Measures with the view's own Paint, so text size and typeface apply. Padding, compound
        // drawables and wrapping are not counted; the result is the width of the text as one line.
        return view.getPaint().measureText(view.getText().toString());
    }

    /**
     * 保存位图对象为jpg文件
     *
     * @param bitmap  位图对象
     * @param savePath 完整的保存路径
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String savePath) {

        if (bitmap == null || savePath == null) return;

        //检测图片是否已创建，如果创建就先删除
        File curFile = new File(savePath);
        // The delete result is ignored. Opening the stream truncates an existing file anyway.
        if (curFile.exists()) curFile.delete();

        //将bitmap以jpg保存到本地
        try (FileOutputStream out = new FileOutputStream(curFile)) {
            // Quality 100 is the highest JPEG setting. Try-with-resources closes the stream even
            // if compress throws, and exceptions are only printed, so the caller gets no sign of
            // failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享图片
     *
     * @param activity    页面
     * @param paths       图片路径列表
     * @param title       选择框标题
     * @return 0:成功, -1:参数为空, -2:没有可分享的图片
     */
    public static int shareImages(Activity activity, List paths, String title, int requestCode) {
        // Each element of the raw list is cast to String, so any other element type throws
        // ClassCastException.
        if (activity == null || paths == null) return -1;
        Intent intent = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        for (Object item : paths) {
            String path = (String) item;
            Uri uri;
            // Below API 24 the path is looked up in the external image store and then in the
            // internal one, and each lookup may insert a row. From API 24 the authority
            // packageName + ".fileprovider" must be declared and cover the path, or getUriForFile
            // throws.
            if (Build.VERSION.SDK_INT < 24) {
                uri = getImageContentUri(activity, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (uri == null) {
                    uri = getImageContentUri(activity, path, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                }
            } else {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
            }
            // Paths that yield no Uri are skipped, so the chooser can show fewer images than were
            // passed in. Only an empty result gives -2.
            if (uri != null) uris.add(uri);
        }
        if (uris.size() == 0) return -2;
        // One Uri uses ACTION_SEND with a single EXTRA_STREAM; several use ACTION_SEND_MULTIPLE
        // with a Uri list. Both branches grant the receiver read and write access to the Uris.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            activity.startActivity(Intent.createChooser(intent, title));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(Intent.createChooser(intent, title));
        }
        return 0;
    }

    /**
     * 分享视频
     *
     * @param context 上下文
     * @param viPath  视频路径
     * @param title   选择框标题
     * @return 0:成功, -1:参数为空, -2:获取视频Uri失败
     */
    public static int shareVideo(Context context, String viPath, String title) {
        if(context == null || viPath == null) return -1;

        Uri uri;
        // The order is the reverse of shareImages: the internal video store is queried before the
        // external one.
        if (Build.VERSION.SDK_INT < 24) {
            uri = getVideoContentUri(context, viPath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (uri == null) {
                uri = getVideoContentUri(context, viPath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        }else{
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(viPath));
        }
        if (uri == null) return -2;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//分享视频
        context.startActivity(Intent.createChooser(shareIntent, title));//弹出选项框
        return 0;
    }

    /**
     * 按指定格式格式化时间戳(格式为空时用"yyyy-MM-dd HH:mm:ss")
     *
     * @return 格式化后的字符串, 格式参数不对时返回null
     */
    public static String formatTimestamp(String formatStr, long timestamp) {
        // A null or empty formatStr falls back to the default pattern. An invalid pattern makes
        // the SimpleDateFormat constructor throw, which is caught and turned into null. A new
        // formatter is made for each call, so the shared dateFormat is not touched.
        Date date = new Date(timestamp);
        try {
            if (TextUtils.isEmpty(formatStr)) formatStr = "yyyy-MM-dd HH:mm:ss";
            return new SimpleDateFormat(formatStr, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 字符串是否匹配给定的扩展名中的任何一个(不区分大小写)
     *
     * @param filename         待判断的原始字符串
     * @param extArrayToCheck 扩展名(可传多个)
     * @return true:匹配给定的扩展名;
     */
    public static boolean matchesExtension(String filename, String... extArrayToCheck) {
        // The extension is compared without case, so "photo.JPG" matches "jpg". A null or empty
        // varargs array gives false.
        String ext = getExtension(filename);
        if (ext != null && !ext.equals("") && extArrayToCheck != null && extArrayToCheck.length != 0) {
            for (String ext2 : extArrayToCheck) {
                if (ext.equalsIgnoreCase(ext2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /** 创建跳转到本应用详情设置页的Intent */
    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent();
        // A null context still gets an Intent back, but one with no action or data.
        if (context == null) return intent;
        // FLAG_ACTIVITY_NEW_TASK lets this intent start from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * 获取手机状态栏高度
     */
    public static float getStatusBarHeight(Context context) {

        // Three sources are tried in order, each only when the one before gave 0 or less: the
        // framework dimen, the reflected internal dimen, then 20dp rounded up.
        float rs = getStatusBarHeightResource(context);
        if (rs <= 0)
            rs = getStatusBarHeightReflect(context);
        if (rs <= 0) rs = getDefaultStatusBarHeight(context);
        return rs;
    }

    /** 格式化大小(单位: b, Kb, Mb, Gb, Tb) */
    public static String formatFileSizeShort(long size) {
        // The index is the integer part of log base 1024 of size. For 1536 that is about 1.06,
        // giving index 1 and "1.5 Kb". The pattern groups thousands, so 1000 gives "1,000 b".
        // Sizes from 1024^5 up give index 5 and "?".
        if (size <= 0L) return "0";
        String[] units = {"b", "Kb", "Mb", "Gb", "Tb"};
        double value = size;
        int index = (int) (Math.log10(value) / Math.log10(1024.0));
        if (index >= 0 && index <= 4) {
            return new DecimalFormat("#,##0.#").format(value / Math.pow(1024.0, index)) + " " + units[index];
        }
        return "?";
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when isNavBarMinimal is true. Otherwise the framework dimen is read, and an
        // identifier of 0 makes getDimensionPixelSize throw Resources.NotFoundException.
        if (isNavBarMinimal(context)) return 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 查找文件夹路径下指定扩展名的所有文件(只查指定目录, 不递归子目录)
     *
     * @param dirPath   文件夹路径(例如: mnt/sdcard/normal)
     * @param extension 扩展名(例如"jpg")(可传多个)
     * @return 小于0表示路径为空或异常, 否则为匹配的文件个数
     */
    public static int listFilesByExtension(String dirPath,FileCallback fileCallback, String... extension){

        // Negative results tell the failures apart: -1 for an empty path, -2 for a path that does
        // not exist, -3 for something that is not a directory, -4 when listFiles returns null.
        if(TextUtils.isEmpty(dirPath)) return -1;
        if(!FileUtils.exists(dirPath)){
            return -2;
        }
        File levelDir = new File(dirPath);
        if(!levelDir.isDirectory()){
            return -3;
        }
        File[] cacheFiles = levelDir.listFiles();     //遍历文件夹文件列表
        if(cacheFiles == null) return -4;
        int count = 0;
        // Only direct children are checked, and directories are not excluded, so a folder named
        // "a.jpg" counts and is passed to the callback. The callback runs once for each match,
        // before the count is returned.
        for (File cacheFile: cacheFiles) {
            if(AppUtils.matchesExtension(cacheFile.getName(), extension)){
                count++;
                if(fileCallback != null) fileCallback.onFile(cacheFile);
            }
        }
        return count;
    }

    /**
     * 获取文件扩展名
     *
     * @param filename 文件名称
     * @return 扩展名
     */
    public static String getExtension(String filename) {
        // split("\\.") splits on a literal dot and the last piece is kept, so "a.tar.gz" gives
        // "gz" and a name with no dot gives the whole name. Null or empty input keeps the empty
        // array and returns null.
        String[] result = new String[0];
        if((filename!=null&&!filename.equals(""))){
            result = filename.split("\\.");
        }
        return result != null && result.length > 0 ? result[result.length-1] : null;
    }

    /** 按手机品牌获取导航栏模式的系统设置键名 */
    public static String getNavBarSettingKey() {
        String brand = Build.BRAND;
        // An empty brand, and any brand not listed, use the same key as the first named brand.
        // Matching ignores case.
        if (TextUtils.isEmpty(brand)) return "navigationbar_is_min";
        if (brand.equalsIgnoreCase("HUAWEI")) return "navigationbar_is_min";
        if (brand.equalsIgnoreCase("XIAOMI")) return "force_fsg_nav_bar";
        if (brand.equalsIgnoreCase("VIVO")) return "navigation_gesture_on";
        if (brand.equalsIgnoreCase("OPPO")) return "navigation_gesture_on";
        return "navigationbar_is_min";
    }

    /**
     * 获取图片文件在媒体库中的Uri(查不到时插入)
     *
     * @param path       图片路径
     * @param contentUri 媒体库Uri
     */
    public static Uri getImageContentUri(Context context, String path, Uri contentUri) {
        // A missing file is logged and returns null before the media store is touched.
        if (context == null || path == null || path.equals("")) return null;
        File file = new File(path);
        if (!file.exists()) {
            LogUtil.error("lgUtil", "getImageContentUri: 路径不存在:%s", path);
            return null;
        }
        Uri result = null;
        int step;
        if (Build.VERSION.SDK_INT >= 29) {
            result = MediaUtils.getContentUri(context, file, true);
            step = 1;
        } else {
            String absolutePath = file.getAbsolutePath();
            step = 0;
            // step records the last stage reached, for the error log: 1 on API 29 and up, 2 when a
            // row was found, 3 after an insert. A null result at the final check can only carry 1
            // or 3, since every null after the query leads to the insert.
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_id"}, "_data=?",
                    new String[]{absolutePath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    step = 2;
                    int columnIndex = cursor.getColumnIndex("_id");
                    if (columnIndex >= 0) {
                        result = Uri.withAppendedPath(contentUri, "" + cursor.getLong(columnIndex));
                    }
                }
                cursor.close();
            }
            // When no cursor or no matching row gave a result, a row holding only the path is
            // inserted and its Uri returned; insert can itself return null.
            if (result == null) {
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                result = context.getContentResolver().insert(contentUri, values);
                step = 3;
            }
        }
        if (result == null) {
            LogUtil.error("lgUtil", "getImageContentUri 加载异常[%d]:%s", step, path);
        }
        return result;
    }

    /** 读取MIUI系统属性的整数值(非小米手机返回0) */
    public static int getMiuiPropertyInt(String key, Context context) {
        // Other manufacturers get 0 without reflection. Otherwise the hidden
        // SystemProperties.getInt is called with default 0, so a missing key and a failed call
        // both read as 0.
        int value = 0;
        if (isXiaomi()) {
            try {
                Class cls = context.getClassLoader().loadClass("android.os.SystemProperties");
                value = (Integer) cls.getMethod("getInt", String.class, int.class).invoke(cls, key, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 获取屏幕尺寸(去除导航栏) 如果没有则返回和屏幕尺寸一样
     *
     * @param orientationCfg 设备方向 (传null则取默认值)
     * @return x:宽, y:高
     */
    public static PointF getScreenSizeExcludingNavBar(Activity activity, Configuration orientationCfg) {

        Resources resources = activity.getResources();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics meteReal = new DisplayMetrics();
        DisplayMetrics metaSize = new DisplayMetrics();
        display.getRealMetrics(meteReal);
        display.getMetrics(metaSize);

        // The given or current configuration, like meteOrg, only feeds the log lines; the returned
        // size does not depend on it.
        Configuration configuration = orientationCfg == null ? resources.getConfiguration() : orientationCfg;
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;

        DisplayMetrics meteOrg = resources.getDisplayMetrics();

        // getRealMetrics covers the full panel and getMetrics the app area, and differing heights
        // count as a navigation bar. With 2400 and 2280, minimal mode returns 2400; otherwise it
        // returns 2400 minus the navigation_bar_height dimen, e.g. 2400 - 126 = 2274. Width always
        // comes from getMetrics.
        boolean hasNavbar = meteReal.heightPixels != metaSize.heightPixels;
        if (!hasNavbar) {
            LogUtil.debug("lgUtil", "导航栏 %dx%d %dx%d %dx%d %s --", meteReal.widthPixels, meteReal.heightPixels, metaSize.widthPixels, metaSize.heightPixels, meteOrg.widthPixels, meteOrg.heightPixels, isPortrait ? "竖" : "横");
            return new PointF(metaSize.widthPixels, metaSize.heightPixels);
        }
        if (isNavBarMinimal(activity)) {
            LogUtil.debug("lgUtil", "导航栏 %dx%d %dx%d %dx%d %s ++", meteReal.widthPixels, meteReal.heightPixels, metaSize.widthPixels, metaSize.heightPixels, meteOrg.widthPixels, meteOrg.heightPixels, isPortrait ? "竖" : "横");
            return new PointF(metaSize.widthPixels, meteReal.heightPixels);
        } else {
            int navBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int heightNavbar = resources.getDimensionPixelSize(navBarHeightId);
            LogUtil.debug("lgUtil", "导航栏 %dx%d %dx%d %dx%d %s ntvH:%d", meteReal.widthPixels, meteReal.heightPixels, metaSize.widthPixels, metaSize.heightPixels, meteOrg.widthPixels, meteOrg.heightPixels, isPortrait ? "竖" : "横", heightNavbar);
            return new PointF(metaSize.widthPixels, meteReal.heightPixels - heightNavbar);
        }
    }

    /**
     * 通过图片名获取资源Id(先查mipmap再查drawable)
     *
     * @param imageName 图片名称
     * @return 资源id (0表示未发现)
     */
    public static int getImageResourceId(Context context, String imageName) {
        if (TextUtils.isEmpty(imageName)) return 0;
        final String packageName = context.getPackageName();
        int resId;

        // mipmap is searched first, so a name present in both types resolves to the mipmap
        // resource. A 0 from both means not found.
        resId = context.getResources().getIdentifier(imageName, "mipmap", packageName);
        if (resId == 0) resId = context.getResources().getIdentifier(imageName, "drawable", packageName);
        return resId;
    }

    /** 格式化文件大小(单位: B, KB, MB, GB, TB) */
    public static String formatFileSize(long size) {
        if (size <= 0L) return "0";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        // Same scaling as formatFileSizeShort. For 1048576, index is 2 and the pattern "#,##0.#" drops
        // the zero fraction, giving "1 MB". Anything from 1 to 1023 stays in index 0 with unit
        // "B".
        int index = (int) (Math.log10(value) / Math.log10(1024.0));
        if (index >= 0 && index <= 4) {
            return new DecimalFormat("#,##0.#").format(value / Math.pow(1024.0, index)) + " " + units[index];
        }
        return "?";
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeightResource(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        // getIdentifier returns 0 when the dimen is missing. That leaves the result at 0, and
        // getStatusBarHeight moves on to its next source.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 通过反射获取状态栏高度
     */
    public static int getStatusBarHeightReflect(Context context) {
        int statusBarHeight = 0;
        try {
            // The internal class's static field holds the resource ID; the instance from
            // newInstance only serves as the receiver for get. Any failure is printed and gives 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 获取默认状态栏高度
     */
    public static float getDefaultStatusBarHeight(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp is converted to pixels and rounded up: density 2.75 gives 55.0 and density 1.5
        // gives 30.0.
        return (float) Math.ceil((20 * density));
    }

    /**
     * 获取视频文件在媒体库中的Uri(查询失败时插入)
     *
     * @param path       视频路径
     * @param contentUri 媒体库Uri
     */
    public static Uri getVideoContentUri(Context context, String path, Uri contentUri) {
        Uri result = null;
        // Unlike getImageContentUri, a null contentUri is rejected here, and a missing file
        // returns null without logging.
        if (context == null || path == null || path.equals("") || contentUri == null) return null;
        File file = new File(path);
        if (!file.exists()) return null;
        if (Build.VERSION.SDK_INT >= 29) {
            result = MediaUtils.getContentUri(context, file, false);
        } else {
            String absolutePath = file.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_id"}, "_data=?",
                    new String[]{absolutePath}, null);
            // An insert happens when the query returns no cursor or no matching row.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_id");
                    if (columnIndex >= 0) {
                        result = Uri.withAppendedPath(contentUri, "" + cursor.getLong(columnIndex));
                    }
                }
                cursor.close();
            }
            if (result == null) {
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                result = context.getContentResolver().insert(contentUri, values);
            }
        }
        return result;
    }

    /** 获取当前连接的WIFI名称 */
    public static String getWifiSsid(Context context) {
        String ssid = null;
        if (context == null) return null;
        // The application context is used for both system services, so the context passed in only
        // has to be non-null.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Only an active Wi-Fi network is read. The extra info may wrap the name in double
                // quotes, which are stripped. Exceptions are printed and leave ssid null.
                if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ssid = activeNetworkInfo.getExtraInfo();
                    if (ssid != null) {
                        ssid = ssid.replaceAll("\"", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the first source gave nothing, WifiManager's connection info is read and its quotes
        // are stripped the same way. This call is outside the try, so an exception here reaches
        // the caller.
        if (TextUtils.isEmpty(ssid)) {
            String wifiSsid = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getSSID();
            if (wifiSsid != null) {
                ssid = wifiSsid.replaceAll("\"", "");
            }
        }
        return ssid;
    }

    /**
     * 跳转到华为权限管理
     */
    public static void openHuaweiPermission(Context context) {
        if (context == null) return;
        try {
            Intent intent = new Intent();
            // NEW_TASK lets a non-Activity context start the screen. The app details intent is the
            // fallback when the component cannot be launched.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.ActMain"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(createAppSettingsIntent(context));
        }
    }

    /**
     * Called once for each file listFilesByExtension matches, in the order listFiles returned
     * them.
     */
    public interface FileCallback {void onFile(File file);}

}
