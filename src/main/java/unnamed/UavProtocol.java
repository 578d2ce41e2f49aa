package unnamed;

/** The UAV SDK's data as the screens read it. */
public class UavProtocol {
    /** A tracked box, normalised 0..1 with y growing down (CameraController.TrackData in order). */
    public static class TrackBox {
        public float left, top, right, bottom;

        public TrackBox(CameraController.TrackData data) {
            left = data.left;
            top = data.top;
            right = data.right;
            bottom = data.bottom;
        }
    }

    /** The device's DIY flags: its two single-bit flags say hand flow and person follow are off. */
    public static class DiyInfo {
        public final CameraController.DiyInfo diy;
        public int handFlowDisabled;
        public int personFlowDisabled;

        public DiyInfo(CameraController.DiyInfo diy) {
            this.diy = diy;
            handFlowDisabled = diy.handFlowDisabled;
            personFlowDisabled = diy.personFollowDisabled;
        }

        public long getValue() {
            return diy.getValue();
        }
    }
}
