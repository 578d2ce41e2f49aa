/*
 * Shows the files of one media folder in a grid and lets the user open a file, or select several
 * and delete them. The PHOTONAME extra, read in initViews, chooses photos or videos.
 * ActBasic.onCreate runs initViews and layoutViews before this class's onCreate body lists the
 * folder, so the mode and the adapter already exist when the grid is filled. Tapping a file
 * outside select mode starts ActPhoto with request code 202, and the names returned in its
 * DelPaths extra are removed from the adapter. Selection state lives in FileGridAdapter, and
 * applySelectMode and updateDeleteButton keep the select and delete buttons in step with it.
 */
package com.renberio.camtechfpv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lcfld.ynfly.R;
import com.torsavik.ActPhoto;
import com.briviLio.lxConfig;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.util.List;

import unnamed.AppLifecycleHelper;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.MediaScanner;
import unnamed.ViewFactory;

public class ActAlbum extends ActBasic implements AdapterView.OnItemClickListener, View.OnClickListener {

    public FileGridAdapter adapter;
    public ImageView folderIcon;
    public lxImg returnBtn;
    public lxImg deleteBtn;
    public lxImg selectBtn;
    public GridView photoGrid;
    public ViewGroup rootView;

    public boolean photoMode = false;

    @Override
    public void initViews() {
        rootView = getPageView(0);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFF292933);


        // The extra defaults to true, so an intent without PHOTONAME opens the photo folder.
        photoMode = getIntent().getBooleanExtra("PHOTONAME", true);
        returnBtn = lxImg.create(this, rootView, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        folderIcon = ViewFactory.createImageView(this, rootView, photoMode ? R.drawable.folerimg_view_photo : R.drawable.folerimg_view_video, true);

        deleteBtn = lxImg.create(this, rootView, R.drawable.deletebtn_nor0, R.drawable.deletebtn_sel0, this);
        selectBtn = lxImg.create(this, rootView, R.drawable.selbtn_nor, R.drawable.selbtn_sel, this);

        photoGrid = ViewFactory.createGridView(this, rootView);
        adapter = new FileGridAdapter(this, photoGrid);
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(this);
        photoGrid.setNumColumns(AppUtils.isLargeScreen(this) ? 6 : 4);

    }

    @Override
    public void layoutViews(float w, float h) {

        // All sizes come from the height: the gap is 2%, the square button is 9% but at least 40
        // px, and the top margin is 6%, while the side margin is 6.5% of the width. For 1280x720
        // the button is 64.8, the gap 14.4, the side margin 83.2 and the top 43.2; at a height of
        // 360 the button would be 32.4 and is raised to 40.
        float deleteBtnMargin = h*0.02f;
        float deleteBtnSize = h*0.09f;
        deleteBtnSize = Math.max(40, deleteBtnSize);
        float deleteBtnRightMargin = w * 0.065f;
        float deleteBtnTopMargin = h * 0.06f;

        // The return button sits at the left edge, and the folder icon follows one gap to its
        // right on the same row.
        AppUtils.setViewFrameWithMargins(deleteBtnRightMargin, deleteBtnTopMargin, deleteBtnSize, deleteBtnSize, returnBtn);

        float folderIconLeftMargin = deleteBtnRightMargin + deleteBtnSize + deleteBtnMargin;
        AppUtils.setViewFrameWithMargins(folderIconLeftMargin, deleteBtnTopMargin, deleteBtnSize, deleteBtnSize, folderIcon);

        // The select button mirrors the return button at the right edge, and the delete button
        // sits two gaps to its left. With the 1280x720 numbers, select starts at 1132 and delete
        // at 1038.4.
        float selectBtnLeftMargin = w - deleteBtnRightMargin - deleteBtnSize;
        AppUtils.setViewFrameWithMargins(selectBtnLeftMargin, deleteBtnTopMargin, deleteBtnSize, deleteBtnSize, selectBtn);

        float deleteBtnLeftMargin = w - deleteBtnRightMargin - deleteBtnSize * 2 - deleteBtnMargin * 2;
        AppUtils.setViewFrameWithMargins(deleteBtnLeftMargin, deleteBtnTopMargin, deleteBtnSize, deleteBtnSize, deleteBtn);

        // The grid begins one gap below the button row and leaves one gap at the bottom. For a
        // height of 720 it starts at 122.4, is 583.2 tall and is 90% of the width, centred.
        float photoGridTopMargin = deleteBtnTopMargin + deleteBtnSize;
        float photoGridHeight = h - photoGridTopMargin - deleteBtnMargin * 2;
        float photoGridWidth = w * 0.9f;
        AppUtils.setViewFrameWithMargins((w - photoGridWidth) / 2, photoGridTopMargin + deleteBtnMargin, photoGridWidth, photoGridHeight, photoGrid);

        // Spacing is 2% of the grid height, truncated, so 583.2 gives 11 px in both directions.
        int spacing = (int) (photoGridHeight*0.6 / 30);
        photoGrid.setHorizontalSpacing(spacing);
        photoGrid.setVerticalSpacing(spacing);

        // Runs on every layout pass, including after a configuration change, so the adapter always
        // gets the current grid width.
        adapter.setCellWidth(photoGridWidth);
    }

    //=========== 生命周期 ======================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate calls initViews and layoutViews, so the adapter, the buttons and
        // photoMode are ready for the steps below.
        super.onCreate(savedInstanceState);

        List<String> fileNames;
        if (photoMode) {
            fileNames = MediaScanner.listPhotos(FileUtils.getFolderPath(this, lxConfig.ePhotoFolder));
        } else {
            fileNames = MediaScanner.listVideos(FileUtils.getFolderPath(this, lxConfig.eRecordFolder));
        }

        if (fileNames == null || fileNames.size() == 0) {
            Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
        }

        adapter.setItems(fileNames);

        updateDeleteButton(adapter.hasSelection());
        boolean enabled = adapter.getCount() > 0;
        selectBtn.setEnabled(enabled);
        selectBtn.setAlpha(enabled ? 1f : 0.3f);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        AppLifecycleHelper.wrapContext(this);
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 202 is the request code used when opening ActPhoto from onItemClick; delPaths stays null
        // if no result intent came back.
        if (requestCode == 202) {
            String[] delPaths = null;
            if (data != null)
                delPaths = data.getStringArrayExtra("DelPaths");
            adapter.removeByNames(delPaths);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == returnBtn) {
            finish();
        } else if (v == deleteBtn) {
            // The confirmation dialog opens only when at least one item is selected; otherwise a
            // toast worded for photos or videos appears.
            if (adapter.hasSelection()) {
                showDeleteDialog();
            } else {
                Toast.makeText(this, photoMode ? getString(R.string.tip_noSelPic) : getString(R.string.tip_noSelRec), Toast.LENGTH_SHORT).show();
            }
        } else if (v == selectBtn) {
            if (adapter.getCount() > 0) {
                applySelectMode(!adapter.isSelectMode());
            } else {
                Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileGridAdapter.FileItem item = (FileGridAdapter.FileItem) adapter.getItem(position);

        if (adapter.isSelectMode()) {
            // In select mode a tap flips the item's flag, redraws just that item and re-evaluates
            // the delete button.
            item.selected = !item.selected;
            adapter.refreshItem(item);
            updateDeleteButton(adapter.hasSelection());
        } else {

            Bundle bundle = null;
            // If filling the bundle throws, ActPhoto is still started with whatever was put before
            // the failure.
            try {
                bundle = new Bundle();
                bundle.putString("eCurSelItem", item.path);
                bundle.putSerializable("ePathListKey", adapter.getFileNames());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppUtils.startActivityForResultNewTask(this, ActPhoto.class, bundle, 202);
        }
    }

    //==================================================================================
    public final void showDeleteDialog() {
        lxPromitView promitView = this.getPromptView();
        String title = getString(R.string.promitview_title);
        String content = getString(R.string.tip_deletefile);
        String Btn0Str = getString(R.string.tip_NoBtn);
        String Btn1Str = getString(R.string.tip_YesBtn);

        promitView.show(title, content, Btn0Str, Btn1Str, -1L, new lxPromitView.PromitListener() {
            @Override
            public void onTextView(lxPromitView promitView, TextView TVview) {
            }

            @Override
            public void onButtonClick(lxPromitView promitView, lxPromitView.BtnType btnType) {
                // Only the Ok button is handled here: the dialog closes, the selected items are
                // removed, and select mode is turned off, which also refreshes the delete button.
                if (lxPromitView.BtnType.Ok == btnType) {
                    promitView.dismiss();
                    adapter.removeSelected();
                    applySelectMode(false);
                }
            }
        });
    }

    public final void updateDeleteButton(boolean enabled) {
        deleteBtn.setEnabled(enabled);
        deleteBtn.setAlpha(enabled ? 1f : 0.3f);
    }

    public final void applySelectMode(boolean enabled) {
        // The icon shows the selected state while select mode is on, and the delete button follows
        // the adapter's selection after the mode change.
        adapter.setSelectMode(enabled);
        selectBtn.setImageResource(enabled ? R.drawable.selbtn_sel : R.drawable.selbtn_nor);
        updateDeleteButton(adapter.hasSelection());
    }





}
