/*
 * Plays one video file full-screen in landscape. onCreate reads the path and title from the
 * launching Intent, creates the player and, after a delay, opens the file with hardware decoding;
 * if the player reports an error, it retries once with software decoding. Frames arrive through
 * the stream callback and go into the GL view. A background ControlTimer thread posts messages to
 * uiHandler on the main thread to refresh the time label and slider, and to hide both bars after 4
 * s without interaction. onResume attaches the slider, gesture and player callbacks and starts the
 * timer; onPause detaches them, pauses playback and stops the timer; onDestroy releases the
 * player.
 */
package com.torsavik;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxSlider;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ViewFactory;

// 视频播放界面
public class ActPlayer extends ActBasic
        implements
        lxAVPlayer.AVPlayerInterface,
        lxEglView.GestureCbk,
        View.OnClickListener, lxSlider.SliderListener {

    // 全局变量
    public int                         offsetX         =0;
    public int                         offsetY         =0;
    public lxAVPlayer                  avPlayer        =null;
    public static SimpleDateFormat dateFormat      =new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat      =new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public ControlTimer                controlTimer    =null;
    /**
     * Static, so the value outlives one instance of the screen; onResume continues playback only
     * when it is true, so a user pause survives going to the background.
     */
    public static boolean              playing         =true;


    // UI
    public ViewGroup rootLayout=null;
    public lxEglView glView    =null;
    public ProgressBar loadingBar=null;
    public FrameLayout  topBar   =null;
    public lxImg         backButton  =null;
    public TextView timeView    =null;
    public TextView      titleView   =null;
    public lxImg         cameraButton=null;
    public FrameLayout  bottomBar  =null;
    public lxImg         playButton  =null;
    public lxSlider       seekBar     =null;


    // 播放的文件路径
    public String playPath     =null;
    /**
     * Incremented by every startPlayback call; the Error callback retries only while it is below
     * 2, giving one hardware attempt plus at most one software retry.
     */
    public int openAttempts=0;

    // 设置各视图布局
    @Override
    public void layoutViews(float w, float h) {
        Log.d("ActPlayer", "onSetLayout : " + w + " " + h);

        // Every size derives from the height: at h=1080 a button is 118.8 px square and the small
        // padding is 27 px.
        final float paddingSmall = h * 0.025f;
        final float buttonSize   = h * 0.11f;

        AppUtils.setViewFrameWithMargins(0, 0, w, h, glView);
        AppUtils.setViewFrameWithMargins((w - buttonSize) / 2, (h - buttonSize) / 2, buttonSize, buttonSize, loadingBar);

        AppUtils.setViewFrameWithMargins(0, 0, w, buttonSize, topBar);
        AppUtils.setViewFrameWithMargins(0, 0, buttonSize, buttonSize, backButton);
        // The title fills the gap between the back and camera buttons, w - 2*buttonSize wide.
        AppUtils.setViewFrameWithMargins(buttonSize, 0, w - buttonSize * 2, buttonSize, titleView);
        AppUtils.setViewFrameWithMargins(w - buttonSize, 0, buttonSize, buttonSize, cameraButton);

        AppUtils.setViewFrameWithMargins(0, h - buttonSize, w, buttonSize, bottomBar);
        AppUtils.setViewFrameWithMargins(paddingSmall / 2, 0, buttonSize, buttonSize, playButton);
        // The slider starts after half-padding, button and half-padding and leaves one padding on
        // the right; at 1920x1080 it starts at x=145.8 and is 1747.2 px wide.
        AppUtils.setViewFrameWithMargins(paddingSmall + buttonSize, 0, w - paddingSmall - buttonSize - paddingSmall, buttonSize, seekBar);
        // The time label covers the lower half of the bottom bar across its full width, under the
        // slider area.
        AppUtils.setViewFrameWithMargins(0, buttonSize / 2, w, buttonSize / 2, timeView);

        // Title text is 40% of the button height and time text a quarter of it, 47.52 px and 29.7
        // px at h=1080.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.4f);
        this.timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2 * 0.5f);
    }


    // ------------------------------- 播放器交互 ---------------------------------

    // 切换播放状态
    public final void setPlaying(boolean toPlay) {
        playing = toPlay;
        playButton.setSel(toPlay);
        if (playing) {
            // onPause clears Interface, so it is set again before continuing or state and frame
            // callbacks would not reach this screen.
            avPlayer.Interface = this;
            avPlayer.ContinuePlay();
        } else {
            avPlayer.PausePlay();
        }
        if (controlTimer != null) {
            // Any play/pause change restarts the 4 s auto-hide countdown.
            controlTimer.lastTouchTime = System.currentTimeMillis();
        }
    }

    // 更新进度条
    public final void updateProgress(int progressMs, int durationMs) {
        // Integer division truncates to whole seconds, and minutes are not folded into hours:
        // 75500 ms of 3725000 ms shows "01:15/62:05".
        int cs = progressMs / 1000;
        int curSec = cs % 60;
        int curMin = cs / 60;

        cs = durationMs / 1000;
        int durSec = cs % 60;
        int durMin = cs / 60;

        String txt = String.format(Locale.ENGLISH,"%02d:%02d/%02d:%02d", curMin, curSec, durMin, durSec);
        this.timeView.setText(txt);

        // The range is replaced before the value is set, so the value is checked against the
        // current duration.
        this.seekBar.enabled = true;
        this.seekBar.setRange(0, durationMs);
        this.seekBar.setValue(progressMs);
    }

    // 停止播放
    public final void stopPlayback() {
        // StopPlay is skipped when the player already reports Stop.
        if (avPlayer != null && avPlayer.PlayState() != lxAVPlayer.Ste.Stop) {
            avPlayer.StopPlay();
        }
    }

    // 控制栏显隐
    public final void setControlsVisible(int v) {
        topBar   .setVisibility(v);
        bottomBar.setVisibility(v);
        if (controlTimer != null) {
            // Showing the bars starts the countdown from now; -1 tells the timer that no countdown
            // is running.
            controlTimer.lastTouchTime = (v == View.VISIBLE) ? System.currentTimeMillis() : -1;
        }
    }


    // ------------------------------- 播放控制 ---------------------------------

    public final void startPlayback(boolean hardware) {
        openAttempts++;
        // A negative result means the open failed at once and shows a toast; failures reported
        // later arrive as the Error state and drive the retry there.
        int res = avPlayer.StartPlay(hardware, -1, this.playPath);
        Log.d("ActPlayer", "\u64ad\u653e\u8def\u5f84: " + this.playPath);
        Log.d("ActPlayer", "\u64ad\u653e" + ((hardware) ? ("\u786c\u89e3") : ("\u8f6f\u89e3")) + ": " + res + "  " + ((res >= 0) ? ("\u6253\u5f00\u6210\u529f") : ("\u6253\u5f00\u5931\u8d25")));
        if (res < 0) AppUtils.showToast(this, getString(R.string.ShowMsg_OpenFail));
    }

    public final void startTicker() {
        // Only one timer thread exists at a time, so repeated onResume calls do not start extra
        // threads.
        if (controlTimer == null) {
            controlTimer = new ControlTimer();
            controlTimer.start();
        }
    }

    public final void stopTicker() {
        if (controlTimer != null) {
            // The flag ends the loop, and interrupt wakes the sleeping thread so it leaves through
            // the InterruptedException break; clearing the reference lets the next startTicker
            // create a fresh thread.
            controlTimer.stopped = true;
            controlTimer.interrupt();
            controlTimer = null;
        }
    }

    // 计时器
    public class ControlTimer extends Thread {

        /**
         * A positive value is the start of the running auto-hide countdown; -1 means no countdown.
         * The initial value is the creation time, so the bars hide 4 s after the timer starts.
         */
        public long lastTouchTime= System.currentTimeMillis();
        public boolean stopped = false;
        /**
         * Zero makes the first wake-up send a progress tick immediately.
         */
        public long lastTickTime = 0;

        @Override
        public void run() {
            while (stopped == false) {

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }

                long ct = System.currentTimeMillis();
                // The gap must exceed 200 ms, and checks happen every 50 ms, so ticks go out about
                // every 250 ms.
                if (ct - lastTickTime > 200) {
                    lastTickTime = ct;
                    uiHandler.sendEmptyMessage(3);
                }

                if (lastTouchTime > 0) {
                    // If the clock moved backwards, the countdown restarts from now instead of
                    // waiting for the clock to catch up.
                    if (ct < lastTouchTime) lastTouchTime = ct;
                    if (ct - lastTouchTime > 4000) {
                        // The countdown is disarmed before posting, so the hide message is sent
                        // once per arming; the hide itself runs on the main thread through
                        // uiHandler.
                        lastTouchTime = -1;
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }


    // --------------------------- UI回调 -------------------------------

    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 超时隐藏顶底栏
                    setControlsVisible(View.GONE);
                    break;

                case 3: // 定时更新进度
                    // The time label and slider refresh only while the player reports Start, so
                    // while paused, including during slider action 1, ticks do not overwrite the
                    // slider.
                    if (avPlayer.PlayState() == lxAVPlayer.Ste.Start) {
                        int t =(int)avPlayer.GetCurTimeMs();
                        int dur=(int)avPlayer.GetDurTimeMs();
                        updateProgress(t, dur);
                    }
                    break;
            }
        }
    };


    // ------------------------------- 进度条回调 ---------------------------------

    @Override
    public void onSliderAction(lxSlider slider, int action) {
        switch (action) {
            case 0:
                // At or past the end, the seek target is pulled back 1000 ms when the range
                // allows: with max 60000 and value 60000 the seek goes to 59000.
                if (this.seekBar.getValue() >= this.seekBar.getMaxValue()) {
                    this.seekBar.setValue(this.seekBar.getMaxValue() > 1000.0f ? (this.seekBar.getMaxValue() - 1000.0f) : (this.seekBar.getMaxValue()));
                }
                // Action 0 seeks to the slider position, resumes playback and restarts the
                // auto-hide countdown.
                avPlayer.SeekTimeMs((long) this.seekBar.getValue());
                setPlaying(true);
                controlTimer.lastTouchTime = System.currentTimeMillis();
                break;
            case 1:
                // Action 1 pauses and disarms auto-hide so the bars stay visible.
                setPlaying(false);
                controlTimer.lastTouchTime = -1;
                break;
            case 2:
                // Action 2 only shows the slider position in the time label, without seeking.
                updateProgress((int) this.seekBar.getValue(), (int) this.seekBar.getMaxValue());
                break;
        }
    }


    // ------------------------------- avplayer回调 ---------------------------------

    // 播放器状态变化
    @Override
    public void lgAVPlayerSateCallback(lxAVPlayer c, lxAVPlayer.Ste state) {
        if (c == null) return;
        Log.d("ActPlayer","lgAVPlayerSateCallbac: " + state);
        switch (state) {
            case Start: // 开始播放
                loadingBar.setVisibility(View.GONE);
                break;

            case Error: // 错误
                // The first call made openAttempts 1, so the first error retries with software
                // decoding and a second error only shows a toast.
                if (openAttempts < 2) {
                    startPlayback(false);
                } else {
                    AppUtils.showToast(this, getString(R.string.ShowMsg_OpenFail));
                }
                break;

            case Stop:  // 停止
                // A Stop state closes the screen.
                avPlayer.StopPlay();
                finish();
                break;
        }
    }

    // 视频帧数据回调
    @Override
    public void lgAVPlayerStreamCallback(lxAVPlayer c, long timestamp, byte[] data, int frame_type, int w, int h) {
        // 1. 如果GLView还没有建立好，需要跳过视频帧处理
        if(glView == null){
            return;
        }
        // 无数据或宽高无效时不显示
        if (data == null || w < 1 || h < 1) {
            return;
        }

        // The loading bar is also hidden on the first frame, independent of the Start state.
        if(loadingBar.getVisibility()==View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
        // 0: 压缩图片数据, 1/2: 原始帧数据
        if (frame_type == 0) {
            // Compressed frames are decoded to a Bitmap; raw frames go to the view with their
            // size, and type 2 passes an extra 2 to set. Any other frame type sets nothing, but a
            // render is still requested.
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            glView.set(bmp);
        } else if (frame_type == 1) {
            glView.set(data,w,h);
        } else if (frame_type ==2) {
            glView.set(data, w, h, 2);
        }
        glView.requestRender(); // 刷新
    }

    @Override
    public void lgAVPlayerTailDataCbk(lxAVPlayer c, byte[] data) {
        ;
    }


    //-------------- android回调 ----------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // titleView, timeView and seekBar are used right below, so they must already exist once
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // 横屏，跟随重力感应旋转

        //设置播放路径
        Intent i = getIntent();
        playPath = i.getStringExtra("PlayPathKey");
        String name = i.getStringExtra("PlayTitleKey"); // 名称

        this.avPlayer = new lxAVPlayer(this);

        this.titleView     .setText(name);
        this.timeView      .setText("00:00/00:00");
        this.seekBar       .setValue(0);

        // Sets the shared flag and button state before the file is opened; the delayed start below
        // opens it.
        setPlaying(true);

        // Opening waits 500 ms on the main thread; by then onResume has normally attached the
        // callback and started the ticker. ActBasic.onDestroy cancels it if the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 开始播放
                startPlayback(true);
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        // A progress tick the ticker sent before onPause stopped it must not reach the released player.
        uiHandler.removeCallbacksAndMessages(null);

        if (this.avPlayer != null) {
            // Interface is cleared before stopping, so the Stop branch of the state callback,
            // which calls StopPlay and finish itself, is not reached through this reference.
            this.avPlayer.Interface = null;
            this.avPlayer.StopPlay();
            this.avPlayer.lgAvRelease();
            this.avPlayer = null;
        }

        AppUtils.cancelToast();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The timer stops first, so no progress or hide messages are posted while the screen is in
        // the background.
        stopTicker();

        // The slider, gesture and player callbacks are detached, but playing is left unchanged, so
        // onResume restores the user's choice.
        this.seekBar.listener  = null;
        this.glView.mGestureCbk = null;
        if (avPlayer != null) {
            this.avPlayer.PausePlay();
            this.avPlayer.Interface = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.seekBar.listener   = this;
        this.glView.mGestureCbk = this;
        // Playback continues only if it was playing before the pause.
        if (avPlayer != null && playing) {
            avPlayer.Interface = this;
            avPlayer.ContinuePlay();
        }



        Log.d("ActPlayer","onResume:" + playing + "  state:" + avPlayer.PlayState());

        // The new timer's countdown starts at creation, so the bars hide 4 s after resuming.
        startTicker();
    }



    //-------------- lxEglView 交互 ----------------

    // 图片缩放变更回调
    @Override
    public void lxEglViewScaleChangeCbk(lxEglView view, int state) {
        ;
    }

    // 触摸回调
    @Override
    public void lxEglViewTouchEvenCbk(lxEglView view, int type) {
        // Only events from this screen's GL view are handled. Checking topBar alone is enough,
        // because setControlsVisible always sets both bars together.
        if (glView == view) {
            if (type == 1) { // 切换控制栏显隐
                setControlsVisible(topBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            } else if (type == 2) { // 切换播放/暂停
                setPlaying(!playing);
            }
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The player is stopped before finish, so onDestroy finds it already stopped.
            stopPlayback();
            finish();
        } else if (v == playButton) {
            setPlaying(!playing);
        }
    }

    // 初始化
    @Override
    public void initViews() {
        rootLayout = getPageView(0);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(0xFF292933);


        this.glView = lxEglView.init(this, rootLayout, this);
        // Zoom on the video is limited to between 1.0x and 5.9x, and the frame fits inside the
        // view with its aspect ratio kept.
        this.glView.setLimtScale(1.0f, 5.9f);
        this.glView.setContentMode(lxEglView.ContentMode.AspectFit);

        this.loadingBar = ViewFactory.createProgressBar(this, rootLayout);

        this.topBar = ViewFactory.createFrameLayout(this, rootLayout, 0x88333333);
        this.backButton = lxImg.create(this, topBar, R.drawable.top_icon_return, R.drawable.top_icon_return_sel, this);
        this.titleView = ViewFactory.createTextView(this, topBar, null, 0xffffffff, 0, null);
        this.cameraButton = lxImg.create(this,topBar, R.drawable.camera_default,R.drawable.camera_default,this);

        this.bottomBar = ViewFactory.createFrameLayout(this, rootLayout, 0x88333333);
        this.playButton = lxImg.create(this, bottomBar, R.drawable.horizontal_stop, R.drawable.horizontal_play, this);
        // The initial range 0–1000 holds only until the first updateProgress replaces it with the
        // duration in ms.
        this.seekBar = lxSlider.create(this, bottomBar, 0, 1000, 0xFFFFB600, 0xFF5A5D5A, this);
        this.timeView = ViewFactory.createTextView(this, bottomBar, "00:00/00:00", 0xffffffff, 0, null);

        // 隐藏相机按钮
        this.cameraButton.setVisibility(View.GONE);
    }



}
