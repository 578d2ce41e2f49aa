package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

/**
 * A camera back end behind CameraConstants (CameraController is the UAV SDK one): its stream,
 * its commands and what the connected device reports it can do.
 */
public abstract class BaseCamera {
    /** Ed: connected, Dis: disconnected. */
    public enum State {
        Ed, Dis
    }

    protected long lastJpegTime = 0;
    protected int jpegIdleCount = 0;

    public abstract int getDeviceType();

    public abstract int connect();

    public abstract int sendCtlMsg(byte[] data);

    public abstract int querySceneInfo();

    public abstract int queryCameraInfo();

    public abstract int queryBiCamera();

    public abstract int setBiCameraMode(int state);

    public abstract int getCameraCapability(boolean forRecord);

    public abstract Point getPreviewSize(int maxWidth, int maxHeight, int videoFormat);

    public abstract int getTotalCameras();

    public abstract CameraManager.CameraType getCameraType();

    public abstract void restoreState(Bundle bundle);

    public abstract String getCameraName(int index);

    public abstract int init(Context context);

    public abstract int getSceneIndex(int sceneType);

    public abstract int getSceneCount();

    public abstract void pauseStream();

    public abstract void resumeStream();

    public abstract void release();

    public abstract boolean isUpdating();

    public abstract boolean isFrameFresh();

    public abstract boolean isFlowDevice();

    public abstract boolean isMirrored();

    public abstract boolean isRollCamera();

    public abstract boolean hasDiy();

    public abstract boolean isCmdSupported();

    public abstract boolean isMultiScene();

    public abstract boolean isDualLens();

    public abstract boolean isBiCamera();

    public abstract CameraController.DiyInfo getDiyInfo();

    public abstract int getCurrentCamera();

    public abstract int sendWifiSsid(String serviceName);

    public abstract int setFlip(boolean isOn);

    public abstract int setResolutionIndex(int index);

    public abstract int setPassword(String password);

    public abstract int switchCamera(boolean status);

    public abstract void setRotation(int flag);

    public abstract int setDefaultCamera();

    public abstract boolean setPalmTrack(boolean isCheck);

    public abstract boolean startPersonTrack(float x, float y);

    public abstract void stopPersonTrack();

    public String getSdkName() {
        return getCameraType().name();
    }

    /** A device with front and back lenses (dual lens) can switch between them. */
    public boolean isSupFBCamera() {
        return isDualLens();
    }

    /** Asks the device for its camera information; the reply arrives as a control message. */
    public int requestInfo() {
        return queryCameraInfo();
    }

    /** No back end here reports a fisheye lens. */
    public boolean isFisheye() {
        return false;
    }
}
