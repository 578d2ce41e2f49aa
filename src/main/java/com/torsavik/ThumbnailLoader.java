/*
 * Makes thumbnails for image and video files and caches them. loadThumbnail returns a cached
 * Bitmap at once; otherwise it queues a job on a single worker thread, which decodes the file and
 * posts the result to the caller's callback through a Handler, then caches it. A video's thumbnail
 * is a JPEG stored next to it at its path plus ".pic", generated on first request with the
 * platform video thumbnail utility and scaled to about 90 px tall; images are decoded directly.
 * Decoding first reads only the image bounds to pick a subsampling factor for the requested size.
 */
package com.torsavik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppUtils;
import unnamed.FileUtils;

/**
 * @ClassName ThumbnailLoader
 * @Descrip 获取缩略图类
 */
public class ThumbnailLoader {

    // ---------------- 成员参数区 ---------------

    public ExecutorService executor = Executors.newFixedThreadPool(1);
    public final Canvas canvas = new Canvas();
    /**
     * Static but assigned in the constructor; the static instance creates it at class load, and
     * any further ThumbnailLoader replaces the shared cache.
     */
    public static LruCache cache;

    // 实例化对象
    public static ThumbnailLoader instance = new ThumbnailLoader();

    // 构造方法
    public ThumbnailLoader() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is in bytes, an eighth of the heap limit: a 256 MB limit gives a 32 MB cache.
        int maxSize = maxMemory / 8;
        cache = new LruCache(maxSize) {
            public int bitmapSize(String path, Bitmap bmp) {
                // Counts pixel bytes, so a 160x90 bitmap with 640-byte rows costs 57,600 bytes of
                // the budget.
                return bmp.getRowBytes() * bmp.getHeight();
            }

            @Override
            public int sizeOf(Object key, Object value) {
                return bitmapSize((String) key, (Bitmap) value);
            }
        };
    }

    public static boolean generateThumbnail(String videoPath) {
        if (videoPath == null || videoPath.equals("") || !FileUtils.exists(videoPath)) {
            return false;
        }
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        // If the platform returns no thumbnail, saveBitmap returns false and no .pic file is
        // written.
        return saveBitmap(bmp, videoPath + ".pic", 90);
    }

    public static boolean saveBitmap(Bitmap bmp, String filePath, int outHeight) {
        if (bmp == null || filePath == null) return false;
        try {
            if (outHeight <= 0) {
                outHeight = bmp.getHeight();
            }
            // The shrink factor is a whole number of at least 1, so the image is never enlarged:
            // 512x384 with outHeight 90 gives factor 4 and a 128x96 result.
            int scale = bmp.getHeight() / outHeight;
            scale = Math.max(scale, 1);

            Bitmap newBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / scale, bmp.getHeight() / scale, true);

            File outFile = new File(filePath);
            if (outFile.exists()) {
                // Any existing file is removed and rewritten as a JPEG at quality 100; any
                // exception makes the method return false.
                outFile.delete();
            }
            FileOutputStream outPutStream = new FileOutputStream(outFile);

            newBmp.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream);
            outPutStream.flush();
            outPutStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 1 图片(jpg、jpeg、png、pic)；2 视频(mov、mp4、avi、ts)；3 tmp；-1 其他
    public static int getMediaType(String filePath) {
        int type = -1;
        // Extensions are checked in order, and a null, empty or unmatched path stays -1.
        if (filePath != null && !filePath.equals("")) {
            if (AppUtils.matchesExtension(filePath,"jpg","jpeg","png","pic")) type = 1;
            else if (AppUtils.matchesExtension(filePath,"mov","mp4","avi","ts")) type = 2;
            else if (AppUtils.matchesExtension(filePath,"tmp")) type = 3;
        }
        return type;
    }

    public interface ThumbnailCallback {
        /**
         * Runs on the thread that called loadThumbnail; thumb is null when decoding failed.
         */
        public void onThumbnailReady(Bitmap thumb, String filePath);
    }

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    // ---------------- 私有函数区 ---------------

    // 判断文件是否存在
    public final boolean fileExists(String filePath) {
        boolean exists = false;
        if (filePath != null && !filePath.equals("")) {
            try {
                File f = new File(filePath);
                exists = f.exists();
                if (exists) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("ThumbnailLoader", "IsExists(): " + e);
            }
        }
        return exists;
    }

    // 放入缓存
    public final void putBitmap(String key, Bitmap bmp) {
        Bitmap old = getCachedBitmap(key);
        // The first bitmap stored under a key wins. Null bitmaps are skipped because LruCache.put
        // rejects null values.
        if (old == null && bmp != null) {
            cache.put(key, bmp);
        }
    }

    // 计算尺度
    public final int computeSampleSize(BitmapFactory.Options options, int outW, int outH) {
        int scale = 1;
        if (outW > 0 && outH > 0) {
            int w = options.outWidth;
            int h = options.outHeight;
            // Each axis ratio is rounded up and the larger one is used: 4000x3000 into 200x200
            // gives ceil(20) against ceil(15), so 20. The result is 1 when a target is
            // non-positive or the image already fits.
            if (w > outW || h > outH) {
                double ws = Math.ceil(1.0f * w / outW);
                double hs = Math.ceil(1.0f * h / outH);
                scale = (int) ((ws > hs) ? ws : hs);
                Log.d("ThumbnailLoader", "computeScale: " + scale + "   " + w + " " + h);
            }
        }
        return scale;
    }

    public final Bitmap decodeThumbBitmap(String filePath, int outW, int outH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        //限制参考尺寸
        outW = (outW > 0) ? (Math.min(outW, 4096)) : (4096);
        outH = (outH > 0) ? (Math.min(outH, 4096)) : (4096);
        int srcw = options.outWidth;
        int srch = options.outHeight;

        options.inSampleSize = computeSampleSize(options, outW, outH);
        options.inJustDecodeBounds = false;

        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
            // If decodeFile returns null, getWidth in this log call throws, and the catch returns
            // null.
            Log.d("ThumbnailLoader", "decodeThumbBitmapForFile: " + options.inSampleSize
                    + "  " + srcw + "x" + srch + "  ->  " + bmp.getWidth() + "x" + bmp.getHeight() + "(" + outW + "x" + outH + ")");
        } catch (Exception e) {
            bmp = null;
        }
        return bmp;
    }

    // 从缓存获取位图
    public final Bitmap getCachedBitmap(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        return (Bitmap) cache.get(filePath);
    }


    // ---------------- 外部调用区 ---------------

    // 获取缩略图
    public Bitmap loadThumbnail(final String filePath, final Point outSize, final ThumbnailCallback callback) {
        // Returns the cached bitmap, or null. Null means either nothing will load (unsupported
        // type, or a missing image file, with no callback) or a background load has been queued
        // that will call back.
        final int mediaType = getMediaType(filePath);
        String localPath = null;
        if (mediaType == 1) {    // 图片文件
            localPath = filePath;
        } else if (mediaType == 2) { // 视频文件
            localPath = filePath + ".pic";
        }
        if (TextUtils.isEmpty(localPath)) return null;
        // For a video a missing .pic is allowed, because the worker generates it.
        if(!fileExists(localPath) && mediaType!=2)  return null;

        Bitmap res = getCachedBitmap(localPath);
        final String finalPath = localPath;

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, and the callback runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The callback gets the requested path, not the .pic path actually decoded.
                callback.onThumbnailReady((Bitmap) msg.obj, filePath);
            }
        };

        if (res == null) {
            // Requests are not merged: two calls for the same uncached path both queue work, and
            // putBitmap keeps the first result.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (finalPath != null) {
                        if (mediaType == 2 && !fileExists(finalPath)) {
                            generateThumbnail(filePath);
                            // If generation failed, the job ends without calling the callback.
                            if (!fileExists(finalPath)) {
                                return;
                            }
                        }

                        Bitmap bmp = decodeThumbBitmap(finalPath, (outSize == null ? 0 : outSize.x), (outSize == null ? 0 : outSize.y));
                        Message msg = handler.obtainMessage();
                        msg.obj = bmp;
                        // The result is posted before it is cached; a null result still reaches
                        // the callback but is not cached.
                        handler.sendMessage(msg);

                        putBitmap(finalPath, bmp);
                    }
                }
            });
        }
        return res;
    }
}
