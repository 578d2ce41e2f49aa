package com.briviLio;

import java.util.Locale;

/**
 * Stand-in for the FLD camera SDK's protocol class (com.briviLio.lxPro, part of a vendor library
 * that cannot be had here): the JSON keys and ids of its command channel, the frame holder its
 * stream hands out, and the text of its error ids.
 */
public class lxPro {
    /** One stream frame: FrameType 1 is an encoded image (JPEG), 2 a raw W x H buffer. */
    public static class lgFrameInFo {
        public int W = 0;
        public int H = 0;
        public int FrameType = 0;
        public byte[] FrameBuf = null;
    }

    /** The command envelope: every JSON message names its command id under this key. */
    public static class lxCmd {
        public static String keyCmd() {
            return "cmd";
        }
    }

    /** Device callback command: the device took a picture or changed its record state. */
    public static class lgDevCbk {
        public static int getKId() {
            return 1;
        }

        public static String keyDevCbkPic() {
            return "pic";
        }

        public static String keyDevCbkRec() {
            return "rec";
        }
    }

    /** String-setting command. */
    public static class lgStrSet {
        public static int getKId() {
            return 2;
        }
    }

    /** Text for an error id: 0 and above is success. */
    public static String GetEidInFo(int eid) {
        if (eid >= 0) return "ok";
        return String.format(Locale.ENGLISH, "error %d (0x%08x)", eid, eid);
    }
}
