package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renberio.camtechfpv.myview.lxLineBtn;

/**
 * Builders of the plain views the screens lay out by hand. Each one creates the view, adds it to
 * parent (when given) and returns it; the frame helpers size and place it later.
 */
public class ViewFactory {
    public static <T extends View> T add(ViewGroup parent, T view) {
        if (parent != null)
            parent.addView(view);
        return view;
    }

    /** An image; fitCenter keeps its aspect ratio inside the frame, otherwise it fills the frame. */
    public static ImageView createImage(Context ctx, ViewGroup parent, int resId, boolean fitCenter) {
        ImageView view = new ImageView(ctx);
        view.setImageResource(resId);
        view.setScaleType(fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        return add(parent, view);
    }

    public static ImageView createImageView(Context ctx, ViewGroup parent, int resId, boolean fitCenter) {
        return createImage(ctx, parent, resId, fitCenter);
    }

    /** A clickable label whose text takes pressedTextColor while pressed. */
    public static TextView createButton(Context ctx, ViewGroup parent, String text, int textColor, int pressedTextColor, int align, View.OnClickListener l) {
        TextView view = lxLineBtn.createLabel(ctx, parent, text, textColor, align, l);
        AppUtils.setTextColorStates(ctx, view, textColor, pressedTextColor);
        view.setClickable(true);
        return view;
    }

    public static TextView createTextButton(Context ctx, ViewGroup parent, String text, int textColor, int pressedTextColor, int align, View.OnClickListener l) {
        return createButton(ctx, parent, text, textColor, pressedTextColor, align, l);
    }

    public static TextView createLabel(Context ctx, ViewGroup parent, String text, int textColor, int align, View.OnClickListener l) {
        return lxLineBtn.createLabel(ctx, parent, text, textColor, align, l);
    }

    public static TextView createTextView(Context ctx, ViewGroup parent, String text, int textColor, int align, View.OnClickListener l) {
        return lxLineBtn.createLabel(ctx, parent, text, textColor, align, l);
    }

    /** A FrameLayout with the given background colour (0 = transparent). */
    public static FrameLayout createRow(Context ctx, ViewGroup parent, int bgColor) {
        return lxLineBtn.createUnderline(ctx, parent, bgColor);
    }

    public static FrameLayout createSection(Context ctx, ViewGroup parent, int bgColor) {
        return createRow(ctx, parent, bgColor);
    }

    public static FrameLayout createContainer(Context ctx, ViewGroup parent, int bgColor) {
        return createRow(ctx, parent, bgColor);
    }

    public static FrameLayout createFrameLayout(Context ctx, ViewGroup parent, int bgColor) {
        return createRow(ctx, parent, bgColor);
    }

    public static ScrollView createScrollView(Context ctx, ViewGroup parent) {
        return add(parent, new ScrollView(ctx));
    }

    public static GridView createGridView(Context ctx, ViewGroup parent) {
        return add(parent, new GridView(ctx));
    }

    public static ViewPager createViewPager(Context ctx, ViewGroup parent) {
        return add(parent, new ViewPager(ctx));
    }

    public static ProgressBar createProgressBar(Context ctx, ViewGroup parent) {
        ProgressBar view = new ProgressBar(ctx);
        view.setIndeterminate(true);
        return add(parent, view);
    }
}
