/*
 * Backs a GridView of photo and video files. Each path becomes a FileItem holding a display title
 * and, for videos, an mm:ss duration; getView inflates and sizes a cell once, then binds it
 * through bindItem. A video's thumbnail is a sibling file named path + ".pic", which bindItem
 * loads and deleteFile removes along with the video. Selection is a flag per item: setSelectMode
 * shows the check marks and clears the flags, applySelection changes them in bulk, and
 * removeSelected deletes the flagged files from storage and from the list. Methods that touch
 * items lock on the list itself and notify the grid after leaving the lock.
 */
package com.renberio.camtechfpv;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.ynfly.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.ImageLoader;

public class FileGridAdapter extends BaseAdapter {
    public Context context; // 当前的环境
    public GridView gridView;
    /**
     * Used as the grid width when the parent has not been laid out yet and reports a width below
     * 1.
     */
    public float cellWidth = 1000; // 父控件宽度未知时使用的宽度
    /**
     * Check marks are shown only while this is true.
     */
    public boolean selectMode = false;

    public class FileItem {
        public String path = null; // 图片的路径
        public boolean selected = false; // 如果为true表示该文件为选中
        public String durationText = null; // 视频的时长，仅在它是视频文件时有效
        public String dateText = null;

        /**
         * The title comes from formatFileName. For mov, avi and mp4 files the metadata is read
         * here, on the calling thread, and the duration text is stored in durationText.
         */
        public FileItem(String f) {
            path = f;
            this.dateText = formatFileName(f);

            if (AppUtils.matchesExtension(f, "mov", "avi", "mp4")) {
                String dateText[] = new String[1];
                this.durationText = readFileInfo(f, dateText);
            }

        }

        /**
         * Returns the duration as mm:ss for videos. It returns null for other files, for a missing
         * or non-file path, or when parsing or reading attributes throws. If only the retriever
         * fails, the duration stays 0 and the text is "00:00". As a side result, dateText[0] gets
         * the creation time, or the modification time when the creation time is empty or the API
         * level is below 26.
         */
        public String readFileInfo(String fileName, String dateText[]) {
            File file = null;
            String videoTimes = null;

            if (!TextUtils.isEmpty(fileName))
                file = new File(fileName);

            if (file == null || !file.isFile() || !file.exists()) {
                return null;
            }

            try {
                BitmapFactory.Options options = null;
                if (AppUtils.matchesExtension(fileName, "jpg", "png", "jpeg")) {
                    options = new BitmapFactory.Options();
                    // Only the image bounds are decoded, so no pixel memory is allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileName, options);
                } else if (AppUtils.matchesExtension(fileName, "mov", "avi",
                        "mp4")) {
                    int videoTime = 0;
                    MediaMetadataRetriever mmr = null;
                    String durationValue = null;
                    String bitrateValue = null;
                    String height = null;
                    String width = null;

                    String extension = null;
                    int videoBitrate = 0;

                    try {
                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(file.getAbsolutePath());
                        width = mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        height = mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        durationValue = mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        bitrateValue = mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        extension = mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                        mmr.release();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A file that fails to open still releases its retriever.
                        try {
                            if (mmr != null) mmr.release();
                        } catch (Exception ignored) {
                        }
                    }
                    if (durationValue != null) {
                        // Duration metadata is in milliseconds. For "125000" that is 125 s, so
                        // minutes 2 and seconds 5, giving "02:05". Minutes are not wrapped into
                        // hours, so 3700 s gives "61:40".
                        int duration = Integer.parseInt(durationValue);
                        videoTime = duration / 1000;
                    }
                    int minutes = videoTime / 60;
                    int seconds = videoTime % 60;
                    if (bitrateValue != null) {
                        videoBitrate = Integer.parseInt(bitrateValue);
                    }
                    videoTimes = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);

                }

                // Files.getFileAttributeView and creation time need API 26. Older devices only
                // have the modification time from File.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Path path = file.toPath();
                    BasicFileAttributeView basicView = Files.getFileAttributeView(
                            path, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
                    BasicFileAttributes basic = basicView.readAttributes();
                    String createTime = AppUtils.formatTimestamp(null, basic.creationTime().toMillis());
                    String updateTime = AppUtils.formatTimestamp(null, basic.lastModifiedTime().toMillis());


                    {
                        dateText[0] = !TextUtils.isEmpty(createTime) ? createTime : updateTime;
                    }
                } else {
                    long lastTime = file.lastModified();
                    String updateTime = AppUtils.formatTimestamp(null, lastTime);
                    dateText[0] = updateTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return videoTimes;

        }
    }

    /**
     * Builds a title from the first run of digits in the file name: the scan starts at the first
     * digit and stops at the next non-digit. With 14 or more digits, the first 14 are split into
     * date and time fields, so 12345678901234 becomes "1234-56-78 90:12:34". A shorter run, like
     * the 12 in "IMG_12.jpg", returns the bare file name unchanged, and a null name gives null.
     */
    public static String formatFileName(String fileName) {
        if (fileName == null)
            return null;

        String displayName = new File(fileName).getName();
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        for (int i = 0; i < displayName.length(); i++) {
            char ch = displayName.charAt(i);
            if (ch >= '0' && ch <= '9') {
                found = true;
                sb.append(ch);
            } else if (found) {
                break;
            }
        }
        if (sb.length() < 14) {
            return displayName;
        }

        // yyyyMMddHHmmss
        return sb.substring(0, 4) + "-" +
                sb.substring(4, 6) + "-" +
                sb.substring(6, 8) + " " +

                sb.substring(8, 10) + ":" +
                sb.substring(10, 12) + ":" +
                sb.substring(12, 14);
    }

    /**
     * Final so it can serve as the lock object for every method that reads or changes the list.
     */
    public final List<FileItem> items = new ArrayList<FileItem>();

    /**
     * For each name, the first item with that exact path is deleted from storage and from the
     * list, and names with no match are ignored. A name given twice removes a second item only if
     * two items share that path.
     */
    public void removeByNames(String names[]) {
        if (names == null)
            return;

        synchronized (items) {
            for (String s : names) {
                Iterator<FileItem> iter = items.iterator();
                while (iter.hasNext()) {
                    FileItem item = iter.next();
                    if (s.equals(item.path)) {
                        deleteFile(item.path);
                        iter.remove();
                        break;
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Deletes each selected file (with a video's thumbnail) and then drops it from the list.
     */
    public void removeSelected() {
        synchronized (items) {
            Iterator<FileItem> iter = items.iterator();
            while (iter.hasNext()) {
                FileItem item = iter.next();
                if (item.selected) {
                    deleteFile(item.path);
                    iter.remove();
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Returns the paths in list order as a new array, skipping null entries.
     */
    public String[] getFileNames() {
        ArrayList<String> list = new ArrayList<>();
        synchronized (items) {
            for (FileItem item : items) {
                if (item == null)
                    continue;
                list.add(item.path);
            }

        }
        return list.toArray(new String[] {});
    }

    public boolean hasSelection() {
        synchronized (items) {
            for (FileItem item : items) {
                if (item == null)
                    continue;
                if (item.selected)
                    return true;
            }

        }
        return false;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Empty or null names are ignored. For videos, the ".pic" thumbnail that bindItem shows is
     * deleted too.
     */
    public void deleteFile(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return;

        FileUtils.deleteFile(context, fileName);

        if (AppUtils.matchesExtension(fileName, "mp4", "mov", "avi"))
            FileUtils.deleteFile(context, fileName + ".pic");

    }

    public FileGridAdapter(Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView1 = convertView;
        ViewHolder holder;
        // Size and layout are computed only when a new cell is inflated; recycled cells keep the
        // size they were first given.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView1 = LayoutInflater.from(context).inflate(
                    R.layout.imagelayout, null);

            holder.snapshotImage = convertView1.findViewById(R.id.snapshot_image);
            holder.checkImage = convertView1.findViewById(R.id.check_image);
            holder.flagImage = convertView1.findViewById(R.id.flag_image);
            holder.timeText = convertView1.findViewById(R.id.timeText);
            holder.titleText = convertView1.findViewById(R.id.titleText);

            // 设置 Item 的大小
            float width = parent.getWidth();
            if (width < 1) {
                width = this.cellWidth;
            }

            float horzSpace = this.gridView.getHorizontalSpacing();
            int columns = this.gridView.getNumColumns();
            // The width left after the gaps between columns is shared equally. For a parent width
            // of 1000, spacing 10 and 3 columns: each cell is 326.67 wide and 196 high, the check
            // mark is 33.3, the video flag is 58.8, and the top and bottom text bands are 49 high
            // with 24.5 px text.
            float cellWidth = (width - horzSpace * (columns - 1)) / columns;
            float cellHeight = cellWidth * 0.6f;
            float checkSize = cellHeight * 0.17f;
            float flagSize = cellHeight * 0.3f;
            float timeHeight = cellHeight * 0.25f;

            AppUtils.setListItemSize(
                    0, 0, cellWidth, cellHeight, convertView1);
            AppUtils.setViewFrameWithMargins(
                    0, 0, cellWidth, cellHeight, holder.snapshotImage);
            // The check mark sits in the top-right corner, 5 px from both edges. The flag is
            // centred, the title band is at the top and the duration band at the bottom.
            AppUtils.setViewFrameWithMargins(cellWidth - checkSize - 5, 5,
                    checkSize, checkSize, holder.checkImage);
            AppUtils.setViewFrameWithMargins(
                    (cellWidth - flagSize) / 2, (cellHeight - flagSize) / 2,
                    flagSize, flagSize, holder.flagImage);
            AppUtils.setViewFrameWithMargins(
                    0, cellHeight - timeHeight, cellWidth, timeHeight, holder.timeText);
            AppUtils.setViewFrameWithMargins(
                    0, 0, cellWidth, timeHeight, holder.titleText);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeHeight * 0.5f);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeHeight * 0.5f);

            convertView1.setTag(holder);
        } else {
            holder = (ViewHolder) convertView1.getTag();
        }

        FileItem item = (FileItem) getItem(position);

        bindItem(holder, item);
        return convertView1;
    }

    /**
     * Stores the item on the holder so refreshItem can find its cell later. Videos show their
     * ".pic" thumbnail, the play flag and the duration; images show the file itself.
     */
    public void bindItem(ViewHolder holder, FileItem item) {
        if (holder == null || item == null)
            return;
        holder.item = item;
        boolean isVideo = AppUtils.matchesExtension(item.path,
                "mp4", "mov", "avi");

        ImageLoader.get(context)
                .load(isVideo ?
                        item.path + ".pic" : item.path)
                .into(holder.snapshotImage);
        holder.flagImage.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.checkImage.setVisibility(this.selectMode ? View.VISIBLE : View.GONE);
        holder.checkImage.setImageResource(item.selected ? R.drawable.check_sel : R.drawable.check_nor);
        holder.timeText.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.timeText.setText(item.durationText);
        holder.titleText.setText(item.dateText);

    }

    // 选择一组图片
    // 0: 全取消选择
    // 1: 全选
    // 其它：反选
    public void applySelection(int cmd) {
        synchronized (items) {
            for (FileItem item : items) {
                if (cmd == 0) {
                    item.selected = false;
                } else if (cmd == 1) {
                    item.selected = true;
                } else {
                    item.selected = !item.selected;
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving select mode always starts with nothing selected.
     */
    public void setSelectMode(boolean flag) {
        selectMode = flag;
        applySelection(0);

        notifyDataSetChanged();

    }

    // 设置图片数据
    public void setItems(List list) {
        // Replaces the whole list, and a null list empties the grid. Each element must be a String
        // path, and building each FileItem reads video metadata while the lock is held.
        synchronized (items) {
            items.clear();
            if (list != null)
                for (Object item : list) {
                    items.add(new FileItem((String) item));
                }
        }

        notifyDataSetChanged();
    }

    public void setCellWidth(float w) {
        this.cellWidth = w;
    }

    /**
     * One holder per inflated cell, stored as the view's tag.
     */
    public static class ViewHolder {
        public ImageView snapshotImage; // 显示图片的
        public ImageView checkImage; // 显示是否选中的
        public ImageView flagImage; // 显示视频标志，仅在 Item 为视频图片时显示
        public TextView titleText; // 标题
        public TextView timeText; // 显示时长，仅在 Item 为视频图片时显示
        public FileItem item = null;
    }

    /**
     * Rebinds only a cell currently on screen: the first child whose holder has this same item or
     * an item with the same path. Items off screen pick up their new state the next time getView
     * binds them.
     */
    public void refreshItem(FileItem item) {
        if (gridView == null || item == null)
            return;
        for (int i = 0; i < gridView.getChildCount(); ++i) {
            View view = gridView.getChildAt(i);
            if (view == null)
                continue;
            Object tag = view.getTag();
            if (!(tag instanceof ViewHolder))
                continue;
            ViewHolder holder = (ViewHolder) tag;
            if (holder.item == item || holder.item.path.equals(item.path)) {
                // refresh this item
                bindItem(holder, item);
                break;
            }
        }
    }
}
