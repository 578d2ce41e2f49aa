/*
 * Holds compile-time constants: two feature flags, a firmware file name, and the recording and
 * photo folder names.
 */
package com.briviLio;

public class lxConfig{
    public static final boolean bEnableSceneBtn = false;
    public static final boolean bShowFpsText = false;

    public static final String FirmwareName = "JL_ACSFC_pk.bfu";
    public static final String eRecordFolder = "YN Fly REC";
    public static final String ePhotoFolder = "YN Fly PIC";
}
