package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.briviLio.lxPro;
import com.example.sdk.UAVSDK;

/**
 * The app's device session, the one object every screen talks to. Its back end is the UAV SDK's
 * CameraController: created here (so on the main thread, where its Handler belongs), its events
 * turned into the screens' callbacks, which all arrive on the main thread.
 */
public class CameraConstants implements CameraController.Listener, CameraController.ProgressListener {
    public static CameraConstants instance = null;

    public static synchronized CameraConstants getInstance() {
        if (instance == null)
            instance = new CameraConstants();
        return instance;
    }

    public enum SdkState {
        None, Uav
    }

    public interface DataCallback {
        void onUavSerialData(BaseCamera sdk, byte[] data);

        void onFldSdkCmd(BaseCamera sdk, int code, String json);

        void onRawSdkData(BaseCamera sdk, byte[] data);
    }

    public interface StreamCallback {
        void onSdkStreamFrame(BaseCamera sdk, lxPro.lgFrameInFo info);
    }

    public interface StateCallback {
        void onSdkStateChanged(SdkState type);

        void onSdkConnectionState(BaseCamera sdk, BaseCamera.State state);
    }

    public interface TrackCallback {
        void onPalmTrackEvent(int code, UavProtocol.TrackBox box);
    }

    public interface UpgradeListener {
        void onUpgradeProgress(BaseCamera camera, int status, float progress);
    }

    public final CameraController camera;
    public Context context = null;
    public Handler g_fpv_handler = null;
    public Object g_oberver = null;
    public volatile DataCallback dataCallback = null;
    public volatile StreamCallback streamCallback = null;
    public volatile StateCallback stateCallback = null;
    public volatile TrackCallback trackCallback = null;
    public volatile UpgradeListener upgradeListener = null;
    public volatile boolean handFlowMode = false;
    public volatile boolean recording = false;

    public CameraConstants() {
        camera = CameraController.getInstance();
        camera.setListeners(this, this);
    }

    public void bind(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public void onCreate(Bundle savedState) {
        camera.restoreState(savedState);
    }

    public int init() {
        return camera.init(context);
    }

    public void onResume() {
        camera.resumeStream();
    }

    public void onPause() {
        camera.pauseStream();
    }

    public void stop() {
        camera.release();
    }

    // ---- state and capabilities ----

    /** Connected: the device answered the version request and its frames are fresh. */
    public boolean isConnected() {
        return camera.isFrameFresh();
    }

    public boolean isUavSdk() {
        return camera.getCameraType() == CameraManager.CameraType.Uav;
    }

    /** The device flies by the UAV SDK's control (an optical-flow "FLOW" device). */
    public boolean isUavControl() {
        return camera.isFlowDevice();
    }

    /** A UAV-type device is connected: the type its version starts with names it, e.g. "UAV_720P_...". */
    public boolean isUavType() {
        String type = camera.getVerInfo().startType;
        return isConnected() && type != null && type.contains("UAV");
    }

    /** 1: the sticks are sent as control packets. */
    public int getCtrlType() {
        return camera.getDeviceType();
    }

    public int getCtrlState() {
        return isUavControl() ? 1 : 0;
    }

    public BaseCamera.State getStatus() {
        return isConnected() ? BaseCamera.State.Ed : BaseCamera.State.Dis;
    }

    public boolean isSupCmd() {
        return camera.isCmdSupported();
    }

    public boolean isSupScene() {
        return camera.isMultiScene();
    }

    public boolean isSupFBCamera() {
        return camera.isSupFBCamera();
    }

    public boolean isSupMirror() {
        return camera.hasDiy();
    }

    /** Firmware upgrade needs a device that takes commands. */
    public boolean isSupported() {
        return camera.isCmdSupported();
    }

    public boolean isDevBusy() {
        return camera.isUpdating();
    }

    public boolean isHandFlowMode() {
        return handFlowMode;
    }

    public int getScene(int type) {
        return camera.getSceneIndex(type);
    }

    public void setScene(int scene) {
        camera.setBiCameraMode(scene);
    }

    public int querySceneInfo() {
        return camera.querySceneInfo();
    }

    public int requestInfo() {
        return camera.requestInfo();
    }

    /** 1 while the device's second (vertical) camera mode is on. */
    public int getHvState() {
        return camera.isBiCamera() ? 1 : 0;
    }

    /** Asks the device for the other camera mode than it reported; its reply leads to confirmCameraSwitch. */
    public void switchCamera() {
        camera.setBiCameraMode(camera.getBiCamMode() ^ 1);
    }

    /** Reads back the camera mode after the device accepted a switch. */
    public void confirmCameraSwitch() {
        camera.queryBiCamera();
    }

    public int getCurCamera() {
        return camera.getCurrentCamera();
    }

    /** true: the optical-flow lens, false: the main lens. */
    public void switchStream(boolean flowLens) {
        camera.switchCamera(flowLens);
    }

    public UavProtocol.DiyInfo getDiyInfo() {
        CameraController.DiyInfo diy = camera.getDiyInfo();
        return diy != null && diy.hasValue() ? new UavProtocol.DiyInfo(diy) : null;
    }

    /** bit0: the device mirrors, bit1: it flips (its capability for recording or not). */
    public int getMirrorMask(boolean forRecord) {
        return camera.getCameraCapability(forRecord);
    }

    public void setMirrorFlag(int flag) {
        camera.setRotation(flag);
    }

    /**
     * The size photos (forPhoto) or videos are taken at; the frame size when the device gives
     * none. Every caller passes flag equal to forPhoto.
     */
    public Point getOutputSize(int w, int h, boolean forPhoto, boolean flag) {
        Point pt = camera.getPreviewSize(w, h, forPhoto ? 1 : 2);
        return pt != null ? pt : new Point(w, h);
    }

    public void setRecording(boolean on) {
        recording = on;
    }

    public void notifyCapture(int type) {
        LogUtil.debug("CameraConstants", "capture %d  recording:%b", type, recording);
    }

    // ---- commands ----

    public int sendCtrlData(byte[] data) {
        return camera.sendCtlMsg(data);
    }

    public boolean startFollow(float x, float y) {
        return camera.startPersonTrack(x, y);
    }

    public void stopFollow() {
        camera.stopPersonTrack();
    }

    public boolean setHandFlow(boolean on) {
        boolean ok = camera.setPalmTrack(on);
        if (ok) handFlowMode = on;
        return ok;
    }

    public int connectWifi(String ssid) {
        return camera.sendWifiSsid(ssid);
    }

    /** Starts a firmware upgrade from the file (the caller checks the connection); progress reaches upgradeListener. */
    public int startUpgrade(String firmwarePath) {
        UAVSDK.getInstance().nativeStartUpgrade(firmwarePath);
        return 0;
    }

    /** Cancels a running upgrade. */
    public void reset() {
        UAVSDK.getInstance().nativeStopUpgrade();
    }

    public String getErrorMessage(int code) {
        switch (code) {
            case -1:
                return "empty SSID";
            default:
                return lxPro.GetEidInFo(code);
        }
    }

    // ---- CameraController events (main thread) ----

    @Override
    public void onJpeg(CameraController ctrl, byte[] data) {
        StreamCallback cb = streamCallback;
        if (cb == null) return;
        lxPro.lgFrameInFo info = new lxPro.lgFrameInFo();
        info.FrameType = 1;
        info.FrameBuf = data;
        cb.onSdkStreamFrame(ctrl, info);
    }

    @Override
    public void onConnectionChanged(CameraController ctrl, boolean hasConn) {
        StateCallback cb = stateCallback;
        if (cb != null) {
            cb.onSdkConnectionState(ctrl, hasConn ? BaseCamera.State.Ed : BaseCamera.State.Dis);
            cb.onSdkStateChanged(hasConn ? SdkState.Uav : SdkState.None);
        }
    }

    @Override
    public void onCtlMsg(CameraController ctrl, byte[] data) {
        // A version reply is a connection: the device goes into the connection records with its
        // firmware version.
        if (data.length > 2 && data[0] == 0x01 && (data[1] & 0xff) == 101) {
            String version = new String(data, 2, data.length - 2);
            String ssid = AppUtils.getWifiSsid(context);
            String name = TextUtils.isEmpty(ssid) || ssid.startsWith("<") ? version.split(",")[0] : ssid;
            // CameraController parsed this reply before passing it on.
            String firmware = ctrl.getVerInfo().version;
            DeviceManager.getInstance().addDevice(name, firmware != null ? firmware : "");
        }
        DataCallback cb = dataCallback;
        if (cb != null) cb.onUavSerialData(ctrl, data);
    }

    @Override
    public void onTrack(CameraController ctrl, int nCount, CameraController.TrackData trackData) {
        TrackCallback cb = trackCallback;
        if (cb != null) cb.onPalmTrackEvent(nCount, new UavProtocol.TrackBox(trackData));
    }

    @Override
    public void onUpdateProgress(CameraController ctrl, int errno, float progress) {
        UpgradeListener l = upgradeListener;
        if (l != null) l.onUpgradeProgress(ctrl, errno, progress);
    }
}
