/*
 * A ViewPager adapter that shows one page per media path in items. Each page loads its bitmap
 * through ThumbnailLoader and shows a play button for videos. instantiateItem splits each entry
 * into a display path and a play path: an .avi shows its thumbnail file, and a thumbnail entry is
 * replaced in items by its source file once that file exists. getItemPosition repeats that check
 * so notifyDataSetChanged rebuilds pages whose source has appeared. Each page layout carries its
 * PhotoView as a tag, and the PhotoView carries its display path.
 */
package com.torsavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.myview.lxBtn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.PagerAdapterBase;

/**
 * Photo ViewPager Adapter
 */
public class PhotoPagerAdapter extends PagerAdapterBase {

    public Context context;
    public LayoutInflater inflater;

    /**
     * Holds String paths and is also the lock used by setData, getPath, removeAt and indexOf;
     * instantiateItem and getItemPosition read and write it without the lock.
     */
    public final List<Object> items = new ArrayList<Object>();

    public String folder = null;

    public float offsetX = 0f, offsetY = 0f;

    /**
     * Appended to the full video file name to form its thumbnail file name, so v.avi maps to
     * Thumbnail_v.avi.pic.
     */
    public String thumbSuffix = ".pic";

    public PageListener listener = null;

    public PhotoPagerAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        synchronized (items) {
            items.clear();
        }
    }

    /**
     * Set data
     */
    public void setData(List<String> newData, String folder) {
        this.folder = folder;
        synchronized (items) {
            items.clear();
            if (newData != null && newData.size() > 0) {
                items.addAll(newData);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        Object viewTag = view.getTag();
        View imgView = null;
        String path;
        // The PhotoView tag holds the display path, so for an .avi page it is the thumbnail path
        // ending in .avi.pic.
        if (viewTag instanceof PhotoView) {
            imgView = (PhotoView) viewTag;
            Object imgTag = imgView.getTag();
            if (imgTag instanceof String) {
                path = (String) imgTag;
                if (AppUtils.matchesExtension(path,"jpg","png","jpeg") && path.contains("Thumbnail/Thumbnail_")) {
                    String srcPath = path.replace("Thumbnail/Thumbnail_","");
                    boolean isHasSrc = FileUtils.exists(srcPath);
                    if (isHasSrc) {
                        // Only a thumbnail entry whose source now exists is swapped, so the
                        // rebuilt page loads the full image.
                        int pos = items.indexOf(path);
                        if (pos >= 0) {
                            items.set(pos, srcPath);
                            view.setTag(srcPath);
                            // position none: the page is rebuilt
                            return POSITION_NONE;
                        }
                    }
                } else if (path.endsWith(".avi" + thumbSuffix)) {
                    // An .avi page's display path always ends this way, so video pages are rebuilt
                    // on every notifyDataSetChanged.
                    return POSITION_NONE;
                }
            }
        }
        // position unchanged
        return POSITION_UNCHANGED;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent; the layout is attached by container.addView below.
        View layout = inflater.inflate(R.layout.lg_photo_adapter, null);
        PhotoView photoView = layout.findViewById(R.id.PhotoViewImgView);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.setTag(photoView);

        // path is what gets displayed, playPath is what the play button opens
        String path = (String) items.get(position);
        String playPath;
        if (AppUtils.matchesExtension(path, "avi")) {
            try {
                File videoFile = new File(path);
                String videoName = videoFile.getName();
                // Traced example: /a/b/v.avi gives name v.avi, prefix /a/b/, and thumbnail
                // /a/b/Thumbnail/Thumbnail_v.avi.pic; the video stays the play path.
                String videoThumbnailPath = path.substring(0,path.length()-videoName.length())+"Thumbnail/Thumbnail_" + videoName + thumbSuffix;
                playPath = path;
                path = videoThumbnailPath;
            }catch (Exception e){
                playPath = path;
            }
        } else if (path.endsWith(".avi" + thumbSuffix)) {
            // Traced example: /a/b/Thumbnail/Thumbnail_v.avi.pic gives /a/b/v.avi; once it exists
            // the entry is rewritten, so the next build takes the avi branch.
            String srcVideoPath = path.replace("Thumbnail/Thumbnail_","").replace(".avi.pic",".avi");
            boolean isHasSrc = FileUtils.exists(srcVideoPath);
            if (isHasSrc) {
                items.set(position, srcVideoPath);
                playPath = srcVideoPath;
            } else {
                playPath = path;
            }
        } else if (AppUtils.matchesExtension(path, "jpg", "png", "jpeg") && path.contains("Thumbnail/Thumbnail_")) {
            String srcPath = path.replace("Thumbnail/Thumbnail_","");
            boolean isHasSrc = FileUtils.exists(srcPath);
            if (isHasSrc) {
                items.set(position, srcPath);
                // The display switches to the full image while the play path keeps the thumbnail;
                // a jpg play path leaves the play button hidden.
                playPath = path;
                path = srcPath;
            } else {
                playPath = path;
            }
        } else {
            playPath = path;
        }

        photoView.setTag(path);

        Bitmap bitmap = ThumbnailLoader.getInstance().loadThumbnail(path, null,
                new ThumbnailLoader.ThumbnailCallback() {
                    @Override
                    public void onThumbnailReady(final Bitmap bitmap, final String p) {
                        // The callback can fire after the page is gone, so it finds the view by
                        // path tag and skips drawing when none matches.
                        PhotoView view = container.findViewWithTag(p);
                        if (bitmap != null && view != null) {
                            view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
        if (bitmap != null) {
            photoView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }

        // True only when an avi thumbnail has no source video, which shows a dimmed button.
        boolean isThumbnail = playPath.endsWith(".avi" + thumbSuffix);
        boolean isSrcVideo = AppUtils.matchesExtension(playPath, "mov","mp4","avi");
        lxBtn ibPlay = layout.findViewById(R.id.PhotoViewVideoBtn);
        ibPlay.setBackgrounds(false, R.drawable.play_btn, R.drawable.play_btn);
        ibPlay.setVisibility(isSrcVideo ||isThumbnail ? View.VISIBLE : View.GONE);
        ibPlay.setAlpha(isThumbnail ? 0.5f : 1f);
        ibPlay.setTag(playPath);
        ibPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj instanceof String) {
                    playVideo(0, (String) obj);
                }
            }
        });
        // Must come after setOnClickListener, which makes the view clickable; without this, a
        // thumbnail-only button would still open the player.
        ibPlay.setClickable(isSrcVideo);
        container.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page key is the layout itself, as returned by instantiateItem.
        return view == obj;
    }

    public String getPath(int position) {
        String p = null;
        synchronized (items) {
            // An out-of-range position returns null instead of throwing.
            if (position < 0 || position >= items.size()) {
                return null;
            }
            p = (String) items.get(position);
        }
        return p;
    }

    public void removeAt(final int position) {
        synchronized (items) {
            if (position < 0 || position >= items.size()) {
                return;
            }

            String path = (String) items.get(position);
            if (path == null) {
                return;
            }

            // The file is deleted before the entry is dropped, and no notifyDataSetChanged
            // follows, so the caller must refresh the pager.
            FileUtils.deleteFile(context, path);
            items.remove(position);
        }
    }

    /**
     * @param path full path for file which will be found
     * @return -1 if the path is empty, -2 if not found, else the index of the path
     */
    public int indexOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        int idx = -2;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                String pPath = (String) items.get(i);
                // Null entries are skipped; the first equal path wins if duplicates exist.
                if (pPath != null && pPath.equals(path)) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    public List<Object> getItems() {
        // Returns the live list itself, so callers that change it bypass the lock and must notify
        // the adapter.
        return items;
    }

    /**
     * 视频播放
     *
     * @param path 播放路径
     */
    public final void playVideo(int position, String path) {
        File file = new File(path);
        String name = file.getName();
        Intent intent = new Intent(context, ActPlayer.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing ActPlayer in the task is reused and the
        // activities above it are closed, rather than stacking a new player.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PlayPathKey", path);
        intent.putExtra("PlayTitleKey", name);
        intent.putExtra("PlayDateTimeKey", "");
        context.startActivity(intent);
    }

    public interface PageListener {
    }

}
