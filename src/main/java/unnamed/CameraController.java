/*
 * Bridges a native camera SDK to app callbacks. Control messages, JPEG frames, tracking boxes and
 * update progress arrive through the DataListener methods, change shared connection state, and are
 * re-posted through a Handler to the registered listeners. A version reply is parsed into VerInfo:
 * its date token decides whether text commands are supported, and its "I=" hex field decodes into
 * DiyInfo capability fields. Scene replies are parsed into SceneInfo. A Poller thread watches the
 * time of the last frame, marks the device offline after two seconds of silence, and requests the
 * version about once a second while idle. init must run first, because it registers this object
 * with the SDK and starts the poller.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.example.sdk.UAVSDK;

import java.util.Locale;

public class CameraController extends BaseCamera implements UAVSDK.DataListener {

    /**
     * Shared instance created when the class loads; getInstance returns it.
     */
    private static final CameraController instance = new CameraController();

    /**
     * Both listeners are read inside posted runnables, so a listener set later still receives
     * callbacks that are already queued. A null listener drops them.
     */
    private Listener listener = null;
    private ProgressListener progressListener = null;
    private UAVSDK sdk;
    private final SceneInfo sceneInfo = new SceneInfo();
    private final VerInfo verInfo = new VerInfo();

    /**
     * -1 means no rotation has been sent since the last connect or disconnect, so the next
     * setRotation call always goes through.
     */
    private int lastRotateFlag = -1;
    /**
     * The no-argument Handler binds to the Looper of the thread that built the instance, and every
     * listener callback runs there.
     */
    private final Handler handler = new Handler();
    private boolean active = true;
    private Poller poller = null;
    /**
     * Set by control message 1/105. Cleared by a version reply or by a frame that arrives while
     * online.
     */
    private boolean updating = false;
    /**
     * True between nativeStart and nativeStop. It keeps connect, resumeStream and pauseStream from
     * starting or stopping the stream twice.
     */
    private boolean connected = false;
    /**
     * True from a version reply until a 1/106 message or a frame timeout. It gates JPEG delivery,
     * rotation commands and isFrameFresh.
     */
    private boolean online = false;
    /**
     * True while offline. The poller requests the version only while this is set.
     */
    private boolean idle = true;
    /**
     * Time in milliseconds of the last JPEG. 0 means no frame since start or since the last
     * timeout, and the poller skips all checks then.
     */
    private long lastFrameTime = 0;

    /**
     * One object is reused for every track callback, so a listener may see values written by a
     * later callback before its runnable runs.
     */
    private final TrackData trackData = new TrackData();

    public static class TrackData {
        public float left = 0;
        public float top = 0;
        public float right = 0;
        public float bottom = 0;

        /**
         * Resetting first means a null array or one with fewer than four values leaves all four
         * edges at zero.
         */
        public void update(float[] data) {
            reset();
            if (data != null && data.length >= 4) {
                left = data[0];
                top = data[1];
                right = data[2];
                bottom = data[3];
            }
        }

        public void reset() {
            left = 0;
            top = 0;
            right = 0;
            bottom = 0;
        }

        @Override
        public String toString() {
            // Each edge is printed five wide with one decimal, e.g. {  1.0, 20.5,100.0,  3.2}.
            return String.format(Locale.ENGLISH, "{%5.1f,%5.1f,%5.1f,%5.1f}",
                    left, top, right, bottom
            );
        }
    }

    /**
     * Holds the scene index, scene count, bicam mode and camera count the device reports. A scene
     * of -1 means not yet known.
     */
    public static class SceneInfo {
        private int scene = -1;
        private int max = 0;
        private int bicam = 0;
        private int cam = 0;

        public SceneInfo() {
            reset();
        }

        public static int getScene(SceneInfo sceneinfo) {
            return sceneinfo.scene;
        }

        public static int getMax(SceneInfo sceneinfo) {
            return sceneinfo.max;
        }

        public static int getBiCam(SceneInfo sceneinfo) {
            return sceneinfo.bicam;
        }

        public static int getCam(SceneInfo sceneinfo) {
            return sceneinfo.cam;
        }

        /**
         * Returns -1 if either string is empty or the key is absent, and -2 if the key ends the
         * string. Otherwise it returns the run of digits right after the first match. For
         * "scene=12,max=3", key "scene=" gives 12 and "max=" gives 3. A non-digit right after the
         * key gives 0.
         */
        public static int parseIntAfter(String key, String src) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(src) || !src.contains(key)) {
                return -1;
            }
            src = src.substring(src.indexOf(key) + key.length());
            if (TextUtils.isEmpty(src)) {
                return -2;
            }
            // Leading decimal digits only
            int val = 0;
            for (int i = 0; i < src.length(); i++) {
                char ch = src.charAt(i);
                if (ch < '0' || ch > '9') {
                    break;
                }
                val *= 10;
                val += ch - '0';
            }
            return val;
        }

        public static String sceneCommand() {
            return "cmd=3";
        }

        public static String infoCommand() {
            return "cmd=2";
        }

        public static String bicamCommand(int state) {
            // The state goes in the high byte and 0x01 in the low byte, printed in hex: state 1
            // gives "cmd=101" and state 0 gives "cmd=1".
            return String.format(Locale.ENGLISH,"cmd=%x", (state << 8) | 0x01);
        }

        public static String bicamQuery() {
            return "cmd=4";
        }

        public void reset() {
            scene = -1;
            max = 0;
            bicam = 0;
            cam = 0;
        }

        /**
         * Returns -1 unless the text starts with "<e=". It returns 1 when a scene field was read,
         * 2 when a bicam field was read (overriding 1), and 0 otherwise. Fields not present keep
         * their earlier values. "<e=0,scene=1,max=3>" sets scene 1 and max 3 and returns 1.
         */
        public int parse(String str) {
            int nRes = 0;
            if (TextUtils.isEmpty(str) || !str.startsWith("<e=")) {
                return -1;
            }
            if (str.contains("scene=")) {
                scene = parseIntAfter("scene=", str);
                if (str.contains("max=")) {
                    max = parseIntAfter("max=", str);
                }
                nRes = 1;
            }
            if (str.contains("bicam=")) {
                bicam = parseIntAfter("bicam=", str);
                // The key includes the leading comma so it cannot match the "cam=" inside
                // "bicam=". If no such key exists, cam becomes -1.
                cam = parseIntAfter(",cam=", str);
                nRes = 2;
            }

            return nRes;
        }
    }

    public static class DiyInfo {
        String rawValue = null;
        int recordMirrorMask, previewMirrorMask, nibble2, videoSizeCode, photoSizeCode;
        int nibble5, nibble6, handFlowDisabled, personFollowDisabled, dualLens;

        public DiyInfo() {
            reset();
        }

        /**
         * True whenever setValue got a non-empty string, even if hex parsing failed and every
         * field is zero.
         */
        public boolean hasValue() {
            return !TextUtils.isEmpty(rawValue);
        }

        /**
         * Repacks the fields into the same layout setValue reads, so the fields from "40000321"
         * give back 0x40000321. Bit 31 and above are never set.
         */
        public long getValue() {
            final long val = (dualLens & 1L) << 30 | ((personFollowDisabled & 1L) << 29) | ((handFlowDisabled & 1L) << 28) | ((nibble6 & 0xfL) << 24) |
                    ((nibble5 & 0xfL) << 20) | ((photoSizeCode & 0xfL) << 16) | ((videoSizeCode & 0xfL) << 12) |
                    ((nibble2 & 0xfL) << 8) | ((previewMirrorMask & 0xfL) << 4) | (recordMirrorMask & 0xfL);
            return val;
        }

        /**
         * An empty value resets everything. A value that fails to parse keeps rawValue but leaves
         * every field zero.
         */
        public void setValue(String value) {
            if (TextUtils.isEmpty(value)) {
                reset();
                return;
            }
            long val = 0;
            rawValue = value;
            try {
                val = Long.parseLong(value, 16);
            } catch (Exception e) {
                val = 0;
                LogUtil.e("DiyInFo", "Error: Long.parseLong(\"%s\", 10)", val);
            }
            // Bits 0-27 hold seven 4-bit fields and bits 28, 29 and 30 one flag each; "40000321"
            // gives recordMirrorMask=1, previewMirrorMask=2, nibble2=3 and dualLens=1.
            recordMirrorMask = (int)(val & 0x0f);
            previewMirrorMask = (int) ((val >> 4) & 0x0f);
            nibble2 = (int) ((val >> 8) & 0x0f);
            videoSizeCode = (int) ((val >> 12) & 0x0f);
            photoSizeCode = (int) ((val >> 16) & 0x0f);
            nibble5 = (int) ((val >> 20) & 0x0f);
            nibble6 = (int) ((val >> 24) & 0x0f);
            handFlowDisabled = (int) ((val >> 28) & 0x01);
            personFollowDisabled = (int) ((val >> 29) & 0x01);
            dualLens = (int) ((val >> 30) & 0x01);
        }

        public void reset() {
            rawValue = null;
            recordMirrorMask = previewMirrorMask = nibble2 = videoSizeCode = photoSizeCode = 0;
            nibble5 = nibble6 = handFlowDisabled = personFollowDisabled = dualLens = 0;
        }
    }

    /**
     * Fields parsed from the device version string, plus the DiyInfo decoded from its "I=" part.
     */
    public static class VerInfo {
        public String rawInfo = null;
        public String lastPart = null;
        public String startType = null;
        public String resolution = null;
        public String version = null;
        public String date = null;
        public String beta = null;
        public boolean unused = false;
        public final DiyInfo diy = new DiyInfo();
        public int versionCode = 0;
        public boolean flowFlag = false;
        public boolean noFlowFlag = false;
        public boolean newFirmware = false;

        /**
         * reset does not touch rawInfo, so both calls are needed for a fully empty object.
         */
        public VerInfo() {
            clearRawInfo();
            reset();
        }

        public static boolean isNewFirmware(VerInfo info) {
            return info.newFirmware;
        }

        public boolean isFlow() {
            return flowFlag;
        }

        public boolean isNoFlow() {
            return noFlowFlag;
        }

        /**
         * 0x00010100 is version V1.1.0 in the versionCode packing. A startType containing "SS60X"
         * also qualifies on any version.
         */
        public boolean isSs60x() {
            return isVersionAtLeast(0x00010100) ||
                    (!TextUtils.isEmpty(startType) && startType.contains("SS60X"));
        }

        public boolean hasImageFunction() {
            return diy.hasValue();
        }
        public void clearRawInfo() {
            rawInfo = null;
        }

        /**
         * versionCode packs major, minor and patch into bytes, e.g. V1.2.3 is 0x010203.
         */
        public boolean isVersionAtLeast(int verVal) {
            return versionCode >= verVal;
        }

        /**
         * Splits on commas. An "I=" part feeds DiyInfo. Every other part is split on underscores:
         * the first token becomes startType, and later tokens are sorted by suffix or prefix.
         * Later parts overwrite earlier ones. "FLOW_720P_V1.2.3" gives startType FLOW, resolution
         * 720P, version V1.2.3 and versionCode 0x010203. Returns false only for empty input.
         */
        public boolean parseVerInfo(String verInfo) {
            reset();
            rawInfo = verInfo;
            if (TextUtils.isEmpty(rawInfo)) {
                return false;
            }
            String[] sParts = rawInfo.split(",");
            if (sParts == null) {
                return false;
            }
            for (String sPart : sParts) {
                if (sPart.startsWith("I=")) {
                    diy.setValue(sPart.substring(2));
                } else {
                    lastPart = sPart;
                    String[] subParts = sPart.split("_");
                    int idx = 0;
                    for (String subPart : subParts) {
                        if (idx == 0) {
                            startType = subPart;
                        } else {
                            // The suffix test runs before the V prefix test, so a token such as
                            // "V2K" counts as a resolution.
                            if (subPart.endsWith("P") || subPart.endsWith("K") || subPart.endsWith("p") || subPart.endsWith("k")) {
                                resolution = subPart;
                            } else {
                                if (subPart.startsWith("V") || subPart.startsWith("v")) {
                                    version = subPart;
                                } else {
                                    // A date token must start with '2' and be exactly eight
                                    // characters. Anything left over becomes beta, and the last
                                    // such token wins.
                                    if (subPart.startsWith("2") && subPart.length() == 8) {
                                        date = subPart;
                                    } else {
                                        beta = subPart;
                                    }
                                }
                            }
                        }
                        idx++;
                    }
                    // A second pass derives versionCode from any V token with at least three
                    // dot-separated parts. Each part is masked to eight bits, so 256 wraps to 0. A
                    // parse failure keeps the previous code.
                    for (String subPart : subParts) {
                        if (subPart.startsWith("V") || subPart.startsWith("v")) {
                            String[] vi = subPart.split("\\.");
                            if (vi != null && vi.length >= 3) {
                                if (vi[0].length() > 1) {
                                    try {
                                        int h = Integer.parseInt(vi[0].substring(1));
                                        int m = Integer.parseInt(vi[1]);
                                        int l = Integer.parseInt(vi[2]);
                                        versionCode = ((h & 0xff) << 16) | ((m & 0xff) << 8) | (l & 0xff);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The flags come from the startType of the last non-"I=" part.
            flowFlag = !TextUtils.isEmpty(startType) && (startType.startsWith("FLOW") || startType.startsWith("(FLOW)"));
            noFlowFlag = !TextUtils.isEmpty(startType) && startType.startsWith("(NOFLOW)");
            // A plain string comparison against a fixed eight-character threshold. This is correct
            // only for tokens written with the same fixed-width digit layout.
            newFirmware = !TextUtils.isEmpty(date) && date.compareTo("20211218") >= 0;
            LogUtil.log("lxUavSdk",
                    "VerInFo: start:%s  resolution:%s  ver:%s(0x%08x)  date:%s(%d)  beta:%s  bFlow:%d  bNoFlow:%d  imgFun:0x%05x  (is/no)Flow:%d,%d", startType, resolution, version,
                    versionCode, date, newFirmware ? 1 : 0, beta, isFlow() ? 1 : 0, isNoFlow() ? 1 : 0, diy.getValue(),
                    flowFlag ? 1 : 0, noFlowFlag ? 1 : 0
            );
            return true;
        }

        /**
         * Returns null when no image-function value exists. The landscape test is strict, so a
         * square request starts from the portrait pair, but the max below makes it square anyway.
         * For example, format 2, videoSizeCode 2 and 1920x1080 give 1280x720, while a code of 3
         * with width equal to height gives 1920x1920.
         */
        public Point computePreviewSize(int width, int height, int deffmt) {
            if (!hasImageFunction()) {
                return null;
            }
            // Format 1 reads photoSizeCode, format 2 reads videoSizeCode; any other format falls
            // through to the requested size.
            int sizeCode = (deffmt == 1) ? diy.photoSizeCode : ((deffmt == 2) ? diy.videoSizeCode : -1);
            boolean isLand =  width > height;
            Point pt;
            switch (sizeCode) {
                case 1: // 480
                    pt = isLand ? new Point(640, 480) : new Point(480, 640);
                    break;
                case 2: // 720
                    pt = isLand ? new Point(1280, 720) : new Point(720, 1280);
                    break;
                case 3: // 1080
                    pt = isLand ? new Point(1920, 1080) : new Point(1080, 1920);
                    break;
                case 4: // 1536
                    pt = isLand ? new Point(2732, 1536) : new Point(1536, 2732);
                    break;
                case 5: // 2160
                    pt = isLand ? new Point(4096, 2160) : new Point(2160, 4096);
                    break;
                case 6: // 3456
                    pt = isLand ? new Point(6144, 3456) : new Point(3456, 6144);
                    break;
                case 7: // 4320
                    pt = isLand ? new Point(7864, 4320) : new Point(4320, 7864);
                    break;
                default:
                    // Unknown codes, and formats other than 1 or 2, return the requested size
                    // unchanged.
                    pt = new Point(width, height);
                    break;
            }
            if (width == height) {
                pt.y = pt.x = Math.max(pt.x, pt.y);
            }
            return pt;
        }

        public final void reset() {
            lastPart = null;
            startType = null;
            resolution = null;
            version = null;
            date = null;
            beta = null;
            versionCode = 0;
            flowFlag = false;
            noFlowFlag = false;
            newFirmware = false;
            diy.reset();
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,
                    "VerInFo: start:%s  resolution:%s  ver:%s(0x%08x)  date:%s(%d)  beta:%s  bFlow:%d  bNoFlow:%d  imgFun:0x%05x",
                    startType, resolution, version, versionCode,
                    date, newFirmware ? 1 : 0, beta,
                    isFlow() ? 1 : 0, isNoFlow() ? 1 : 0, diy.getValue()
            );
        }
    }

    /**
     * Every method is called through the Handler, never directly on the SDK callback thread.
     */
    public interface Listener {
        void onJpeg(CameraController ctrl, byte[] data);

        void onConnectionChanged(CameraController ctrl, boolean hasConn);

        void onCtlMsg(CameraController ctrl, byte[] data);

        void onTrack(CameraController ctrl, int nCount, TrackData trackData);
    }

    public interface ProgressListener {
        void onUpdateProgress(CameraController ctrl, int errno, float progress);
    }

    /**
     * Only fetches the SDK instance. Native setup waits for init.
     */
    public CameraController() {
        active = true;
        lastFrameTime = 0;
        sdk = UAVSDK.getInstance();
    }

    public static CameraController getInstance() {
        return instance;
    }

    @Override
    public int getDeviceType() {
        return 1;
    }

    public void requestVersion() {
        sdk.nativeGetVersion();
    }

    /**
     * Always returns 0. A second call before pauseStream does nothing.
     */
    @Override
    public int connect() {
        if (!connected) {
            connected = true;
            sdk.nativeStart();
        }

        return 0;
    }

    @Override
    public int sendCtlMsg(byte[] data) {
        // data must be non-null, and its full length is sent.
        sdk.nativeSendCtlMsg(data, data.length);
        return 0;
    }

    public final void setSsidInfo(String serviceName) {
        sceneInfo.parse(serviceName);
    }

    /**
     * These queries return -1 on firmware without command support. Otherwise they return the byte
     * count from sendWifiSsid.
     */
    @Override
    public int querySceneInfo() {
        return isCmdSupported() ? sendWifiSsid(SceneInfo.sceneCommand()) : -1;
    }

    @Override
    public int queryCameraInfo() {
        return isCmdSupported() ? sendWifiSsid(SceneInfo.infoCommand()) : -1;
    }

    @Override
    public int queryBiCamera() {
        return isCmdSupported() ? sendWifiSsid(SceneInfo.bicamQuery()) : -1;
    }

    @Override
    public int setBiCameraMode(int state) {
        // Requires isMultiScene, which is stricter than the queries: a known scene and more than
        // one scene.
        return isMultiScene() ? sendWifiSsid(SceneInfo.bicamCommand(state)) : -1;
    }

    /**
     * Dispatches on the first two bytes, so data needs at least two. For type 0x01, subtype 101 is
     * a version reply, 103 a scene or bicam reply, 105 marks an update in progress, and 106 is a
     * disconnect. Every message except 106 is also forwarded to onCtlMsg.
     */
    @Override
    public void handleCtlMsg(final byte[] data, final long len) {
        if ((data[0]&0xff) == 0x01)
        {
            if ((data[1]&0xff) == 101)
            {
                // The text is built from every byte after the two-byte header to the end of the
                // array, using the default charset.
                String version = new String(data, 2, data.length - 2);
                parseVersion(version);
                // parseVersion must run before this test, because isCmdSupported reads the newly
                // parsed date. The queries go out only on the first reply after being offline, and
                // their answers come back as 1/103.
                if (!online) {
                    sceneInfo.reset();
                    if (isCmdSupported()) {
                        queryCameraInfo();
                        querySceneInfo();
                    }
                }
                idle = false;
                online = true;
                updating = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConnectionChanged(CameraController.this, true);
                        }
                    }
                });
            } else if ((data[1]&0xff) == 103){
                String serviceName = new String(data, 2, data.length - 2);
                setSsidInfo(serviceName);
            } else if ((data[1]&0xff) == 105) {
                updating = true;
            } else if ((data[1]&0xff) == 106) {
                // Clears the same state as the poller timeout. The early return keeps this message
                // from reaching onCtlMsg.
                lastRotateFlag = -1;
                lastFrameTime = 0;
                verInfo.clearRawInfo();
                online = false;
                idle = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConnectionChanged(CameraController.this, false);
                        }
                    }
                });
                return;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCtlMsg(CameraController.this, data);
                }
            }
        });
    }

    @Override
    public void handleJpeg(final byte[] jpeg, final long size, final byte encodeType, final int cmdInfo) {

        // Frames refresh the timestamp the poller reads even while offline. A frame received while
        // offline is not delivered, but it restarts the poller's version requests, which is how
        // the device comes back online.
        lastJpegTime = lastFrameTime = System.currentTimeMillis();
        jpegIdleCount = 0;
        if (online) {
            updating = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onJpeg(CameraController.this, jpeg);
                    }
                }
            });
        }
    }

    @Override
    public void handleTrack(int nCount, float[] trackData) {
        // The shared object is filled on the callback thread before posting, and the listener gets
        // that same object.
        CameraController.this.trackData.update(trackData);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTrack(CameraController.this, nCount, CameraController.this.trackData);
                }
            }
        });
    }

    @Override
    public void handleUpdateMsg(final int msg, final int progress) {
        // Maps msg to errno: 101→0, 102→-1, 103→1, 104→2, 105→-2, 106→-3, 200→3, and anything
        // above 200→-4. Message 100 and other values up to 199, including negatives, are ignored.
        // The progress value is divided by 100, so 50 becomes 0.5.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int errno;
                switch (msg) {
                    case 200:
                        errno = 3;
                        break;
                    case 100:
                        return;
                    case 101:
                        errno = 0;
                        break;
                    case 102:
                        errno = -1;
                        break;
                    case 103:
                        errno = 1;
                        break;
                    case 104:
                        errno = 2;
                        break;
                    case 105:
                        errno = -2;
                        break;
                    case 106:
                        errno = -3;
                        break;
                    default:
                        if (msg > 200) {
                            errno = -4;
                        } else {
                            return;
                        }
                        break;
                }
                if (progressListener != null) {
                    progressListener.onUpdateProgress(CameraController.this, errno, progress / 100.0f);
                }
            }
        });
    }

    @Override
    public int getCameraCapability(boolean forRecord) {
        if (!hasDiy()) {
            return 0;
        }
        // recordMirrorMask applies when recording and previewMirrorMask otherwise; 0 when no
        // image-function value exists.
        return forRecord ? verInfo.diy.recordMirrorMask : verInfo.diy.previewMirrorMask;
    }

    @Override
    public Point getPreviewSize(int maxWidth, int maxHeight, int videoFormat) {
        return verInfo.computePreviewSize(maxWidth, maxHeight, videoFormat);
    }

    @Override
    public int getTotalCameras() {
        // Reports the camera count from the scene reply only for dual-lens devices with command
        // support, and 0 otherwise.
        return isCmdSupported() && isDualLens() ? SceneInfo.getCam(sceneInfo) : 0;
    }

    @Override
    public CameraManager.CameraType getCameraType() {
        return CameraManager.CameraType.Uav;
    }

    @Override
    public void restoreState(Bundle bundle) {

    }

    /**
     * Both listeners are replaced together, and passing null removes one.
     */
    public void setListeners(Listener listener, ProgressListener progressListener) {
        this.listener = listener;
        this.progressListener = progressListener;
    }

    @Override
    public String getCameraName(int index) {
        return "";
    }

    /**
     * Clears scene info, initializes the native SDK and registers this object for callbacks before
     * starting the poller. No frames flow until connect or resumeStream starts the stream.
     */
    @Override
    public int init(Context context) {
        sceneInfo.reset();
        sdk.nativeInit();
        sdk.setDataListener(this);

        startPoller();
        return 0;
    }

    @Override
    public int getSceneIndex(int sceneType) {
        // For type 1 with more than one scene, returns the next scene cyclically: scene 2 of 3
        // gives 0. Otherwise it returns the current scene, which may be -1.
        return (sceneType == 1 && SceneInfo.getMax(sceneInfo) > 1) ?
                ((SceneInfo.getScene(sceneInfo) + 1) % SceneInfo.getMax(sceneInfo)) :
                SceneInfo.getScene(sceneInfo);
    }

    @Override
    public int getSceneCount() {
        return isCmdSupported() ? SceneInfo.getMax(sceneInfo) : 0;
    }

    @Override
    public void pauseStream() {
        if (connected) {
            connected = false;
            sdk.nativeStop();
        }
    }

    @Override
    public void resumeStream() {
        if (!connected) {
            connected = true;
            sdk.nativeStart();
        }
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isUpdating() {
        return updating;
    }

    @Override
    public boolean isFrameFresh() {
        // The 1500 ms window is shorter than the poller's 2000 ms timeout. Between those two
        // limits, frames count as stale while the device still counts as online.
        return online && System.currentTimeMillis() - lastFrameTime < 1500;
    }

    @Override
    public boolean isFlowDevice() {
        return verInfo.isFlow();
    }

    @Override
    public boolean isMirrored() {
        return false;
    }

    @Override
    public boolean isRollCamera() {
        return verInfo.isSs60x();
    }

    @Override
    public boolean hasDiy() {
        return verInfo.hasImageFunction();
    }

    @Override
    public boolean isCmdSupported() {
        // False until a version with a date at or after the threshold has been parsed.
        return VerInfo.isNewFirmware(verInfo);
    }

    @Override
    public boolean isMultiScene() {
        return isCmdSupported() && SceneInfo.getScene(sceneInfo) > -1 && SceneInfo.getMax(sceneInfo) > 1;
    }

    @Override
    public boolean isDualLens() {
        return verInfo.diy.dualLens == 1;
    }

    @Override
    public boolean isBiCamera() {
        // True only for a reported bicam mode of 1 on a device whose DiyInfo does not flag two
        // lenses.
        return isCmdSupported() && SceneInfo.getBiCam(sceneInfo) == 1 && !isDualLens();
    }

    /** The camera mode the device last reported (its bicam reply), whatever its lenses. */
    public int getBiCamMode() {
        return SceneInfo.getBiCam(sceneInfo);
    }

    public VerInfo getVerInfo() {
        return verInfo;
    }

    public void parseVersion(String version) {
        verInfo.parseVerInfo(version);
    }

    @Override
    public DiyInfo getDiyInfo() {
        return verInfo.diy;
    }

    @Override
    public int getCurrentCamera() {
        return 0;
    }

    @Override
    public int sendWifiSsid(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return -1;
        }
        // The formatted text must fit in the 126 bytes after the two-byte header. "cmd=3" becomes
        // a 19-byte payload, so 21 bytes are sent and 21 is returned. Empty input returns -1 and
        // sends nothing.
        String orgData = String.format(Locale.ENGLISH, "<i=2^bf_ssid=%s>", serviceName);

        byte[] result = orgData.getBytes();
        byte[] sendData = new byte[128];
        sendData[0] = 0x01;
        sendData[1] = 103;
        for (int i = 0; i < result.length; i++) {
            sendData[i + 2] = result[i];
        }
        sdk.nativeSendCustomMsg(sendData, result.length + 2);

        return result.length + 2;
    }

    @Override
    public int setFlip(boolean isOn) {
        // These setters do nothing and return -1 for every input.
        return -1;
    }

    @Override
    public int setResolutionIndex(int index) {
        return -1;
    }

    @Override
    public int setPassword(String password) {
        return -1;
    }

    /**
     * @param status true 光流镜头   false 主镜头
     */
    @Override
    public int switchCamera(boolean status) {
    	
        // Always returns 0, whatever the SDK does.
        sdk.nativeSetCameraIndex(status ? 1 : 0);
        return 0;
    }

    @Override
    public void setRotation(int flag) {

        // lastRotateFlag is reset to -1 on disconnect, so the rotation is sent again after
        // reconnection; repeating the same value while online sends nothing.
        if (!online || lastRotateFlag == flag) {
            return;
        }
        // The flag is recorded before sending, so a repeated value is skipped even if the native
        // call had no effect.
        lastRotateFlag = flag;
        sdk.nativeSetCameraRotate180(flag);
    }


    @Override
    public int setDefaultCamera() {
        // Selects index 0, the same as switchCamera(false).
        sdk.nativeSetCameraIndex(0);
        return 0;
    }

    @Override
    public boolean setPalmTrack(boolean isCheck) {

        // Returns true in both directions, whatever the SDK does.
        if (isCheck) {
            sdk.nativeStartPalmTrack();
        } else {
            sdk.nativeStopPalmTrack();
        }
        return true;
    }

    @Override
    public boolean startPersonTrack(float x, float y) {
        sdk.nativeStartPersonTrack(x, y);
        return true;
    }

    @Override
    public void stopPersonTrack() {
        sdk.nativeStopPersonTrack();
    }

    public final void startPoller() {
        // Stopping first means the null check always passes, so every call starts a fresh thread.
        stopPoller();
        if (poller == null) {
            poller = new Poller();
            poller.start();
        }
    }

    public final void stopPoller() {
        if (poller != null) {
            // The interrupt wakes the sleep, which throws, and run returns at once.
            poller.running = false;
            poller.interrupt();
            poller = null;
        }
    }

    /**
     * Reads and writes the outer object's state fields directly from its own thread.
     */
    public class Poller extends Thread {
        boolean running = true;
        boolean pollEnabled = true;
        int lastScene = -1;
        /**
         * Keeps version requests at least one second apart.
         */
        long lastPollTime = 0;
        long lastReply = 0;

        @Override
        public void run() {
            // Checks roughly every 5 ms until stopped.
            while (running) {
                try {
                    Thread.sleep(5);
                } catch (Exception ignored) {
                    return;
                }
                long now = System.currentTimeMillis();
                // With no frame since start or since the last timeout, there is nothing to time
                // out and no version polling.
                if (lastFrameTime == 0) {
                    continue;
                }
                // No frame for 2 s: treat the device as disconnected
                if (now - lastFrameTime > 2000) {
                    lastRotateFlag = -1;
                    lastFrameTime = 0;
                    verInfo.clearRawInfo();
                    online = false;
                    idle = true;
                    continue;
                }
                // Version requests repeat while idle. A 1/101 reply clears idle and stops them.
                if (idle && now - lastPollTime > 1000) {
                    lastPollTime = now;
                    requestVersion();
                }
            }
        }
    }
}
