package unnamed;

/** The kinds of camera back end. */
public class CameraManager {
    public enum CameraType {
        Uav
    }
}
