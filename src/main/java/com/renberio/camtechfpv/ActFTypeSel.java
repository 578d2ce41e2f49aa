/*
 * Lets the user pick the photo or the video folder: each folder button has a count label over its
 * lower part and opens ActAlbum in the matching mode, and a return button finishes. The counts are
 * recomputed in every onResume, so deletions made in the album show after returning. Counting
 * videos also removes orphaned and stray files from the recording folder. All sizes derive from
 * the screen height, with the layout centred on the width.
 */
package com.renberio.camtechfpv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.briviLio.lxConfig;
import com.renberio.camtechfpv.myview.lxImg;

import java.io.File;

import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.ViewFactory;

public class ActFTypeSel extends ActBasic implements View.OnClickListener {
    public lxImg photoFolderBtn;
    public lxImg videoFolderBtn;
    public TextView photoCountText;
    public TextView videoCountText;
    public lxImg returnBtn;
    public ViewGroup rootView;

    /**
     * 文件夹选择预览按钮的初始化代码
     */
    @Override
    public void initViews() {
        rootView = getPageView(0);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFF292933);

        returnBtn = lxImg.create(this, rootView, R.drawable.return_btn, R.drawable.return_btn_sel, this);

        photoFolderBtn = lxImg.create(this, rootView, R.drawable.sel_folder_phtot_btn_nor, R.drawable.sel_folder_phtot_btn_sel, this);
        videoFolderBtn = lxImg.create(this, rootView, R.drawable.sel_folder_video_btn_nor, R.drawable.sel_folder_video_btn_sel, this);

        photoCountText = ViewFactory.createTextView(this, rootView, null, Color.WHITE, 0, null);
        videoCountText = ViewFactory.createTextView(this, rootView, null, Color.WHITE, 0, null);

    }

    @Override
    public void layoutViews(float w, float h) {
        // The return button is a square 12% of the height, placed near the right edge: for
        // 1280x720 it is 86.4 px and starts at x=1110.4 and y=43.2.
        float btnwidth = h * 0.12f;
        float btnHeight = btnwidth;
        float btnMargin = w - (btnwidth*3)/2 - 40;
        float btnTopMargin = btnHeight/2;
        AppUtils.setViewFrameWithMargins(btnMargin, btnTopMargin, btnwidth, btnHeight, returnBtn);

        // The folder buttons are squares 40% of the height, vertically centred, each one fifth of
        // its width away from the centre line. For 1280x720 they are 288 px, at x=294.4 and
        // x=697.6, with y=216.
        float FolderIconWidth = h * 0.4f;
        float FolderIconHeight = FolderIconWidth;
        float CountTextHeight = FolderIconHeight* 0.14f;

        float FolderIconMargin = FolderIconWidth / 5;
        float cx = w / 2;
        float leftMargin = (cx - FolderIconWidth - FolderIconMargin);
        float rightMargin = (cx + FolderIconMargin);
        float topMargin = (h-FolderIconHeight)/2;
        AppUtils.setViewFrameWithMargins(leftMargin, topMargin, FolderIconWidth, FolderIconHeight, photoFolderBtn);
        AppUtils.setViewFrameWithMargins(rightMargin, topMargin, FolderIconWidth, FolderIconHeight, videoFolderBtn);

        // Count labels overlay each button from 65% of its height, are 14% of it tall, and use
        // text 70% of the label height. At a height of 720 a label starts at y=403.2 and is 40.3
        // px tall, with text of about 28.2 px.
        topMargin += FolderIconHeight * 0.65f;
        AppUtils.setViewFrameWithMargins(leftMargin, topMargin, FolderIconWidth, CountTextHeight, photoCountText);
        AppUtils.setViewFrameWithMargins(rightMargin, topMargin, FolderIconWidth, CountTextHeight, videoCountText);
        // Pixel units keep the text size tied to the label frame instead of scaling with the font
        // setting.
        photoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CountTextHeight * 0.7f);
        videoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CountTextHeight * 0.7f);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        photoCountText.setText("" + countPhotos());
        videoCountText.setText("" + countVideos());
    }



    @Override
    public void onClick(View v) {
        if (v == returnBtn) {
            finish();
        } else if (v == photoFolderBtn) {
            openAlbum(true);
        } else if (v == videoFolderBtn) {
            openAlbum(false);
        }

    }

    //====  功能函数 =============================================
    public long countPhotos() {
        // Counts the non-empty jpg, jpeg and png files directly inside the photo folder, creating
        // the folder first if it is missing. Any exception is caught, and the count reached so far
        // is returned.
        long photoCount = 0;
        try {
            String photoDir = FileUtils.getFolderPath(this, lxConfig.ePhotoFolder);
            FileUtils.createDirIfMissing(photoDir);

            File folder = new File(photoDir);
            for (File file : folder.listFiles()) {
                if (file.isFile() && file.length() > 0) {
                    if (AppUtils.matchesExtension(file.getName(), "jpg", "jpeg", "png")) {
                        photoCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoCount;
    }

    /**
     * Counts non-empty mov, mp4 and avi files and also prunes the folder. A video without its
     * preview is deleted and not counted. Empty videos and any file that is not jpg, png, jpeg or
     * pic are deleted.
     */
    public long countVideos() {
        long videoCount = 0;
        try {
            String videoDir = FileUtils.getFolderPath(this, lxConfig.eRecordFolder);
            FileUtils.createDirIfMissing(videoDir);

            File folder = new File(videoDir);
            for (File file : folder.listFiles()) {

                if (file.isFile() && file.length() > 0 && AppUtils.matchesExtension(file.getName(), "mov", "mp4", "avi")) {
                    String videoPath = file.getAbsolutePath();
                    // The preview path is the video path plus ".pic", so clip.mp4 needs
                    // clip.mp4.pic beside it.
                    String jpgPath= videoPath + ".pic";

                    if(!FileUtils.exists(jpgPath)){
                        FileUtils.deleteFile(videoPath);
                    } else videoCount++;

                } else if (!AppUtils.matchesExtension(file.getName(), "jpg", "png", "jpeg","pic")) {
                    // Images and previews are kept. A subfolder also reaches this branch, and
                    // File.delete removes a folder only when it is empty.
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoCount;
    }

    public final void openAlbum(boolean isPhoto) {
        Intent intent = new Intent(this, ActAlbum.class);
        // ActAlbum reads this flag in initViews: true for photos, false for videos.
        intent.putExtra("PHOTONAME", isPhoto);
        startActivity(intent);
    }


}
