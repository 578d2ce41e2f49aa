package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torsavik.ThumbnailLoader;

/**
 * Fluent front of ThumbnailLoader for list cells: get(ctx).load(path).into(imageView). The view is
 * tagged with the path, so a recycled cell drops a late result meant for its former path.
 */
public class ImageLoader {
    public Context context;
    public String path = null;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader get(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public void into(final ImageView view) {
        if (view == null)
            return;
        view.setTag(path);
        view.setImageDrawable(null);
        Bitmap bmp = ThumbnailLoader.getInstance().loadThumbnail(path, null, new ThumbnailLoader.ThumbnailCallback() {
            @Override
            public void onThumbnailReady(Bitmap thumb, String filePath) {
                if (thumb != null && filePath != null && filePath.equals(view.getTag()))
                    view.setImageBitmap(thumb);
            }
        });
        if (bmp != null)
            view.setImageBitmap(bmp);
    }
}
