/*
 * Button with an image stacked above a text label; setSelectState switches both between their
 * normal and selected images and text colors. The view detects clicks itself: a press dims the
 * view, and a drag of more than 18 px cancels the click. A release fires the listener only if
 * clickTimeout milliseconds have passed since the last fired click. Layout comes from explicit
 * pixel layout params, and layoutViews splits the space between image and label by imgRatio.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.ynfly.R;

import unnamed.AppUtils;

public class lxVTextBtn extends FrameLayout {

    public Context context = null;
    public View mainView = null;
    public ImageView imageView = null;
    public TextView textView = null;

    /**
     * Current selection; configure reapplies it, so images set later still match it.
     */
    public boolean selected = false;
    public int normalImage = 0;
    public int selectedImage = 0;
    public int normalTextColor = 0;
    public int selectedTextColor = 0;

    public TextButtonListener listener = null;

    //////////////////////////////////
    ///// 内部数据

    public float topPadding = 0.0f;
    public float bottomPadding = 0.0f;
    /**
     * Share of the content square given to the image; the rest goes to the label.
     */
    public float imgRatio = 0.6f;
    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;

    /**
     * Time in ms of the last click passed to the listener, used to drop clicks that follow too
     * soon.
     */
    public long lastClickTime = 0;
    public long clickTimeout = 10;

    public boolean enabled = true;

    public interface TextButtonListener{
        void onBtnClick(lxVTextBtn btn);
    }

    public lxVTextBtn(Context context) {
        super(context);
        initViews(context);
    }

    public lxVTextBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxVTextBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // 创建lxVTextBtn对象
    public static lxVTextBtn create(Context context, ViewGroup vg,
                                      int normalImage, int selectedImage,
                                      String text,
                                      int normalText, int selectedText,
                                      TextButtonListener listener){
        lxVTextBtn btn = new lxVTextBtn(context);
        btn.configure(normalImage, selectedImage, text, normalText, selectedText);
        btn.listener = listener;
        if (vg != null) vg.addView(btn);
        return btn;
    }

    ////////// 内部数据

    public final PointF downPoint = new PointF();
    public int moveState= 0;   // 0- 表示准备开始 1 -移动过 无效点击
    public boolean clickPending = false;


    ////////////////////////////////////////
    ////// Other Method
    ///////////////////////////////////////

    // 该Initialization方法负责创建内部视图
    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.lx_v_text_btn, this, true);
        this.mainView = rootView.findViewById(R.id.lxVTextBtn_mainView);
        this.imageView = rootView.findViewById(R.id.lxVTextBtn_img);
        this.textView = rootView.findViewById(R.id.lxVTextBtn_text);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.textView.setSingleLine(false);
    }

    public void setSelectState(boolean selected){
        this.selected = selected;
        imageView.setImageResource(this.selected ? selectedImage : normalImage);
        textView.setTextColor(this.selected ? selectedTextColor : normalTextColor);
    }

    public void configure(int normalImage, int selectedImage,
                          String text,
                          int normalText, int selectedText){
        // Returns without any change if the inflated children were not found.
        if (imageView == null || textView == null) return;
        this.normalImage = normalImage;
        this.selectedImage = selectedImage;
        this.normalTextColor = normalText;
        this.selectedTextColor = selectedText;
        textView.setText(text);
        // Reapplies the current state so the new images and colors show at once.
        setSelectState(this.selected);
    }

    public final boolean isMoved(PointF fp, float x, float y) {
        float dx = Math.abs(fp.x - x);
        float dy = Math.abs(fp.y - y);
        // 两点在X轴和Y轴距离的平方和 的 开平方
        double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        // Example: dx 12 and dy 14 give a distance of about 18.4, which counts as moved.
        return distance > 18;
    }

    public final void layoutViews(float vw, float vh){
        if ( vw<=0 || vh<=0) return;
        // Content fills a square of the smaller dimension minus the paddings, centred vertically;
        // both image and label span the full width. A 200 by 160 view with no padding gives a 160
        // side, a 96 px image, a 64 px label and a text size of about 43 px.
        float side = Math.min(vw, vh) - (topPadding + bottomPadding);
        float imageHeight = side * imgRatio;
        float textHeight = side - imageHeight;

        float ofy = (vh - side) / 2;
        AppUtils.setViewFrameWithMargins(0, ofy,
                vw, imageHeight, imageView);
        AppUtils.setViewFrameWithMargins(0, ofy + imageHeight,
                vw, textHeight, textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight / 1.5f );
    }


    ////////////////////////////////////////
    ////// OverWrite Method
    ///////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rt = super.onTouchEvent(event);
        // A disabled button leaves the event to the base class and fires nothing.
        if (!enabled) {
            return rt;
        }
        int evAction = event.getAction();

        float x = event.getX();
        float y = event.getY();
        switch (evAction) {
            case MotionEvent.ACTION_UP:
                // Only a press that never moved past the threshold counts. moveState is reset on
                // the next press, not here.
                if (moveState == 0) {
                    long cTime = System.currentTimeMillis();
                    // With the default 10 ms, a second release within 10 ms of the last fired
                    // click is ignored.
                    if (cTime - lastClickTime >= clickTimeout) {
                        lastClickTime = cTime;
                        if (listener != null) listener.onBtnClick(this);
                    }
                }
                setAlpha(1.0f);
                break;
            // Cancel only restores the alpha, so no click fires.
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_DOWN:
                downPoint.set(x, y);
                moveState = 0;
                // Pressed look, undone on release or cancel.
                setAlpha(0.3f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveState == 0 && isMoved(downPoint, x, y)) {
                    moveState = 1;
                }
                break;
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        if (layoutParams.width<0 || layoutParams.height<0) return;
        viewWidth = layoutParams.width;
        viewHeight = layoutParams.height;
        layoutViews(viewWidth, viewHeight);
    }



    //////////////////////////////////////////////
    ///// 自定义设置方法
    //////////////////////////////////////////////
    public void setIsEnable(boolean enable){
        this.enabled = enable;
        // Uses the same 0.3 alpha as the pressed look.
        setAlpha(this.enabled ? 1.0f : 0.3f);
        setClickable(this.enabled);
    }
    public void setClickTimeOut(long time){
        // 点击事件间隔的时间 毫秒为单位
        this.clickTimeout = time;
    }
    public void setText(String text){
        if (textView != null){
            textView.setText(text);
        }
    }
    public void setImgRatio(float ir){
        this.imgRatio = ir;
        // Re-lays out with the last stored size; does nothing before layout params arrive.
        layoutViews(viewWidth, viewHeight);
    }
}
