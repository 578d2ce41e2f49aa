/*
 * Title bar with a button at each side and a centred title, inflated from a layout resource into
 * this frame. Button clicks are forwarded to an optional listener along with the side that was
 * tapped. setLayoutParams derives a button size and an optional status-bar inset, then layoutViews
 * places every child; setRlBtnType re-runs the same layout. insetEnabled must be set before layout
 * params are given, because it is read only there.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.ynfly.R;

import unnamed.AppUtils;

public class lxTopView extends FrameLayout implements View.OnClickListener {

    public Context context = null;
    public View rootView = null;
    public View contentView = null;
    public Button leftButton = null;
    public TextView titleText = null;
    public Button rightButton = null;


    /**
     * Receives Left or Right; this class never sends Nil.
     */
    public lxTopView.TopBarListener listener = null;

    //////////////////////////////////
    ///// 内部数据

    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;
    /**
     * Status bar height when insetEnabled is true, otherwise 0; every child is shifted down by it.
     */
    public float topInset = 0.0f;
    /**
     * Side of a square button: the smaller view dimension minus topInset.
     */
    public float buttonSize = 0.0f;


    public enum ButtonSide {
        Nil, Left, Right,
        ;
        /**
         * Returns a new array on each call.
         */
        public static lxTopView.ButtonSide[] all() {
            return new lxTopView.ButtonSide[]{
                    Nil, Left, Right,
            };
        }
    }

    public interface TopBarListener{
        void onTopViewClick(lxTopView tv, lxTopView.ButtonSide side);
    }

    public lxTopView(Context context) {
        super(context);
        initViews(context);
    }

    public lxTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public boolean insetEnabled = false;

    public final void initViews(Context context) {

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // its newly inflated children.
        this.rootView = inflater.inflate(R.layout.lx_top_view,this, true);
        this.contentView = this.rootView.findViewById(R.id.lxTopViewStv);
        this. leftButton = this.rootView.findViewById(R.id.lxTopViewLeft);
        this. titleText = this.rootView.findViewById(R.id.lxTopViewTitle);
        this. rightButton = this.rootView.findViewById(R.id.lxTopViewRight);
        this. leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        // The content view starts hidden; layoutViews still sizes it as a 1 px line across the
        // top.
        this.contentView.setVisibility(GONE);
    }

    /**
     * Type 0 gives square buttons with centred text. Any other value doubles the button width and
     * aligns the text toward the outer edge.
     */
    public int btnType = 0;

    public Button getLeftButton(){
        return this.leftButton;
    }
    public Button getRightButton(){
        return this.rightButton;
    }
    public void setTitle(String str){
        if (this.titleText != null){
            this.titleText.setText(str);
        }
    }
    public int getRlBtnType(){
        return this.btnType;
    }

    public final void layoutViews(float w, float h){
        // Skips layout until a positive size is known, for example when setRlBtnType runs before
        // setLayoutParams.
        if (w<=0 || h<=0) return;
        float btnWidth = btnType == 0 ? buttonSize :  buttonSize * 2;
        AppUtils.setViewFrameWithMargins(0, topInset, w, 1,
                contentView);
        // The title fills the width between the two buttons. With w 1080 and buttonSize 90, type 0
        // gives a title 900 px wide at x 90, and any other type gives 720 px at x 180.
        AppUtils.setViewFrameWithMargins(btnWidth, topInset, w - 2 * btnWidth, buttonSize,
                titleText);
        AppUtils.setViewFrameWithMargins(0, topInset, btnWidth, buttonSize,
                leftButton);
        AppUtils.setViewFrameWithMargins(w - btnWidth, topInset, btnWidth, buttonSize,
                rightButton);
        // Text sizes are in pixels: buttonSize 90 gives a 36 px title and button labels of about
        // 32 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.5f);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.8f);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.8f);
        // Wide buttons get inner padding of 20% of buttonSize on their outer side, which is 18 px
        // for buttonSize 90.
        int btnOffX = btnType == 0 ? 0 : (int)(buttonSize * 0.2f);
        leftButton.setPadding( btnOffX, 0, 0, 0);
        rightButton.setPadding(0, 0, btnOffX, 0);
        leftButton.setGravity(btnType == 0 ? Gravity.CENTER : Gravity.START | Gravity.CENTER);
        rightButton.setGravity(btnType != 0 ? Gravity.END | Gravity.CENTER : Gravity.CENTER);
    }


    ////////////////////////////////////////
    ////// OverWrite Method
    ///////////////////////////////////////
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lxTopViewLeft:
                if (lxTopView.this.listener != null)
                    lxTopView.this.listener.onTopViewClick(lxTopView.this, ButtonSide.Left);
                break;
            case R.id.lxTopViewRight:
                if (lxTopView.this.listener != null)
                    lxTopView.this.listener.onTopViewClick(lxTopView.this, ButtonSide.Right);
                break;
            default:
                break;
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        if (layoutParams.width<0 || layoutParams.height<0) return;
        this.viewWidth = layoutParams.width;
        this.viewHeight = layoutParams.height;
        this.topInset = this.insetEnabled ? AppUtils.getStatusBarHeight(context) : 0;
        // Example: width 1080, height 150 and a 60 px inset give buttonSize 90.
        this.buttonSize = Math.min(viewWidth, viewHeight) - topInset;
        layoutViews(viewWidth, viewHeight);
    }

    //////////////////////////////////////////////
    ///// 自定义设置方法
    //////////////////////////////////////////////
    public void setRlBtnType(int type){
        this.btnType = type;
        layoutViews(viewWidth, viewHeight);
    }
}
