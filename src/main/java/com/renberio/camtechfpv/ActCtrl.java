/*
 * Shows a connected camera's live stream under an on-screen flight control panel and sends control
 * packets built from that panel. Stream frames reach onSdkStreamFrame, which draws each one in
 * glView. When the gesture button is on, it also asks for a small snapshot that comes back through
 * onSnapshotCbk and goes to detectGestures. Confirmed gestures there take a photo or toggle
 * recording. A background thread started in onCreate polls settings, updates the overlays and
 * calls sendManualControl about every 50 ms. That method mixes slider input with the palm or
 * person positions that onPalmTrackEvent stores in palmPos. SDK, sensor and view callbacks are
 * attached in onResume and detached in onPause, so the activity only reacts to the device while it
 * is in the foreground.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.lgProLib.lxDrawView;
import com.lgProLib.lxGesture;
import com.briviLio.lxConfig;
import com.briviLio.lxEglView;
import com.briviLio.lxPro;
import com.renberio.camtechfpv.lxCtrlView.lxBasicView;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxMvView;
import com.renberio.camtechfpv.lxCtrlView.lxRectView;
import com.renberio.camtechfpv.myview.lgCarSlider;
import com.renberio.camtechfpv.myview.lx2bSlider;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import unnamed.AnimHelper;
import unnamed.AppUtils;
import unnamed.BaseCamera;
import unnamed.CameraConstants;
import unnamed.CmdResult;
import unnamed.FileUtils;
import unnamed.FlyControlPacket;
import unnamed.LayoutHelper;
import unnamed.LogUtil;
import unnamed.MediaUtils;
import unnamed.PreferenceUtils;
import unnamed.UavProtocol;

/**
 * One object receives every callback from the camera SDK, the GL view, the tilt sensor, the
 * rectangle overlay, the menu and the control view. Fields such as followState, palmPos,
 * gestureReady and the gesture history are therefore written from SDK callbacks, from the
 * detection thread and from the control loop, with no lock except the one around palmHistory.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class ActCtrl extends ActBasic implements
        lxMvView.OnMenuCloseListener
        , lxEglView.SnapshotCbk
        , lxEglView.GestureCbk
        , lxRectView.RectViewListener
        , CmdResult.Callback
        , CameraConstants.DataCallback
        , CameraConstants.StreamCallback
        , CameraConstants.StateCallback
        , CameraConstants.TrackCallback
        , lx2bSlider.OnValueChangeListener
        , com.renberio.camtechfpv.lxCtrlView.CtrlViewListener
        , AccelerateSensor.TiltListener {
    // Obtained from CameraConstants.getInstance(); its callback fields point at this activity
    // between onResume and onPause.
    public CameraConstants camSdk = CameraConstants.getInstance();
    // Reused on every control tick: sendManualControl overwrites all the fields it reads before
    // building a new byte packet, so nothing carries over between ticks except values that are
    // assigned again.
    public FlyControlPacket commandPacket = new FlyControlPacket();
    public ViewGroup glContainer = null;
    public ViewGroup ctrlContainer = null;
    public lxEglView glView;
    public lxDrawView drawView = null;
    public lxRectView rectView;
    public lxGesture gestureDetector = null;
    public AccelerateSensor orientationHelper;

    public TextView fpsText = null;

    // Set true by the background loop when it starts and set false in onDestroy, which ends the
    // loop after its current tick.
    public boolean running = false;
    public Bitmap ctrlBgBitmap = null;
    // Most recent decoded stream frame. Its true width and height are read again after rotation so
    // frameSize can be set.
    public Bitmap lastFrame = null;

    public lxCtrlView ctrlView;
    public lxMvView mvView;
    // Both sliders run from 70 to 99, and sliderListener maps them to detector thresholds by
    // dividing by 100. They start hidden.
    public lgCarSlider thresholdSlider0 = null, thresholdSlider1 = null;

    // Runs detection on a new thread for each frame. idx is the snapshot count, kept in
    // lastSnapshotIdx; failed captures count too, as snapshotCount grows before the check. Only
    // one detection is in flight: gestureReady was cleared before the snapshot and is set again
    // by the delayed MSG_START_GESTURE_DETECT sent at the end, or at once if the snapshot fails.
    public final void detectGestures(GestureFrame gFrm, int w, int h, final int idx) {
        // A null frame or a non-positive size returns before any thread starts, and nothing is
        // written to the history.
        if (gFrm == null||w<=0||h<=0)return;
        if (gestureDetector!=null){
            lastSnapshotIdx=idx;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<lxGesture.lxBox> listGesture=null;
                    // Only ArrayGestureFrame pixels are passed to the detector. Any other frame
                    // type leaves the list null and is stored as 0, meaning no gesture. A format
                    // of 1 becomes the boolean flag given to Detect.
                    if (gFrm instanceof ArrayGestureFrame) {
                        listGesture = gestureDetector.Detect(gFrm.getPixels(), w, h, gFrm.getFormat() == 1);
                    }
                    // The index is advanced before it is written, and clearGestureHistory resets
                    // it to 0. So slots 1, 2 and 3 of the 4-slot window are filled, and the check
                    // below runs on every third detection. Slot 0 keeps the 0 left by the last
                    // clear.
                    gestureIdx = (gestureIdx + 1) % Math.min(gestureWindow, gestureHistory.length);
                    if (listGesture != null && listGesture.size() > 0) {
                        // Only the class of the first returned box is kept, even when the detector
                        // finds several hands.
                        gestureHistory[gestureIdx] = listGesture.get(0).classname;
                    } else
                        gestureHistory[gestureIdx] = 0;
                    // A shorter side under 720 lowers the number of matching frames needed from
                    // two to one. For w=640 and h=480, min is 480 and one match is enough; for
                    // 1280 by 720 it stays at two. Both counts are set so that isGestureConfirmed
                    // uses the same value in either hand-flow mode.
                    int ww=Math.min(w,h);
                    boolean lowRes=ww<720;
                    confirmCountHandFlow = lowRes?1:2;
                    confirmCountDefault = lowRes?1:2;
                    long dlyMs = 0;
                    if (gestureIdx >= Math.min(gestureWindow, gestureHistory.length) - 1) {
                        // The open palm toggles recording. Setting the button to on when the
                        // recording state is 0 starts a recording, and setting it to off otherwise
                        // stops it. The 2000 ms pause before the next detection stops the same
                        // gesture from toggling again at once.
                        if (isGestureConfirmed(2) ){ //手掌 切换录像
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread because it changes the control view
                                    // and may start or stop the encoder.
                                    ctrlView.setRecordBtnState(glView.getRecState()==0);
                                }
                            });
                            dlyMs=2000;
                        } else if (isGestureConfirmed(3)) { //大拇哥 拍照
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    takeSnapshot();
                                }
                            });
                            dlyMs=1000;
                        }
                        // The history is cleared after every evaluation, matched or not, so each
                        // decision uses only fresh frames.
                        clearGestureHistory();
                    }
                    // The delayed message is the only thing that sets gestureReady again after a
                    // successful detection, so there is at most one pending snapshot or detection
                    // at a time. With no gesture, the next one may start 300 ms later.
                    if (dlyMs>0){
                        msgHandler.sendEmptyMessageDelayed(MSG_START_GESTURE_DETECT, dlyMs);
                    }else {
                        msgHandler.sendEmptyMessageDelayed(MSG_START_GESTURE_DETECT, 300);
                    }
                }
            }).start();
        }
    }

    // Holds a pixel array and a format code. onSnapshotCbk always builds frames with format 1.
    public abstract static class GestureFrame {
        public byte[] encodedData = null;
        public int[] pixels;
        public int format;

        public GestureFrame(int[] pixels, int frm) {
            this.pixels = pixels;
            this.format = frm;
        }

        public int[] getPixels() {
            return pixels;
        }

        public int getFormat() {
            return format;
        }

    }

    public static class ArrayGestureFrame extends GestureFrame {

        public ArrayGestureFrame(int[] pixels, int format) {
            super(pixels, format);
        }
    }

    public final boolean bSplitTest = false;
    // Message code that reopens the gesture gate. Only msgHandler reads it.
    public final int MSG_START_GESTURE_DETECT = 200;
    // Bound to the main looper, so gestureReady is always set again on the UI thread, whichever
    // thread sends the message.
    public Handler msgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_START_GESTURE_DETECT) {
                gestureReady = true;
            }
        }
    };
    // Bound to the looper of the thread that constructs the activity.
    public final Handler uiHandler = new Handler();

    public final void updateOrientation() {
        // Tilt control keeps the current side: display rotation 270 gives reverse landscape,
        // anything else gives landscape. Portrait is used only when the HV button is on and
        // isSupFBCamera is false.
        if (orientationHelper.isListening()) {
            WindowManager wmager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display rlay = wmager.getDefaultDisplay();
            final int rotation = rlay.getRotation();
            setRequestedOrientation(rotation == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (ctrlView.getHvCamBtnState() && !camSdk.isSupFBCamera()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
    }

    @Override
    public void initViews() {
        // Page 0 holds the video layers and page 1 holds the controls. If either is missing,
        // nothing is built and every later use of these views would find null.
        glContainer = getPageView(0);
        ctrlContainer = getPageView(1);
        if (glContainer != null && ctrlContainer != null) {
            glContainer.setVisibility(View.VISIBLE);
            glContainer.setBackgroundColor(Color.BLACK);
            ctrlContainer.setVisibility(View.VISIBLE);
            // The bundled background image stands in for video until a frame arrives. frameSize is
            // set from it, so output sizes have a value before the first frame.
            ctrlBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ctrlbgimg);
            frameSize.set(ctrlBgBitmap.getWidth(), ctrlBgBitmap.getHeight());
            glView = lxEglView.init(this, glContainer, this);
            glView.bAutoRander = true;
            glView.setLimtScale(1.f, 5.9f);
            glView.setRanderFps(25);
            // Shows the placeholder bitmap at once. onResume shows it again whenever the device is
            // not connected.
            glView.set(ctrlBgBitmap);
            glView.setRotate(0f);

            drawView = lxDrawView.init(this, glContainer);
            drawView.setVisibility(View.GONE);
            rectView = lxRectView.create(this, glContainer);
            rectView.setVisibility(View.GONE);
            // Views are added in this order, so each one draws above the ones added before it:
            // controls, then the slide-in menu, then the busy label, the fps label and the
            // sliders.
            ctrlView = new lxCtrlView(this);
            ctrlView.setCallback(this);
            ctrlView.setCollimatorVsib(true);
            ctrlContainer.addView(ctrlView);

            mvView = new lxMvView(this);
            mvView.listener = this;
            mvView.setGlView(glView);
            ctrlContainer.addView(mvView);
            // The busy label has no click listener, so it is a plain, non-clickable label. It is
            // shown when the device reports it is busy.
            busyTextView=createClickableText(this, ctrlContainer, this.getString(R.string.DevBeBusyNew), 0xFFFFFF66, 0, null);
            busyTextView.setVisibility(View.GONE);

            fpsText = addTextLabel(this, ctrlContainer, "", Color.RED, 1);
            // The stored value is cast to Boolean. The default of false keeps the fps label hidden
            // unless the preference was saved as true.
            boolean showFps = (Boolean) PreferenceUtils.get(this, "bShowFpsText", Boolean.FALSE);
            fpsText.setVisibility(showFps ? View.VISIBLE : View.GONE);

            thresholdSlider0 = lgCarSlider.create(this, ctrlContainer, 70, 99, sliderListener);
            thresholdSlider0.setTextVsb(true);
            thresholdSlider0.setVisibility(View.GONE);
            thresholdSlider1 = lgCarSlider.create(this, ctrlContainer, 70, 99, sliderListener);
            thresholdSlider1.setTextVsb(true);
            thresholdSlider1.setVisibility(View.GONE);
        }
    }

    @Override
    public void layoutViews(float ww, float hh) {
        // The bottom bar height is 10 percent of the height, capped at 120 px. For hh=1080 it is
        // 108; for hh=1440 it is 120. Sliders, the busy label and its text size are all scaled
        // from it.
        final float btmH = Math.min(0.1f * hh, 120);
        final float textSize = 0.1f * Math.min(ww, hh);
        AppUtils.setViewFrameWithMargins(0, 0, ww, hh,glContainer);
        AppUtils.setViewFrameWithMargins(0, 0, ww, hh,ctrlContainer);
        AppUtils.setViewFrameWithMargins(0, 0, ww, hh,glView);
        AppUtils.setViewFrameWithMargins(0, 0, ww, hh,rectView);
        AppUtils.setViewFrameWithMargins(0, 0, ww, hh,drawView);
        AppUtils.setViewFrameWithMargins(0, 0, ww, hh,ctrlView);
        // The menu is placed one full width to the right, off screen. onMvButtonClick slides it in
        // and onMenuClosed slides it back out.
        AppUtils.setViewFrameWithMargins(ww, 0, ww, hh,mvView);

        // Each slider is 6 bars wide with its right edge 1.5 bars from the screen edge. The second
        // slider sits 1.5 bars below the first.
        AppUtils.setViewFrameWithMargins(ww - 6 * btmH - btmH * 1.5f, btmH * 2f, 6 * btmH, btmH,thresholdSlider0);
        AppUtils.setViewFrameWithMargins(ww - 6 * btmH - btmH * 1.5f, btmH * 3.5f, 6 * btmH, btmH,thresholdSlider1);

        // The busy label is centred, with a width equal to its measured text width plus one bar
        // height. Its text is 30 percent of the bar height.
        LayoutHelper.setFrame((ww-(AppUtils.measureTextWidth(busyTextView)+btmH))/2f,(hh-btmH)/2f, AppUtils.measureTextWidth(busyTextView) + btmH, btmH,busyTextView);
        busyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,btmH*0.3f);
        AppUtils.setRoundBackground(0x80000000, 0, 0,textSize / 2f,busyTextView);

        // The fps label spans the full width 12 percent of the short side from the top. It is
        // right-aligned with an 11 percent right padding, which moves the text in from the edge.
        LayoutHelper.setFrame(0, 0.12f * Math.min(ww, hh), ww, Math.min(ww, hh) * 0.1,fpsText);
        fpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.7f);
        fpsText.setPadding(0, 0,(int)(ww*0.11), 0);

    }

    public final void refreshHvCamBtn() {
        // The camera-direction button is shown only for the UAV SDK when the device accepts
        // commands.
        boolean btnVsbl = camSdk.isUavSdk() && camSdk.isSupCmd();
        ctrlView.setHvCamBtnVisb(btnVsbl);
    }

    @Override
    public void onGyoToggled(lxBasicView basicView, boolean swtcVa) {
        applyTiltControl(swtcVa);
    }

    public final void refreshSceneCamBtn() {
        boolean camVsb=camSdk.isUavSdk() && camSdk.isSupScene();
        ctrlView.setSceneCamVsb(camVsb);
    }

    @Override
    public void onCmdResult(CmdResult cmdReslt) {
    }

    @Override
    public void onUavSerialData(BaseCamera sdk, byte[] data) {
        // The first byte picks the channel: 0 for button events from the remote, 1 for replies to
        // scene and camera commands. Empty input is ignored.
        if (data == null || data.length < 1) return;
        if ((data[0] & 0xFF) == 0) {
            AppUtils.logBytes("onUavSrlDataCbk", true, data, data.length);
            // Two-byte frames are direct commands: 0x71 takes a photo and 0x72 flips the record
            // button.
            if (data.length == 2 && (data[1] & 0xFF) == 0x71) {
                takeSnapshot();
            } else if (data.length == 2 && (data[1] & 0xFF) == 0x72) {
                boolean bRec = !ctrlView.getRecordBtnState();
                ctrlView.setRecordBtnState(bRec);
            } else if (data.length > 5 && (data[1] & 0xFF) == 0x66 && data.length > data[2]) {
                switch (data[5] & 0xFF) {
                    case 2:
                        if (!photoTriggered) {
                            photoTriggered = true;
                            takeSnapshot();
                        }
                        break;
                    case 4:
                        if (!recordTriggered) {
                            recordTriggered = true;
                            boolean bRec = !ctrlView.getRecordBtnState();
                            ctrlView.setRecordBtnState(bRec);
                        }
                        break;
                    default:
                        photoTriggered = recordTriggered = false;
                        break;
                }
            }
        } else if ((data[0] & 0xFF) == 1) {
            // 0x65 means the device's feature info has arrived. Visibility is read from it and
            // stored in preferences.
            if (0x65 == (data[1] & 0xff)) {
                loadHandFlowVisibility(true);
            } else if (0x67 == (data[1] & 0xff)) {
                // The reply text after the two header bytes is decoded with the platform charset.
                // Only the exact text "<e=0>" counts as success.
                String string = new String(data, 2, data.length - 2);
                boolean bOk = "<e=0>".equals(string);
                // A pending camera switch (state 1) is confirmed once the reply arrives and moves
                // to state 2.
                if (sceneSetState == 1) {
                    sceneSetState = 2;
                    camSdk.confirmCameraSwitch();
                }

                refreshHvCamBtn();
                syncHvCamState();
                LogUtil.debug("ActCtrl","mSceneSetsUid:%d, mSceneSetmUid:%d",sceneQueryFlag,sceneSetFlag);
                // A scene set started by onSceneSetClick shows its result and queries the scene
                // again, so the index shown is refreshed.
                if (sceneSetFlag==1){
                    sceneSetFlag=0;
                    String tstr=bOk?getString(R.string.setOk):getString(R.string.setErr)+string;
                    AppUtils.showToast(this,tstr);
                    camSdk.querySceneInfo();
                }
                // A support query only logs whether scenes are supported. The button visibility is
                // updated below through refreshSceneCamBtn.
                if (sceneQueryFlag==1){
                    sceneQueryFlag=0;
                    String tstr=camSdk.isSupScene() ?"支持":"不支持";
                    LogUtil.debug("ActCtrl","%s 场景设置:%d",tstr,camSdk.getScene(0));
                }
                refreshSceneCamBtn();
                refreshSceneCount();
                updateOrientation();
            } else if (0x69 == (data[1] & 0xff)) {
                // The device reported that it is busy. Only a new connection hides the label
                // again.
                busyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCtrlScaleChanged(lxBasicView _lxCtrlView, float scl) {
        if (glView==null) return;
        glView.setScale(scl);
        glView.requestRender();
    }


    @Override
    public void lxEglViewTouchEvenCbk(lxEglView lxEglView, int i) {

    }

    @Override
    public void lxEglViewScaleChangeCbk(lxEglView lxEglView, int i) {
        ctrlView.setScale(lxEglView.getScale(), i);
    }


    @Override
    public void onMvButtonClick(lxBasicView _lxCtrlView) {
        // Both views move left by the menu's width over 200 ms, bringing the menu in from the
        // right and pushing the controls off screen.
        animateViewOffset(-mvView.getWidth(), 0, 200, mvView);
        animateViewOffset(-mvView.getWidth(), 0, 200, ctrlView);
    }

    @Override
    public void onRectViewClick(PointF ptRelPrst) {
        // A tap on the video starts tracking only when follow mode is on and nothing is being
        // followed. Follow state 1 marks a pending request, which the background loop cancels
        // after 1500 ms unless event 300 or 301 moves it to 2.
        if (followEnabled && followState == 0) {
            followState = 1;
            camSdk.startFollow(ptRelPrst.x, ptRelPrst.y);
        }
    }

    // Number of neutral packets still to send after the on/off control is turned off. At the 50 ms
    // tick rate, 10 packets last about half a second. Only resetRetryCount refills it, in onCreate
    // and on connection.
    public int retryCount = 10;
    // Lets exactly one all-zero packet go to the UAV SDK once the neutral packets run out. Each
    // neutral or live tick rearms it.
    public boolean sendPending = true;

    public final void resetRetryCount() {
        retryCount = 10;
    }

    public final void sendManualControl() {
        // Runs on the background loop thread. Nothing is sent unless the device is connected and
        // its control type is 1.
        boolean bManual = camSdk.isConnected() && camSdk.getCtrlType() == 1;
        if (bManual) {
            if (!ctrlView.getOnoffBtnState()) {
                if (retryCount > 0) {
                    retryCount--;
                    // neutral stick values, sent a few times after the control is switched off
                    byte[] manualCmd = new byte[]{102, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x40, 0x40, (byte) 0x99};
                    camSdk.sendCtrlData(manualCmd);
                    sendPending = true;
                } else {
                    if (camSdk.isUavSdk() && sendPending) {
                        sendPending = false;
                        byte[] manualCmd = new byte[8];
                        camSdk.sendCtrlData(manualCmd);
                    }
                }
            } else {
                sendPending = true;
                long curTime = System.currentTimeMillis();
                boolean handFlowState = ctrlView.getHandFlowState();
                float trSlPrsY = 0.5f, trSlPrsX, elevPrs;
                // Palm values are used only if a palm box arrived in the last 200 ms. Each axis
                // has a dead zone, ±0.035 for y and ±0.03 for x, and is then centred on 0.5. For a
                // palm at y=0.2 the throttle is 0.2-0.035+0.5=0.665. For x=-0.3 the value is 0.23,
                // which is clamped up to 0.38.
                if (palmDetected && (curTime - lastPalmTime) < 200) {
                    float y = palmPos.y;
                    float slY = (y > 0.035f ? y - 0.035f : (y < -0.035f ? y + 0.035f : 0)) + 0.5f;
                    float x = palmPos.x;
                    trSlPrsX = (x > 0.03f ? x - 0.03f : (x < -0.03f ? x + 0.03f : 0)) + 0.5f;
                    if (slY > 0.7f) trSlPrsY = 0.7f;
                    else if (slY < 0.25f) trSlPrsY = 0.25f;
                    else trSlPrsY = slY;

                    if (trSlPrsX > 0.62f) trSlPrsX = 0.62f;
                    else if (trSlPrsX < 0.38f) trSlPrsX = 0.38f;
                    elevPrs = 0.5f;
                } else if (followingPerson && (curTime - lastPersonTime) < 200) {
                    float y = palmPos.y;
                    if (y > 0.09f || y < -0.06f) elevLocked = true;
                    if (y <= 0.06f && y >= -0.06f) elevLocked = false;
                    float dy = y > 0.06f ? y - 0.06f : (y < -0.06f ? y + 0.06f : 0);
                    elevPrs = (elevLocked ? dy : 0) + 0.5f;
                    float x = palmPos.x;
                    float slX = (x > 0.045f ? x - 0.045f : (x < -0.045f ? x + 0.045f : 0)) + 0.5f;
                    // The elevator is clamped to [0.22, 0.78] and the rudder to [0.3, 0.7]. The
                    // rudder has a ±0.045 dead zone.
                    if (elevPrs > 0.78f) elevPrs = 0.78f;
                    else if (elevPrs < 0.22f) elevPrs = 0.22f;

                    if (slX > 0.7f) trSlPrsX = 0.7f;
                    else if (slX < 0.3f) trSlPrsX = 0.3f;
                    else trSlPrsX = slX;
                } else {
                    // Stale or missing tracks give centred values, so hand-flow or follow mode
                    // holds still instead of repeating the last position.
                    elevPrs = 0.5f;
                    trSlPrsX = 0.5f;
                }
                // Hand flow replaces throttle and rudder with the palm values. Following replaces
                // rudder and elevator with the person values. Speed is forced to 0 in either mode,
                // and aileron always comes from the slider plus the drawn path.
                commandPacket.throttle = !handFlowState ? ctrlView.getTrSliderYpercent() : trSlPrsY;
                commandPacket.rudder = !handFlowState && !followingPerson ? ctrlView.getTrSliderXpercent() : trSlPrsX;
                commandPacket.aileron = ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX();
                commandPacket.elevator = !followingPerson ? (ctrlView.getEaSliderYpercent() + ctrlView.getPathPercentY()) : elevPrs;
                commandPacket.throttleTrim = ctrlView.getTTuningVpercent();
                commandPacket.rudderTrim = ctrlView.getRTuningVpercent();
                commandPacket.aileronTrim = ctrlView.getATuningVpercent();
                commandPacket.elevatorTrim = ctrlView.getETuningVpercent();
                commandPacket.up = ctrlView.getUpBtnState();
                commandPacket.down = ctrlView.getDownBtnState();
                commandPacket.stop = ctrlView.getStopBtnState();
                commandPacket.roll = ctrlView.getRollBtnState();
                commandPacket.back = ctrlView.getBackBtnState();
                commandPacket.headless = ctrlView.getHeadlessBtnState();
                commandPacket.gyroCheck = ctrlView.getGyoCheckBtnState();
                commandPacket.light = ctrlView.getHlBtnState();
                commandPacket.speed = !handFlowState && !followingPerson ? ctrlView.getSpeedBtnState() : 0;
                commandPacket.handFlow = handFlowState;
                commandPacket.personFollow = followingPerson;
                int bUav = camSdk.isUavSdk() && camSdk.isUavControl() ? 1 : 0;
                // The UAV packet layout is used only when the UAV SDK also reports UAV control.
                // The same flag tells the roll setters which layout they are changing.
                byte[] cmd = bUav != 0 ? commandPacket.buildUavPacket() : commandPacket.buildPacket();
                final int rollFlag = ctrlView.getXyRollFlag();
                // Roll flags ±1 set coupled roll and ±2 set cross roll. Positive flags write -1
                // and negative flags write 0. Flag 0, or any other value, leaves the built packet
                // unchanged.
                switch (rollFlag) {
                    case 2:
                        commandPacket.setCrossRoll(cmd, (byte) -1, bUav);
                        break;
                    case 1:
                        commandPacket.setCoupledRoll(cmd, (byte) -1, bUav);
                        break;
                    case -1:
                        commandPacket.setCoupledRoll(cmd, (byte) 0, bUav);
                        break;
                    case -2:
                        commandPacket.setCrossRoll(cmd, (byte) 0, bUav);
                        break;
                }

                camSdk.sendCtrlData(cmd);
            }
        }
    }

    public boolean followEnabled = false;
    // Follow state: 0 idle, 1 start requested and waiting, 2 tracking. It is set by taps, by track
    // events and by the loop's timeout.
    public int followState = 0;
    public boolean followingPerson = false;
    // Hysteresis latch for the person-follow elevator. It keeps its value across ticks so small
    // movements near the edge do not toggle it.
    public boolean elevLocked=false;
    public long lastPersonTime = 0;

    @Override
    public void onPalmTrackEvent(int code, UavProtocol.TrackBox trackData) {
        // Code 200 is a palm box in normalised 0..1 image coordinates. The centre is changed to an
        // offset from the image centre with y pointing up. For left 0.6, right 0.8, top 0.2 and
        // bottom 0.4, that gives (0.2, 0.2). The offset is then smoothed over the last four
        // samples.
        if (code == 200) {
            PointF centerPrsVal = null;
            lastPalmTime = System.currentTimeMillis();
            historyIdx = (historyIdx + 1) % palmHistory.length;
            centerPrsVal = palmHistory[historyIdx];
            centerPrsVal.set((trackData.left + trackData.right) / 2 - 0.5f, 0.5f - (trackData.top + trackData.bottom) / 2);
            // The smoothed point is a new object, so the history slot keeps the raw sample for
            // later averages.
            centerPrsVal = averagePalmPoint();
            rectView.setRawRect(trackData.left, trackData.top, trackData.right, trackData.bottom);
            float halfX= Math.abs(trackData.left - trackData.right) / 2, halfY = Math.abs(trackData.top - trackData.bottom) / 2;
            // The drawn box uses the smoothed centre with the raw half sizes, so it moves smoothly
            // but keeps the real box size.
            rectView.setRect(centerPrsVal.x + 0.5f - halfX, 0.5f - centerPrsVal.y - halfY, centerPrsVal.x + 0.5f + halfX, 0.5f - centerPrsVal.y + halfY);
            palmPos.set(centerPrsVal);
            palmDetected = true;
        } else if (code == 201) {
            resetPalmPoints();
            palmPos.set(0, 0);
            palmDetected = false;
            rectView.clear();
        } else if (code == 300) {
            followState = 2;
            resetPalmPoints();
            palmPos.set(0, 0);
            rectView.clear();
        } else if (code == 301) {
            PointF centerPrsVal = null;
            lastPersonTime = System.currentTimeMillis();
            historyIdx = (historyIdx + 1) % palmHistory.length;
            centerPrsVal = palmHistory[historyIdx];
            centerPrsVal.set((trackData.left + trackData.right) / 2 - 0.5f, 0.5f - (trackData.top + trackData.bottom) / 2);
            centerPrsVal = averagePalmPoint();
            rectView.setRawRect(trackData.left, trackData.top, trackData.right, trackData.bottom);
            float halfX= Math.abs(trackData.left - trackData.right) / 2, halfY = Math.abs(trackData.top - trackData.bottom) / 2;
            rectView.setRect(centerPrsVal.x + 0.5f - halfX, 0.5f - centerPrsVal.y - halfY, centerPrsVal.x + 0.5f + halfX, 0.5f - centerPrsVal.y + halfY);
            palmPos.set(centerPrsVal);
            followingPerson = true;
            followState = 2;
        } else if (code == 302) {
            followingPerson = false;
            followState = 0;
            resetPalmPoints();
            palmPos.set(0, 0);
            rectView.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(ActCtrl.this, getString( R.string.lossFollowing));
                }
            });
        } else if (code == 303) {
            followingPerson = false;
            followState = 0;
            resetPalmPoints();
            camSdk.stopFollow();
            palmPos.set(0, 0);
            rectView.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(ActCtrl.this,getString( R.string.lossFollowfailed));
                }
            });
        }
    }

    // Counts every gesture snapshot delivered, failed ones included, and is passed to
    // detectGestures as the frame index.
    public int snapshotCount = 0;

    @Override
    public void onSnapshotCbk(int what, int curGlViewWdh, int curGlViewHeit, int imgWdh, int imgHeit, int bpp, int[] imgData, final String path) {
        // Only gesture snapshots are handled: those requested without a file path while the
        // gesture button is on.
        if (ctrlView == null || !ctrlView.getGestureBtnState() || path != null) return;
        snapshotCount++;
        // A nonzero what drops the capture without starting detection; the next frame asks for
        // another snapshot.
        if (what != 0) {
            gestureReady = true;
            return;
        }

        detectGestures(new ArrayGestureFrame(imgData, 1), curGlViewWdh, curGlViewHeit, snapshotCount);
    }

    @Override
    public void onSdkStateChanged(CameraConstants.SdkState type) {
        if (ctrlView == null) return;
        refreshViewType();
    }

    public TextView busyTextView=null;
    @Override
    public void onSdkConnectionState(BaseCamera baseCamera, BaseCamera.State state) {
        // State Ed means connected. The SDK is asked for device info, buttons are shown for its
        // features, the neutral-packet count is refilled and orientation is worked out again. Dis
        // only switches recording off, and other states are ignored.
        if (state == BaseCamera.State.Ed) {
            baseCamera.requestInfo();
            if (ctrlView != null) {
                ctrlView.setOffline(false);
                ctrlView.setSwCamBtnVisb(baseCamera.isSupFBCamera());
            }
            resetRetryCount();
            busyTextView.setVisibility(View.GONE);
            refreshHvCamBtn();
            syncHvCamState();
            updateOrientation();
        } else if (state == BaseCamera.State.Dis) {
            if (ctrlView != null) {
                ctrlView.setRecordBtnState(false);
            }
        }
    }

    @Override
    public void onFldSdkCmd(BaseCamera sdk, int code, String json) {
        // Only successful results with a non-empty JSON body are read. Parse errors and missing or
        // mistyped keys are printed and ignored.
        if (code == 0 && !TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                int cmd = object.has(lxPro.lxCmd.keyCmd()) ? object.getInt(lxPro.lxCmd.keyCmd()) : -1;
                if (cmd == lxPro.lgDevCbk.getKId()) {
                    // The presence of the picture key is enough to take a photo. Its value is read
                    // but not used.
                    if (object.has(lxPro.lgDevCbk.keyDevCbkPic())) {
                        object.getInt(lxPro.lgDevCbk.keyDevCbkPic());
                        takeSnapshot();
                    }
                    if (object.has(lxPro.lgDevCbk.keyDevCbkRec())) {
                        int recState = object.getInt(lxPro.lgDevCbk.keyDevCbkRec());
                        // Only changes to the device's record state are applied. Because the last
                        // state starts at -1, the first report always sets the button.
                        if (lastDevRecState != recState) {
                            lastDevRecState = recState;
                            ctrlView.setRecordBtnState(recState == 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRawSdkData(BaseCamera baseCamera, byte[] data) {

    }

    @Override
    public void onTilt(float x, float y) {
        if (ctrlView == null) return;
        // Tilt is applied only while the gyro button is on. In reverse landscape both axes are
        // negated, so tilting keeps the same meaning on screen.
        if (ctrlView.getGyoBtnState()) {
            WindowManager wmager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display rlay = wmager.getDefaultDisplay();
            final int rotation = rlay.getRotation();
            if (rotation == Surface.ROTATION_270) {
                x = -x;
                y = -y;
            }
            // ignore small tilts within +-1
            y = y < 1.0f && y > -1.0f ? 0.f : y;
            x = x < 1.0f && x > -1.0f ? 0.f : x;
            // After the dead zone, one unit of tilt moves the stick 10 percent from its centre of
            // 50. For x=3 and y=2, with no rotation, the result is setGyroPercent(70, 20).
            x *= 10;
            y *= -10;
            ctrlView.setGyroPercent(50f - y, 50f - x);
        }
    }

    @Override
    public void onSnapshotClick(lxBasicView _lxCtrlView) {
        takeSnapshot();
    }

    @Override
    public void onHvCamToggled(lxBasicView lxCtrlView, boolean swtcVa) {
        // When the device accepts commands, the switch request is sent and the button is left
        // alone. The 0x67 reply confirms it and syncHvCamState then sets the button from the
        // device's state. Otherwise only the local button and orientation change.
        if (camSdk.isConnected() && camSdk.isSupCmd()) {
            sceneSetState = 1;
            camSdk.switchCamera();
        } else{
            ctrlView.setHvCamBtnState(swtcVa);
            updateOrientation();
        }
    }

    @Override
    public boolean onSwitchStreamToggled(lxBasicView _lxCtrlView, boolean swtcVa) {
        // Returns whether the device is connected, not whether the stream switch worked. Without
        // the UAV SDK, nothing is sent.
        return switchStreamMode(swtcVa);
    }

    @Override
    public boolean onRecordToggled(lxBasicView lxCtrlView, boolean swtcVa) {
        try {
            // The value returned is the real recording state. A start that fails, or any
            // exception, returns false so the button does not stay on.
            if (swtcVa) {
                swtcVa = startVideoRecording();
            } else stopVideoRecording();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this,getString( R.string.enableFail));//启用失败
            swtcVa = false;
        }
        return swtcVa;
    }

    @Override
    public boolean onFollowToggled(lxBasicView lxCtrlView, boolean value) {
        // Always returns false. The on or off state is kept in followEnabled, and taps on rectView
        // start the actual tracking.
        followEnabled = value;
        rectView.setVisibility(value?View.VISIBLE:View.GONE);
        if (value) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle( getString(R.string.lossFollowSafeDistance));
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.showToast(ActCtrl.this,getString( R.string.lossFollowSelectTheTarget));
                }
            });
            AlertDialog dlgHint = builder.create();
            dlgHint.show();
            // Frames whose shorter side is under 320 px always send mirror flag 0. Zoom is reset
            // to 1 on both views.
            boolean bLowDef=Math.min(frameSize.x,frameSize.y)<320;
            boolean enableMirror=ctrlView.getMirrorState(bLowDef);
            camSdk.setMirrorFlag(bLowDef?0:(enableMirror?1:0));
            glView.setScale(1);
            glView.requestRender();
            ctrlView.setScale(1, 0);
        } else {
            followState = 0;
            followingPerson = false;
            camSdk.stopFollow();
            rectView.clear();
            resetPalmPoints();
        }
        return false;
    }
    @Override
    public void onMenuClosed(lxMvView view) {
        // Reads the split setting from the menu. Then both views slide back right by the menu
        // width, the reverse of onMvButtonClick.
        ctrlView.setSplit(mvView.getSplit()==1);
        final long aniTime=200;
        animateViewOffset(mvView.getWidth(),0,aniTime,mvView);
        animateViewOffset(mvView.getWidth(),0,aniTime,ctrlView);
    }

    @Override
    public void onValueChanged(lx2bSlider lx2bSlider) {
    }

    @Override
    public boolean onHandFlowToggled(lxBasicView lxCtrlView, boolean swtcVa) {
        // Hand flow counts as active only if the SDK accepted the request and the request was to
        // turn it on. The rectangle overlay is shown only then.
        boolean bOk = camSdk.setHandFlow(swtcVa);
        handFlowActive=bOk && swtcVa;
        rectView.setVisibility(handFlowActive?View.VISIBLE:View.GONE);
        if (handFlowActive) {
            boolean bLowDef=Math.min(frameSize.x,frameSize.y)<320;
            boolean enableMirror=ctrlView.getMirrorState(bLowDef);
            camSdk.setMirrorFlag(bLowDef?0:(enableMirror?1:0));
            glView.setScale(1);
            glView.requestRender();
            ctrlView.setScale(1, 0);
        }
        return bOk;
    }

    @Override
    public void onVr3dToggled(lxBasicView _lxCtrlView, boolean swtcVa) {
        if (glView != null) {
            glView.setVr3d(swtcVa);
            // Menu split mode 1 matches VR 3D on, and 0 matches off. onMenuClosed copies it back
            // to the control view.
            mvView.setSplit(swtcVa?1:0);
        }
    }

    @Override
    public void onMirrorToggled(lxBasicView lxCtrlView, boolean swtcVa) {
        applyMirrorState(swtcVa);
    }

    @Override
    public void onBackClick(lxBasicView _lxCtrlView) {
        // Turning off the record button stops any recording before the SDK stops and the activity
        // closes.
        ctrlView.setRecordBtnState(false);
        camSdk.stop();
        finish();
    }

    @Override
    public void onFbCamToggled(lxBasicView lxCtrlView, boolean swtcVa) {
        if (!camSdk.isConnected()) {
            AppUtils.showToast(this,getString( R.string.plsConnect));
        } else if (camSdk.isConnected() && camSdk.isSupFBCamera()) {
            sceneSetState = 1;
            camSdk.switchCamera();
        }
    }

    @Override
    public void onSceneSetClick(lxBasicView _lxCtrlView, int setNum) {
        if (!camSdk.isConnected()) {
            AppUtils.showToast(this,getString( R.string.plsConnect));
        } else {
            // If scene support is not yet known, a query is sent first and the user has to tap
            // again. Once support is known, the scene from getScene(1) is applied and the reply
            // shows a toast.
            if (!camSdk.isSupScene()){
                sceneQueryFlag=1;
                camSdk.querySceneInfo();
                LogUtil.debug("ActCtrl","正在检测是否支持场景设置");
            }else{
                int sceneNum=camSdk.getScene(1);
                sceneSetFlag=1;
                camSdk.setScene(sceneNum);
            }

        }
    }

    @Override
    public void onTypeSelClick(lxBasicView _lxCtrlView) {
        // Recording is stopped before leaving for the type selection screen.
        ctrlView.setRecordBtnState(false);
        Intent intent = new Intent(this, ActFTypeSel.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The slider calls below depend on initViews having run during super.onCreate, since the
        // sliders are created there.
        super.onCreate(savedInstanceState);
        orientationHelper = new AccelerateSensor(this);
        gestureDetector = new lxGesture(this);
        camSdk.onCreate(savedInstanceState);
        camSdk.init();
        // Sliders start at the detector's thresholds times 100. For example, 0.85 shows as 85.
        thresholdSlider0.setValue(gestureDetector.threshold0 * 100);
        thresholdSlider1.setValue(gestureDetector.threshold1 * 100);
        resetRetryCount();
        // Background loop ticking about every 1 ms until onDestroy clears running or the thread is
        // interrupted. Each task has its own interval: effects 25 ms, fps text 250 ms, record time
        // 330 ms, control packet 50 ms. UI changes go through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at -1 so the first setting read always counts as a change.
                int lastAutoRotate=-1;
                long ctrlTm = 0, personFollowTm = 0, curTm = 0,effectTm = 0, recordTm = 0, fpsTm = 0;
                // A follow request left in state 1 for more than 1500 ms is dropped with a timeout
                // toast.
                final long ctrlDly = 50, personFollowDly = 1500;
                final long effectDly = 25, recordDly = 330, fpsDly = 250;
                running = true;
                while (running) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        break;
                    }
                    try {
                        // The system auto-rotate setting is polled every tick, and orientation is
                        // recomputed only when it changes. lastAutoRotate starts at -1, so the first read
                        // always applies.
                        int autoRotate=Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                        if (lastAutoRotate!=autoRotate){
                            lastAutoRotate=autoRotate;
                            LogUtil.debug("ActCtrl","autoHv: %d",autoRotate);
                            updateOrientation();
                        }
                    } catch (Settings.SettingNotFoundException e) {
                    }
                    curTm = System.currentTimeMillis();
                    // Every 25 ms the ripple effect moves forward and roll mode rotates the view
                    // one step. A render is requested only when one of those effects is on.
                    if (curTm - effectTm > effectDly) {
                        effectTm = curTm;
                        if (glView!=null&&mvView!=null){
                            boolean isWater=mvView.getWaterRippleFilter(); //水纹
                            boolean isRoll=mvView.getBRoll();      //滚屏
                            glView.setbFollowContentMode(isRoll);
                            if (isWater){
                                mvView.setWaterRippleAddSpeed(0.1f);
                            }
                            if (isRoll){
                                glView.setRotateDx(1);
                            }
                            if (isWater || isRoll){
                                glView.requestRender();
                            }
                        }
                    }
                    // While the state is not 1, the start time follows the current time. The
                    // timeout therefore counts from the moment a request was made.
                    if (followState == 1) {
                        if (curTm - personFollowTm > personFollowDly) {
                            followState = 0;
                            followingPerson = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToast(ActCtrl.this, getString( R.string.lossFollowTimeOut));
                                }
                            });

                        }
                    } else {
                        personFollowTm = curTm;
                    }
                    // The record time label is updated every 330 ms, but only while the GL view
                    // reports state 2. Otherwise the timer is kept current so the first update
                    // after a start is not late.
                    if (glView != null && glView.getRecState() == 2) {
                        if (curTm - recordTm > recordDly) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String rtc = formatRecordTime(glView.getRecTimeMs());
                                    ctrlView.setRecordText(rtc);
                                }
                            });

                            recordTm = curTm;
                        }
                    } else {
                        recordTm = curTm;
                    }
                    if (curTm - fpsTm > fpsDly) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows 0 fps whenever the device is not connected, whatever the
                                // GL view reports.
                                fpsText.setText(new StringBuilder().append(camSdk.isConnected()?glView.getCurFps():0).append(" fps").toString());
                            }
                        });
                        fpsTm = curTm;
                    }
                    if (curTm - ctrlTm > ctrlDly) {
                        // Control packets are built and sent on this background thread, not on the
                        // UI thread.
                        sendManualControl();
                        ctrlTm = curTm;
                    }

                }
            }
        }).start();
        updateOrientation();
    }

    @Override
    public void onDestroy() {
        // running is cleared after the control view is released. The loop may still run one more
        // tick that reads it.
        ctrlView.release();
        running = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        ctrlView.setOnoffBtnState(ctrlView.getOnoffBtnState());
        // Every callback is detached so the SDK, the sensor and the overlay cannot call into the
        // activity while it is paused. Recording is then stopped and the SDK is halted. onResume
        // attaches them all again.
        camSdk.onPause();
        camSdk.dataCallback = null;
        camSdk.streamCallback = null;
        camSdk.stateCallback = null;
        orientationHelper.listener = null;
        camSdk.trackCallback = null;
        rectView.listener = null;
        glView.mGestureCbk = null;
        ctrlView.setRecordBtnState(false);
        camSdk.setRecording(false);
        camSdk.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        camSdk.onResume();
        // Callbacks are attached after the SDK resumes and before connection state is checked, so
        // replies to requestInfo reach this activity.
        camSdk.dataCallback = this;
        camSdk.streamCallback = this;
        camSdk.stateCallback = this;
        camSdk.trackCallback = this;
        orientationHelper.listener = this;
        rectView.listener = this;
        glView.mGestureCbk = this;
        busyTextView.setVisibility(camSdk.isDevBusy()?View.VISIBLE:View.GONE);
        if (camSdk.isConnected()) {
            camSdk.requestInfo();
            ctrlView.setOffline(false);
        }
        // When disconnected, the placeholder image comes back and frameSize is reset to its size,
        // so output sizes do not use the last stream's size.
        if (!camSdk.isConnected() && glView != null) {
            glView.set(ctrlBgBitmap);
            frameSize.set(ctrlBgBitmap.getWidth(), ctrlBgBitmap.getHeight());
            glView.setRotate(0);
            glView.requestRender();
        }

        refreshViewType();
        boolean swCam = ctrlView.getSwCamBtnState();
        boolean mirr = ctrlView.getMirrorBtnState();
        // The mirror button state is passed as both the mirror and the flip flag.
        applyMirrorConfig(swCam,mirr,mirr);
        loadHandFlowVisibility(false);
    }

    public final void animateViewOffset(float ofStrt, float ofEnd, long time, View targetView) {
        // Used with the menu width, or its negative, to slide the menu and the controls together
        // over the given duration.
        AnimHelper.animateFrame(0, ofStrt, 0, ofEnd, time, targetView, null, null);
    }

    public final void syncHvCamState() {
        // The device reports 1 when the camera-direction mode is on. The button and the
        // orientation are changed only when the device accepts commands and the two disagree.
        int state = camSdk.getHvState();
        int hvState = ctrlView.getHvCamBtnState() ? 1 : 0;
        if (camSdk.isSupCmd() && state != hvState) {
            ctrlView.setHvCamBtnState(state == 1);
            updateOrientation();
        }
    }

    public final void applyTiltControl(boolean on) {
        orientationHelper.setListening(on);
        updateOrientation();
    }

    public final boolean switchStreamMode(boolean swtcVa) {
        if (camSdk.isUavSdk()) {
            camSdk.switchStream(swtcVa);
        }
        return camSdk.isConnected();
    }

    public final void refreshViewType() {
        // && binds tighter than ||, so the UAV layout is used either for the UAV SDK with UAV
        // control, or for any device of UAV type.
        boolean bUav = camSdk.isUavSdk() && camSdk.isUavControl() || camSdk.isUavType();
        ctrlView.setViewType(bUav ? lxCtrlView.ViewType.elxCtrlViewTypeUav : lxCtrlView.ViewType.elxCtrlViewTypeFld);
        refreshHvCamBtn();
        syncHvCamState();
        refreshSceneCamBtn();
        refreshSceneCount();
        ctrlView.setSwCamBtnVisb(camSdk.isSupFBCamera());
    }

    public final void refreshSceneCount() {
        if (ctrlView != null) {
            ctrlView.setSceneIndex(camSdk.getScene(0));
        }
    }

    // With updateStorage true, visibility comes from the device's info and is saved. Missing info
    // counts as enabled. With false, the saved values are used, defaulting to true. That lets
    // onResume show the last known state before the device answers.
    public final void loadHandFlowVisibility(boolean updateStorage) {
        boolean handVsb, palmVsb;
        UavProtocol.DiyInfo diyinfo = camSdk.getDiyInfo();
        handVsb = (diyinfo != null && diyinfo.handFlowDisabled != 0) ? false : true;
        palmVsb = (diyinfo != null && diyinfo.personFlowDisabled != 0) ? false : true;
        if (updateStorage) {
            PreferenceUtils.put(this, "eHandFlowVisbKey", handVsb);
            PreferenceUtils.put(this, "ePrsnFlowVisbKey", palmVsb);
        } else {
            final Boolean defHandFlowVisb = Boolean.TRUE, defPrsnFlowVisb = Boolean.TRUE;
            handVsb = (Boolean) PreferenceUtils.get(this, "eHandFlowVisbKey", defHandFlowVisb);
            palmVsb = (Boolean) PreferenceUtils.get(this, "ePrsnFlowVisbKey", defPrsnFlowVisb);
        }
        if (ctrlView != null) {
            ctrlView.setHandFlowVisb(handVsb);
            ctrlView.setPrsnFlowVisb(palmVsb);
            // The split button follows hand-flow visibility and the VR 3D button.
            if (mvView != null) mvView.showSplitButton(handVsb, ctrlView.getVr3DBtnState());
        }
    }

    public final void applyMirrorConfig(boolean swtcVa,boolean mirr,boolean font) {
        // With device mirror support, the device mask for the selected camera gives the current
        // state: bit 0 is mirror and bit 1 is the second flag. The requested state is XORed with
        // it. For mask 1 with mirr true, the device flag is 0 and the view mirror is false.
        if (camSdk.isConnected()&&camSdk.isSupMirror()) {
            int mirrorMask = camSdk.getMirrorMask(!swtcVa);
            boolean lMirr = (mirrorMask & 1) != 0, lFnt = (mirrorMask & 2) != 0;
            camSdk.setMirrorFlag(swtcVa ? 0 : (mirr ? (!lMirr ? 1 : 0) : (lMirr ? 1 : 0)));
            boolean uMirr = mirr ? !lMirr : lMirr,
                    uFnt = font ? !lFnt : lFnt;
            // When the second camera (index 1) of a front/back pair is active, both view flags are
            // inverted.
            if (camSdk.isSupFBCamera()&&camSdk.getCurCamera()==1){
                if (glView != null) {
                    glView.setMirror(!uMirr, !uFnt);
                }
            } else {
                if (glView != null) glView.setMirror(uMirr, uFnt);
            }
        }else{
            // Without device support, the first argument forces flag 0. Otherwise the flag follows
            // mirr, and the view uses the requested flags directly.
            camSdk.setMirrorFlag(swtcVa ? 0 : (mirr ? 1 : 0));
            if (glView != null) glView.setMirror(mirr, font);
        }
    }

    public final void applyMirrorState(boolean swtcVa) {
        if (glView != null) {
            // Shorter sides under 320 px count as low definition and go into the first argument of
            // applyMirrorConfig.
            boolean bLowDef=Math.min(frameSize.x,frameSize.y)<320;
            boolean enableMirror=ctrlView.getMirrorState(bLowDef);
            applyMirrorConfig(bLowDef,enableMirror,enableMirror);
            glView.requestRender();
        }
    }

    public String videoPath = "";
    // When set, this size replaces the SDK's output size for recording.
    public PointF recordSizeOverride = null;

    public final boolean startVideoRecording() {
        // A permission result other than 1 stops here. The helper is called with true and may
        // prompt the user.
        if (checkStoragePermission(true) != 1) return false;
        if (!camSdk.isConnected()) {
            AppUtils.showToast(this,getString( R.string.plsConnect));
            return false;
        }
        // A recording already in progress counts as success, and no new file is started.
        if (glView.getRecState() != 0)return true;
        Point size = camSdk.getOutputSize((int) (frameSize.x), (int) (frameSize.y), false, false);
        if (recordSizeOverride != null) size = new Point((int) recordSizeOverride.x, (int) recordSizeOverride.y);

        if (size == null) return false;
        String rootPath = FileUtils.getFolderPath(this, lxConfig.eRecordFolder);
        FileUtils.createDirIfMissing(rootPath);
        Date currentTime = new Date();
        String outFileName = fileNameFormat.format(currentTime) + ".mp4";
        File outFile = new File(rootPath, outFileName);
        videoPath = outFile.getAbsolutePath();
        // The SDK is told that recording started before the encoder starts. The chain below resets
        // this flag only if every size fails.
        camSdk.setRecording(true);
        int rs = glView.startARecord(size.x, size.y, mvView.musicPath, videoPath, false, this);

        final String enstr = "Error!";
        // -2: the encoder refused this size, try smaller standard sizes
        if (rs == -2) {
            rs = glView.startARecord(4096, 2160, mvView.musicPath, videoPath, false, this);
            if (rs == -2) {
                rs = glView.startARecord(3840, 2160, mvView.musicPath, videoPath, false, this);
                if (rs == -2) {
                    rs = glView.startARecord(2560, 1440, mvView.musicPath, videoPath, false, this);
                    if (rs == -2) {
                        rs = glView.startARecord(1920, 1080, mvView.musicPath, videoPath, false, this);
                        if (rs == -2) {
                            rs = glView.startARecord(1280, 720, mvView.musicPath, videoPath, false, this);
                            if (rs == -2) {
                                camSdk.setRecording(false);
                                AppUtils.showToast(this,enstr);
                                return false;
                            } else {
                                size.x = 1280;
                                size.y = 720;
                            }
                        } else {
                            size.x = 1920;
                            size.y = 1080;
                        }
                    } else {
                        size.x = 2560;
                        size.y = 1440;
                    }
                } else {
                    size.x = 3840;
                    size.y = 2160;
                }
            } else {
                size.x = 4096;
                size.y = 2160;
            }
        }
        // The thumbnail is scaled so its shorter side is 480 px and saved next to the video. For
        // 1920x1080 the scale is 0.444 and the image is 853x480.
        float scl = 480.f / Math.min(size.x, size.y);
        glView.snapshot((int) (size.x * scl), (int) (size.y * scl), 1, videoPath + ".pic");
        lxApplication.playSound(4, 0);
        return true;
    }

    public final void stopVideoRecording() {
        // Does nothing when not recording. The media store is told about the file only if there is
        // a path.
        if (glView.getRecState() != 0) {
            camSdk.setRecording(false);
            glView.stopRecord();
            if (!TextUtils.isEmpty(videoPath)) {
                lxApplication.playSound(5, 0);
                // On Android 10 and later the file is registered through MediaUtils. Older
                // versions get the media scanner broadcast, and a failure there is only printed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaUtils.getContentUri(this, new File(videoPath), false);
                } else {
                    try {
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoPath)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared so a second stop does not register the same file again.
            videoPath = null;
        }
    }

    public final void takeSnapshot() {
        if (checkStoragePermission(true) != 1) return;
        if (!camSdk.isConnected()) {
            AppUtils.showToast(this,getString( R.string.plsConnect));
            return;
        }
        String rootPath = FileUtils.getFolderPath(this, lxConfig.ePhotoFolder);
        FileUtils.createDirIfMissing(rootPath);
        Date currentTime = new Date();
        String outFileName = fileNameFormat.format(currentTime) + ".jpg";
        String picPath = new File(rootPath, outFileName).getAbsolutePath();
        Point size = camSdk.getOutputSize((int) (frameSize.x), (int) (frameSize.y), true, true);
        String ssid = AppUtils.getWifiSsid(this);
        // For networks whose SSID starts with "WiFi_720P_", photos are always 1920x1080, or
        // 1080x1920 when the frame is taller than it is wide.
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("WiFi_720P_")) {
            if (frameSize.x > frameSize.y) {
                size = new Point(1920, 1080);
            } else {
                size = new Point(1080, 1920);
            }
        }
        glView.snapshot(size.x, size.y, 1, picPath);
        // The device is told a photo was taken, then the sound and toast confirm it.
        camSdk.notifyCapture(1);
        lxApplication.playSound(1, 0);
        AppUtils.showToast(this,getString( R.string.snapshot));
    }

    public static String formatRecordTime(long ms) {
        // Minutes are not wrapped at 60. 125000 ms gives "02:05", and 6000000 ms gives "100:00".
        long sec = ms / 1000L % 60L;
        long min = ms / 60000L;
        String minStr = (min < 10L ? "0" : "") + min;
        String secStr = (sec < 10L ? "0" : "") + sec;
        return minStr + ":" + secStr;
    }

    // Gate for gesture snapshots. onSdkStreamFrame clears it when it asks for a snapshot, and
    // msgHandler or a failed capture sets it again.
    public boolean gestureReady = true;
    public boolean handFlowActive = false;
    public final PointF palmPos = new PointF(0, 0);
    // Ring of the last four track centres, in offset units. Slots set to (0,0) are skipped when
    // averaging.
    public final PointF[] palmHistory = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
    public int historyIdx = 0;
    public long lastPalmTime = 0;

    public final void resetPalmPoints() {
        // Locked on palmHistory, the same lock averagePalmPoint holds, so a reset and an average
        // do not interleave.
        synchronized (palmHistory) {
            historyIdx = 0;
            for (int Idx = 0; Idx < palmHistory.length; Idx++)
                palmHistory[Idx].set(0, 0);
        }
    }

    public final PointF averagePalmPoint() {
        float prsX = 0, prsY = 0;
        int tot = 0;
        synchronized (palmHistory) {
            for (final PointF pt : palmHistory) {
                // A point with both parts within 0.01 of zero counts as an empty slot. A real
                // centre exactly at the middle of the image is dropped from the average too.
                if (Math.abs(pt.x) < 1e-2&&Math.abs(pt.y)<1e-2) continue;
                prsX += pt.x;
                prsY += pt.y;
                tot++;
            }
        }
        // With no usable points the result is (0,0). For (0.2,0.1), (0.4,0.3) and two empty slots,
        // the result is (0.3,0.2).
        if (tot > 0) {
            prsX /= tot;
            prsY /= tot;
        }
        return new PointF(prsX, prsY);
    }

    public int lastSnapshotIdx = 0;
    public boolean palmDetected = false;
    public int lastDevRecState = -1;
    public boolean photoTriggered = false;
    public boolean recordTriggered = false;
    // Camera switch state: 1 after a switch request and 2 after the 0x67 reply confirms it.
    public int sceneSetState = 0;
    // One-time markers: the next 0x67 reply clears them after it logs support or shows the result
    // of setting a scene.
    public int sceneQueryFlag = 0;
    public int sceneSetFlag = 0;

    public int gestureIdx = 0;
    // Only the first min(4, 10) = 4 slots of the 10-slot array are used.
    public int gestureWindow = 4;
    public int[] gestureHistory = new int[10];
    // Counts matching slots in the window and compares them with the count for the current
    // hand-flow mode, which is never below 1. For slots [0,3,3,0] with a count of 2, gesture 3 is
    // confirmed.
    public final boolean isGestureConfirmed(int gestureId) {
        int count = 0;
        final int winSiz = Math.min(gestureWindow, gestureHistory.length);
        for (int i = 0; i < winSiz; i++)
            if (gestureHistory[i] == gestureId) {
                count++;
            }
        int confirmCount=camSdk.isHandFlowMode()?confirmCountHandFlow:confirmCountDefault;
        return count >= Math.max(confirmCount, 1);
    }

    // Both counts are set again on every detection from the frame size, so these 2s hold only
    // until the first detection.
    public int confirmCountHandFlow = 2;
    public int confirmCountDefault = 2;

    public final void clearGestureHistory() {
        gestureIdx = 0;
        // Clears all 10 slots, not just the window, so stale values cannot enter if the window
        // grows.
        for (int i = 0; i < gestureHistory.length; i++) gestureHistory[i] = 0;
    }

    public lgCarSlider.CarSliderListener sliderListener =
            new lgCarSlider.CarSliderListener() {
                @Override
                public void onSliderChanged(lgCarSlider slider, float value100) {
                    if (slider==thresholdSlider0) {
                        // Reads the slider's own value instead of the callback argument and
                        // divides it by 100. A slider at 85 sets a threshold of 0.85.
                        if(gestureDetector!=null) gestureDetector.threshold0 = slider.getValue()/100.0f;
                    }else if (slider==thresholdSlider1){
                    if(gestureDetector!=null) gestureDetector.threshold1 = slider.getValue()/100.0f;
                    }

                }
            };
    public static TextView createClickableText(Context ctx, ViewGroup parent, String label, int textColor, int align, View.OnClickListener listener) {
        TextView tv = new TextView(ctx);
        tv.setText(label);
        tv.setTextColor(textColor);
        tv.setAllCaps(false);
        // A negative align places text at the start, a positive one at the end, and 0 centres it.
        // The pressed background and click handling are added only when a listener is given.
        tv.setGravity(align < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (align > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER));
        if (listener != null) {
            AppUtils.setPressedBackground(ctx, tv, textColor,0x80999999);
            tv.setClickable(true);
            tv.setOnClickListener(listener);
        }
        // With a null parent the label is created but not attached.
        if (parent != null) parent.addView(tv);
        return tv;
    }

    public TextView addTextLabel(Context ctx, ViewGroup parent, String text, int textColor, int align) {
        TextView tv = new TextView(ctx);
        tv.setTextColor(textColor);
        tv.setText(text);
        tv.setGravity(align < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (align > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER));
        // Unlike createClickableText, this needs a non-null parent.
        parent.addView(tv);
        return tv;
    }

    // Size of the frame as displayed, with width and height already swapped for rotation. It
    // defaults to 640x480 and sets output sizes for photos and recordings and the under-320
    // low-definition checks.
    public final PointF frameSize = new PointF(640, 480);
    public int snapshotTimes = 0;
    // Starts at -1 so the first frame with auto-rotate on always sets the content mode.
    public int lastRotation = -1;

    @Override
    public void onSdkStreamFrame(BaseCamera sdk, lxPro.lgFrameInFo info) {
        if (sdk == null || info == null) return;
        glView.setbFollowContentMode(mvView.getBRoll());
        int cWdh = info.W, cHeit = info.H;

        // Frame type 1 is an encoded image decoded to a Bitmap. Type 2 is a raw buffer drawn with
        // info.W and info.H. Any other type only does the checks after the switch.
        switch (info.FrameType) {
            case 1: {
                Bitmap bmp = BitmapFactory.decodeByteArray(info.FrameBuf, 0, info.FrameBuf.length);
                // An undecodable frame returns at once, so auto-rotate and frameSize are not
                // touched.
                if (bmp == null) return;
                if (glView != null) {
                    lastFrame = bmp;
                    cWdh = lastFrame.getWidth();
                    cHeit = lastFrame.getHeight();
                    boolean lowDef = Math.min(cHeit, cWdh) < 320;
                    boolean fisheys = sdk.isFisheye();
                    if (!mvView.getBRoll()) {
                        int rotate;
                        // Low-definition fisheye frames are turned -90 degrees and their sides
                        // swapped. When the device's camera-direction mode is 1, another 90
                        // degrees is added and the size becomes the bitmap's height by width. A
                        // 1280x720 normal frame then gives 720x1280. Roll mode skips all of this.
                        if (lowDef && fisheys) {
                            glView.setRotate(-90);
                            rotate = -90;
                            final int tmp = cHeit;
                            cHeit = cWdh;
                            cWdh = tmp;
                        } else {
                            glView.setRotate(0);
                            rotate = 0;
                        }
                        if (camSdk.isSupCmd() && camSdk.getHvState() == 1) {
                            rotate += 90;
                            glView.setRotate(rotate);
                            cWdh = lastFrame.getHeight();
                            cHeit = lastFrame.getWidth();
                        }
                    }
                    // The mirror is worked out again on every decoded frame, so low-definition
                    // changes and device mask updates apply at once.
                    final boolean enableMirror = ctrlView.getMirrorState(lowDef);
                    applyMirrorConfig(lowDef,enableMirror,enableMirror);
                    glView.set(lastFrame);
                    glView.requestRender();
                }

                // A gesture snapshot is requested only while the gate is open, hand flow is off
                // and the gesture button is on. Its shorter side is scaled to 480, so 1280x720
                // asks for 853x480.
                if (gestureReady && !ctrlView.getHandFlowState() && ctrlView.getGestureBtnState()) {
                    gestureReady = false;
                    final float scl = 480.0f / Math.min(cWdh, cHeit);
                    glView.snapshot((int) (cWdh * scl), (int) (cHeit * scl), 1, null, this);
                }

                break;
            }
            case 2: {
                if (glView != null) {
                    glView.set(info.FrameBuf, cWdh, cHeit);
                    glView.requestRender();
                }
                break;
            }
        }
        // Auto-rotate applies only when the device does not accept commands and VR 3D is off.
        // Portrait rotations (0 and 180) select content mode 2 and landscape selects 0, and these
        // are applied only when the rotation changes.
        if (ctrlView.isAutoRotate() && !camSdk.isSupCmd() && !glView.getVr3d()) {
            WindowManager wmager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display rlay = wmager.getDefaultDisplay();
            final int rotation = rlay.getRotation();
            if (lastRotation != rotation) {
                lastRotation = rotation;
                int contentMode = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ? 2 : 0;
                glView.setContentMode(contentMode);
                mvView.setCMode(contentMode);
            }
        }
        // Only positive sizes are stored, so frameSize keeps its last good value.
        if (cWdh > 0 && cHeit > 0) {
            frameSize.set(cWdh, cHeit);
        }
    }

    public int mirrorMode = 0;
}
