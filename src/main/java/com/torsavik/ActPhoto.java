/*
 * Shows a full-screen viewer that pages through a list of image and video file paths taken from
 * the launching Intent, with a top bar for the position counter, the file name and the delete,
 * info and share buttons. initViews reads the Intent extras and builds the views, layoutViews
 * sizes them from the screen dimensions, and onCreate then loads the paths into the adapter and
 * jumps to the selected item. A deletion removes the item from the adapter and adds its path to
 * deletedPaths, and those paths go back to the caller as a result extra when the screen is left by
 * the back key or the return button. The page listener, removeCurrentPhoto and onCreate each keep
 * the "n/total" counter and the file name label matched to the current page.
 */
package com.torsavik;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.FileGridAdapter;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ViewFactory;

public class ActPhoto extends ActBasic implements View.OnClickListener {
    public static SimpleDateFormat timestampFormat
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public boolean hasBottomButtons = false;

    public String[] pathList = null; //传递过来的要查看的图片的文件路径列表
    public boolean isLocalFile = true;
    public ViewGroup rootView;

    public final List deletedPaths = new ArrayList<>(); //删除掉的照片路径列表
    public ViewGroup anchorView = null;
    public ViewGroup topBar = null;
    public lxImg returnBtn;
    public TextView countText;
    public TextView fileNameText = null;
    public lgPicViewPager vPager = null; //大图的浏览控件
    public PhotoPagerAdapter pagerAdpter = null;//适配器

    public lxImg delBtn;
    public lxImg shareBtn;
    public lxImg fileInforBtn;
    public PopupWindow infoWindow = null;
    public float buttonSize = 0;

    public String selectedItem = null;
    /**
     * Keeps the labels in step when the user swipes. pos is zero-based, so page 0 of 4 shows
     * "1/4", and the name comes from the adapter's item at the same index.
     */
    public ViewPager.OnPageChangeListener vPageChanged = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {

            PhotoPagerAdapter adapter = pagerAdpter;
            if (adapter == null) {
                return;
            }
            String countStr = String.format(Locale.ENGLISH, "%d/%d", pos + 1, adapter.getCount());
            String item = (String) adapter.getItems().get(pos);

            countText.setText(countStr);
            fileNameText.setText(FileGridAdapter.formatFileName(item));


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };



    @Override
    public void layoutViews(float w, float h) {
        // All sizes come from the shorter screen side, so the bar keeps the same proportions in
        // portrait and landscape. With a shorter side of 1000 px, padding is 25 px and each button
        // is 110 px square.
        final float padding = Math.min(w, h) * 0.025f;
        buttonSize = Math.min(w, h) * 0.11f;
        //顶部栏
        AppUtils.setViewFrameWithMargins(0, 0, w, buttonSize, topBar);
        AppUtils.setViewFrameWithMargins(padding, 0, buttonSize, buttonSize, returnBtn);
        // The counter starts to the right of the return button after a second padding gap, for
        // example at x=160 and 330 px wide with the sizes above.
        AppUtils.setViewFrameWithMargins(padding + buttonSize + padding, 0, buttonSize * 3, buttonSize, this.countText);
        //文件名
        AppUtils.setViewFrameWithMargins(0, 0, w, buttonSize, this.fileNameText);

        {
            // Buttons are placed right to left with no gap between them. For the sizes above,
            // delete sits at w-135, info at w-245 and share at w-355.
            float x = w - buttonSize - padding;
            AppUtils.setViewFrameWithMargins(x, 0, buttonSize, buttonSize, this.delBtn);
            x -= (buttonSize);
            AppUtils.setViewFrameWithMargins(x, 0, buttonSize, buttonSize, this.fileInforBtn);
            x -= (buttonSize);
            AppUtils.setViewFrameWithMargins(x, 0, buttonSize, buttonSize, this.shareBtn);

        }

        //图片浏览控件
        {
            // The pager fills the screen in page 0, and the bar and buttons sit over it in page
            // 1's container.
            AppUtils.setViewFrameWithMargins(0, 0, w, h, vPager);
        }
        // Text is sized in pixels at 40% of the button size, so it scales with the bar.
        fileNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.4f);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.4f);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each session starts with an empty deletion list, so the returned result reflects only
        // removals made here.
        deletedPaths.clear();

        //处理传递过来的图片路径等信息
        if (pathList != null && pathList.length > 0) {
            pagerAdpter.setData(Arrays.asList(pathList), null);
            int pos = pagerAdpter.indexOf(selectedItem);
            // Clamps the index of the requested item. An unknown selection (-1) falls back to the
            // first photo, and an index past the end becomes the last one, so 5 with 3 paths
            // becomes 2.
            pos = pos < 0 ? 0 : (pos < pathList.length ? pos : pathList.length - 1);

            countText.setText(pos + 1 + "/" + pathList.length);
            fileNameText.setText(FileGridAdapter.formatFileName(pathList[pos]));
            vPager.setCurrentItem(pos);

        }

        // With no paths, the delete, info and share buttons are disabled because each acts on the
        // current page.
        setButtonsEnabled(pagerAdpter.getCount() > 0);
    }

    @Override
    public void onBackPressed() {

        // The back key leaves the same way as the return button, so deletions are still reported
        // to the caller.
        finishWithDeletions();
    }


    @Override
    public void onClick(View v) {

        if (v == returnBtn) {
            finishWithDeletions();
        } else if (v == delBtn) {

            final String confirmTitle = getString(R.string.promitview_title);
            final String confirmMsg = getString(R.string.tip_deletefile);
            final String noBtnLabel = getString(R.string.tip_NoBtn);
            final String yesBtnLabel = getString(R.string.tip_YesBtn);
            // The photo is removed only after the user confirms with the Ok button. Any other
            // button leaves it in place.
            getPromptView().show(confirmTitle, confirmMsg, noBtnLabel, yesBtnLabel, -1L, new lxPromitView.PromitListener() {
                @Override
                public void onTextView(lxPromitView promitView, TextView textView) {

                }

                @Override
                public void onButtonClick(lxPromitView promitView, lxPromitView.BtnType type) {

                    if (lxPromitView.BtnType.Ok == type) {
                        promitView.dismiss();
                        removeCurrentPhoto();
                    }
                }
            });
        } else if (v == fileInforBtn) {
            // Info and share always act on the page the pager is showing at the moment of the tap.
            final int idx = vPager.getCurrentItem();
            showFileInfo(pagerAdpter.getPath(idx));
        } else if (v == shareBtn) {

            final int idx = vPager.getCurrentItem();
            sharePhoto(pagerAdpter.getPath(idx));
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.cancelToast();
        super.onDestroy();
    }

    @Override
    public void initViews() {

        Intent intent = getIntent();
        // Each extra has a fallback when there is no Intent: no bottom buttons, no selection, no
        // path list, and the files are treated as local.
        hasBottomButtons = intent != null && intent.getBooleanExtra("eHasBtmBtnKey", false);
        selectedItem = intent == null ? null : intent.getStringExtra("eCurSelItem");
        pathList = intent != null ? intent.getStringArrayExtra("ePathListKey") : null;
        isLocalFile = intent != null && intent.getBooleanExtra("eIsLocadFile", true);

        // Page 0 is the black backdrop that holds the pager. Page 1 is the overlay container for
        // the top bar and buttons.
        rootView = getPageView(0);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFF000000);
        anchorView = getPageView(1);
        anchorView.setVisibility(View.VISIBLE);


        vPager = lgPicViewPager.create(this, rootView);

        pagerAdpter = new PhotoPagerAdapter(this);
        vPager.setAdapter(pagerAdpter);
        vPager.addOnPageChangeListener(vPageChanged);

        pagerAdpter.listener = new PhotoPagerAdapter.PageListener() {
        };
        // The bar is a mostly transparent white container (alpha 0x20) behind the labels and
        // buttons.
        topBar = ViewFactory.createContainer(this, anchorView, 0x20FFFFFF);
        countText = ViewFactory.createTextView(this, anchorView, null, Color.WHITE, -1, null);
        fileNameText = ViewFactory.createTextView(this, anchorView, null, Color.WHITE, Gravity.NO_GRAVITY, null);

        //返回键
        returnBtn = lxImg.create(this, anchorView, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        //删除、文件信息、分享键
        delBtn = lxImg.create(this, anchorView, R.drawable.deletebtn_nor, R.drawable.deletebtn_sel, this);
        fileInforBtn = lxImg.create(this, anchorView, R.drawable.fileinfor_nor, R.drawable.fileinfor_sel, this);
        shareBtn = lxImg.create(this, anchorView, R.drawable.forwardbtn_nor, R.drawable.forwardbtn_sel, this);

    }

    /**
     * Removes the current entry from the adapter and records its path for the caller, then
     * refreshes the pager, the labels and the button states.
     */
    public final void removeCurrentPhoto() {
        lgPicViewPager vPager = this.vPager;
        if (vPager == null) {
            return;
        }
        int pos = vPager.getCurrentItem();
        final PhotoPagerAdapter adapter = pagerAdpter;
        String path = adapter.getPath(pos);

        // A path is recorded only once, even if it appears more than once in the list and is
        // deleted each time.
        if (!deletedPaths.contains(path)) {
            deletedPaths.add(path);
        }

        adapter.removeAt(pos);

        // Setting the same adapter again makes the pager rebuild its pages after the removal.
        vPager.setAdapter(this.pagerAdpter);
        int cnt = adapter.getCount();
        if (cnt > 0) {
            // Deleting the last page moves the view back one. With 3 photos, deleting index 2
            // leaves 2 and shows "2/2".
            if (pos >= cnt) {
                pos = cnt - 1;
            }

            vPager.setCurrentItem(pos);
            String info = (String) adapter.getItems().get(pos);

            if (this.countText != null) {
                this.countText.setText(pos + 1 + "/" + cnt);
            }
            if (this.fileNameText != null) {
                this.fileNameText.setText(FileGridAdapter.formatFileName(info));
            }

        } else {
            if (this.countText != null) {
                this.countText.setText("0/0");
            }
            if (this.fileNameText != null) {
                this.fileNameText.setText("");
            }
        }

        setButtonsEnabled(cnt > 0);
    }


    /**
     * Always returns RESULT_OK. DelPaths holds an array that is empty when nothing was deleted.
     */
    public final void finishWithDeletions() {

        Intent data = new Intent();
        data.putExtra("DelPaths", (String[]) deletedPaths.toArray(new String[0]));
        setResult(RESULT_OK, data);
        finish();
    }

    public final void sharePhoto(String path) {

        PhotoPagerAdapter adapter = pagerAdpter;
        lgPicViewPager vPager = this.vPager;
        // Does nothing for an empty path or before the adapter and pager exist.
        if (adapter == null || vPager == null || TextUtils.isEmpty(path)) {
            return;
        }
        this.sharePath = path;
        int ret = -1;
        // Images go through an image share and videos through a video share. Any other extension
        // leaves ret at -1, so the failure toast appears for unsupported types as it does for any
        // nonzero return.
        if (AppUtils.matchesExtension(path, new String[]{"jpeg", "jpg", "png", "gif"})) {
            ArrayList<String> imgs = new ArrayList<>();
            imgs.add(path);
            ret = AppUtils.shareImages(this, imgs, getString(R.string.AlbumChooserTitle_ShareImg), 50);

        } else if (AppUtils.matchesExtension(path, new String[]{"mov", "mp4", "avi", "3gp"})) {
            ret = AppUtils.shareVideo(this, path, getString(R.string.AlbumChooserTitle_ShareRec));
        }
        if (ret != 0) {
            AppUtils.showToast(this, getString(R.string.ShowMsg_Fail));
        }
    }

    public final void setButtonsEnabled(boolean enable) {

        this.delBtn.setEnable(enable);
        this.fileInforBtn.setEnable(enable);
        this.shareBtn.setEnable(enable);
    }

    /**
     * Holds the last path passed to sharePhoto.
     */
    public String sharePath = null;

    public final void showFileInfo(String path) {

        File file = TextUtils.isEmpty(path) ? null : new File(path);
        // Only existing regular files get a popup. Directories and empty paths return without
        // showing anything.
        if (anchorView == null || file == null || !file.isFile() || !file.exists()) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final float fWidth = dm.widthPixels;
        final float fHeight = dm.heightPixels;
        // The popup is half the screen height and twice as wide as it is tall. With a 1080 px
        // screen height it is 540 px tall and 1080 px wide, with 54 px padding and a text size of
        // about 17.8 in setTextSize's default scaled units.
        final float popHeight = fHeight * 0.5f;
        //点击浏览按钮时弹出
        final float popWidth = 1000f * popHeight / 500f;
        final float padding = popHeight * 0.1f;
        final int pad = (int) padding;

        FrameLayout popView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        TextView textView = new TextView(this);
        popView.addView(textView);
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(padding * 0.33f);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        textView.setLineSpacing(padding, 0.25f);
        AppUtils.setViewFrameWithMargins(0, 0, popWidth, popHeight, textView);
        AppUtils.setRoundBackground(0x80000000, 2, 0xFFFFFFFF, popHeight * 0.05f, textView);

        try {
            String width = "0", height = "0", mimeType = null, fileCreateDate = null, fileModityDate = null;
            String duration = null, bitRate = null;
            // For images, decoding only the bounds reads the dimensions without loading any
            // pixels. Extensions that are neither image nor video keep the "0x0" size.
            if (AppUtils.matchesExtension(path, new String[]{"jpg", "png", "jpeg",})) {

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opt);
                width = "" + opt.outWidth;
                height = "" + opt.outHeight;
            } else if (AppUtils.matchesExtension(path, new String[]{"mov", "avi", "mp4"})) {

                MediaMetadataRetriever mmr = null;
                try {
                    mmr = new MediaMetadataRetriever();
                    // Any metadata field can come back null. Null width and height become "0"
                    // below.
                    mmr.setDataSource(file.getAbsolutePath());
                    width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    bitRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    mmr.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A file that fails to open still releases its retriever.
                    try {
                        if (mmr != null) mmr.release();
                    } catch (Exception ignored) {
                    }
                }
                width = width == null ? "0" : width;
                height = height == null ? "0" : height;
                // Converts the duration from milliseconds to whole seconds, then to mm:ss, so
                // 125000 ms becomes 125 s and then "02:05". Minutes are not capped at 59, so two
                // hours reads "120:00". A non-numeric value makes parseInt throw into the outer
                // catch.
                int dur = duration != null ? (Integer.parseInt(duration) / 1000) : 0;
                int minutes = (dur / 60);
                int seconds = dur % 60;

                int br = bitRate == null ? 0 : Integer.parseInt(bitRate);
                duration = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
                duration = getString(R.string.album_file_info_videoDur) + duration + "\n"
                        + getString(R.string.album_file_info_bitrate) + AppUtils.formatFileSizeShort(br) + "/s\n"
                        + getString(R.string.album_file_info_mimetype) + (mimeType == null ? "*" : mimeType) + "\n";

            }
            // Creation time is read through the NIO file attributes, which this code uses only on
            // API 26 and above. Older devices get only the modification time, and the creation
            // line is dropped below because fileCreateDate stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path p = file.toPath();
                BasicFileAttributes attr = Files.getFileAttributeView(p, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).readAttributes();
                fileCreateDate = AppUtils.formatTimestamp(null, attr.creationTime().toMillis());
                fileModityDate = AppUtils.formatTimestamp(null, attr.lastModifiedTime().toMillis());
            } else {
                fileModityDate = AppUtils.formatTimestamp(null, file.lastModified());
            }

            String fileNameInfo = getString(R.string.album_file_info_fname) + file.getName() + "\n";
            String fileWHinfo = getString(R.string.album_file_info_fwh) + width + "x" + height + "\n";
            String fileSize = getString(R.string.album_file_info_fsize) + AppUtils.formatFileSize(file.length()) + "\n";
            String fileccTime = getString(R.string.album_file_info_fctime) + fileCreateDate + "\n";
            String filemodTime = getString(R.string.album_file_info_fmtime) + fileModityDate + "\n";
            String filePath = getString(R.string.album_file_info_fpath) + file.getParent() + "\n";

            if (fileCreateDate == null) {
                fileccTime = "";

            }
            // The lines appear in this order: name, width x height, byte size, creation time,
            // modification time, the video block (present only for videos), and the parent
            // directory.
            final String result = fileNameInfo
                    + fileWHinfo
                    + fileSize
                    + fileccTime
                    + filemodTime
                    + (duration == null ? "" : duration)
                    + filePath;
            textView.setText(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The popup is focusable and closes on outside touches, so tapping elsewhere dismisses it.
        infoWindow = new PopupWindow(popView, (int) popWidth, (int) popHeight);
        infoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); // 设置背景透明
        infoWindow.setFocusable(true);
        infoWindow.setOutsideTouchable(true);
        infoWindow.update();
        infoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }

        });
        // The x offset centres the popup horizontally. The y offset is -fHeight + (fHeight -
        // popHeight) / 2, which is -1080 + 270 = -810 for a 1080 px screen, lifting the popup up
        // from the drop-down position below the anchor.
        infoWindow.showAsDropDown(anchorView, (int) (fWidth - popWidth) / 2, (int) (-fHeight + (fHeight - popHeight) / 2f));

    }


}
