package unnamed;

import static org.junit.Assert.assertEquals;

import com.example.sdk.UAVSDK;

import org.junit.Test;

/** The control frame's rules: clamping, speed, trims, flags, the roll patches and the checksum. */
public class FlyControlPacketTest {
    @Test
    public void frameLayout() {
        FlyControlPacket p = new FlyControlPacket();
        p.light = true;
        assertEquals("66 80 80 80 80 40 40 99", UAVSDK.hex(p.buildUavPacket()));
        // A path offset takes the aileron past 1: clamped; full speed; throttle is never scaled
        p.aileron = 1.4f;
        p.elevator = 0;
        p.throttle = 1;
        p.speed = 2;
        p.back = true;
        assertEquals("66 ff 00 ff 80 60 e0 99", UAVSDK.hex(p.buildPacket()));
        // Trims of 34/64 and 31/64 move their sticks by +2 and -1
        p.aileron = p.elevator = p.throttle = 0.5f;
        p.rudderTrim = 34 / 64f;
        p.throttleTrim = 31 / 64f;
        p.speed = 0;
        byte[] pkt = p.buildPacket();
        assertEquals("66 80 80 7f 82 60 9d 99", UAVSDK.hex(pkt));
        // Flips patch the elevator (cross) or aileron (coupled) byte and keep the checksum right
        p.setCrossRoll(pkt, (byte) -1, 1);
        p.setCoupledRoll(pkt, (byte) 0, 1);
        assertEquals("66 00 ff 7f 82 60 62 99", UAVSDK.hex(pkt));
    }
}
