package unnamed;

/**
 * The 8-byte flight-control frame: 0x66, aileron, elevator, throttle, rudder, flags, the XOR of
 * bytes 1 to 5, 0x99. Sticks are 0..1 with 0x80 at the centre 0.5; the speed level scales the
 * aileron, elevator and rudder deflection (30, 60, 100 %); a trim (0..1, centre 0.5) moves its
 * stick by up to 32 steps. Flags: up 0x01, down 0x02, stop 0x04, roll 0x08, headless 0x10,
 * back 0x20, light 0x40, gyro check 0x80. The UAV SDK takes the same frame.
 */
public class FlyControlPacket {
    public float throttle = 0.5f, rudder = 0.5f, aileron = 0.5f, elevator = 0.5f;
    public float throttleTrim = 0.5f, rudderTrim = 0.5f, aileronTrim = 0.5f, elevatorTrim = 0.5f;
    public boolean up, down, stop, roll, back, headless, gyroCheck, light, handFlow, personFollow;
    public int speed = 0;

    public static final float[] SPEED_SCALE = {0.3f, 0.6f, 1.0f};

    public static byte stickByte(float value, float trim, float scale) {
        float v = Math.max(0, Math.min(1, value));
        int b = Math.round(((v - 0.5f) * scale + 0.5f) * 255) + Math.round((trim - 0.5f) * 64);
        return (byte) Math.max(0, Math.min(255, b));
    }

    public byte[] buildPacket() {
        float scl = SPEED_SCALE[Math.max(0, Math.min(2, speed))];
        byte[] pkt = new byte[8];
        pkt[0] = 0x66;
        pkt[1] = stickByte(aileron, aileronTrim, scl);
        pkt[2] = stickByte(elevator, elevatorTrim, scl);
        pkt[3] = stickByte(throttle, throttleTrim, 1);
        pkt[4] = stickByte(rudder, rudderTrim, scl);
        pkt[5] = (byte) ((up ? 0x01 : 0) | (down ? 0x02 : 0) | (stop ? 0x04 : 0) | (roll ? 0x08 : 0)
                | (headless ? 0x10 : 0) | (back ? 0x20 : 0) | (light ? 0x40 : 0) | (gyroCheck ? 0x80 : 0));
        pkt[7] = (byte) 0x99;
        setChecksum(pkt);
        return pkt;
    }

    public byte[] buildUavPacket() {
        return buildPacket();
    }

    public static void setChecksum(byte[] pkt) {
        pkt[6] = (byte) (pkt[1] ^ pkt[2] ^ pkt[3] ^ pkt[4] ^ pkt[5]);
    }

    /** A flip along the elevator axis: value 0xFF forward, 0x00 back. */
    public void setCrossRoll(byte[] pkt, byte value, int isUav) {
        pkt[2] = value;
        setChecksum(pkt);
    }

    /** A flip along the aileron axis: value 0xFF right, 0x00 left. */
    public void setCoupledRoll(byte[] pkt, byte value, int isUav) {
        pkt[1] = value;
        setChecksum(pkt);
    }
}
