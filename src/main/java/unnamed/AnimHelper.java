package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view. The four offsets are relative to where the view stands now, as in
 * TranslateAnimation. When the slide ends the view is really moved there: its margins grow by
 * (toX, toY) and the animation is cleared, so it stays put and takes touches at its new place.
 */
public class AnimHelper {

    public static void animateFrame(final float fromX, final float toX, final float fromY, final float toY, long durationMs,
                                    final View view, Interpolator interpolator, final Animation.AnimationListener listener) {
        if (view == null) return;
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(durationMs);
        if (interpolator != null) animation.setInterpolator(interpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                if (listener != null) listener.onAnimationStart(anim);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                view.clearAnimation();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    AppUtils.setViewFrameWithMargins(mlp.leftMargin + toX, mlp.topMargin + toY, mlp.width, mlp.height, view);
                }
                if (listener != null) listener.onAnimationEnd(anim);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
                if (listener != null) listener.onAnimationRepeat(anim);
            }
        });
        view.startAnimation(animation);
    }
}
