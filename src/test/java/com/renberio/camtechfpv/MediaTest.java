/*
 * Tests capture on ActCtrl's live view using the base class's start, run, act, sdk and uav: the
 * photo and record buttons, the drone's messages that trigger them, repeated snapshots for gesture
 * shooting, and palm and person follow writing the control packet. connect waits 1.5 s for the
 * link and then clears the list of played sounds, so each test sees only its own sounds. files
 * lists what was saved by folder and extension, and assertRecording reads back the first frame of
 * a recording.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.briviLio.lxConfig;
import com.briviLio.lxEglView;
import com.example.sdk.UAVSDK;
import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import unnamed.FileUtils;

/** Issue 5: photo, video, remote shutter, sounds, palm and person follow on the live view. */
public class MediaTest extends DeviceTestBase {
    File[] files(String folder, String ext) {
        // listFiles gives null when the folder does not exist, which is turned into an empty
        // array. Sorting gives a stable order.
        File[] list = new File(FileUtils.getFolderPath(act, folder)).listFiles((d, n) -> n.endsWith(ext));
        if (list == null) return new File[0];
        Arrays.sort(list);
        return list;
    }

    ShadowSoundPool sounds() {
        // The shadow of the application's SoundPool records which resources were played.
        return shadowOf(lxApplication.soundPool);
    }

    void connect() throws Exception {
        start();
        run(1500);
        assertTrue(act.camSdk.isConnected());
        // Without this, sounds played during connection could pass the later wasResourcePlayed
        // checks.
        sounds().clearPlayed();
    }

    @Test
    public void photoButtonSavesTheFrameWithSoundAndToast() throws Exception {
        connect();
        uav().screenshotBtn.performClick();
        File[] photos = files(lxConfig.ePhotoFolder, ".jpg");
        assertEquals(1, photos.length);
        // The name must be at least 16 digits followed by .jpg; the first argument puts the name
        // in the failure message.
        assertTrue(photos[0].getName(), photos[0].getName().matches("\\d{16,}\\.jpg"));
        byte[] jpg = UAVSDK.readAll(photos[0]);
        Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // The size the device reports for photos (I= photoSizeCode = 2: 1280x720)
        assertEquals(1280, bmp.getWidth());
        assertEquals(720, bmp.getHeight());
        assertTrue(sounds().wasResourcePlayed(R.raw.takephoto));
        assertEquals(act.getString(R.string.snapshot), ShadowToast.getTextOfLatestToast());
        // The drone goes away: no photo, a "please connect" toast
        sdk.linkUp = false;
        sdk.injectCtlMsg(new byte[]{0x01, 106});
        // Gives ActCtrl time to handle the message and switch to the Fld overlay.
        run(100);
        // Without a device the Fld view shows
        ((lxFldCtrlView) act.ctrlView.ctrlView).photoBtn.performClick();
        assertEquals(act.getString(R.string.plsConnect), ShadowToast.getTextOfLatestToast());
        // The count stays at one because the click with no device saved nothing.
        assertEquals(1, files(lxConfig.ePhotoFolder, ".jpg").length);
    }

    @Test
    public void photoOfADeviceWithoutSizesIsTakenAtTheFrameSize() throws Exception {
        // Set before connect so the device reports this version while connecting. With it the
        // photo comes out at the frame size, 320x240, and not at a size the device reports.
        System.setProperty("uavsdk.version", "UAV_720P_V1.1.0_20220301");
        connect();
        uav().screenshotBtn.performClick();
        byte[] jpg = UAVSDK.readAll(files(lxConfig.ePhotoFolder, ".jpg")[0]);
        Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertEquals(320, bmp.getWidth());
        assertEquals(240, bmp.getHeight());
    }

    @Test
    public void gestureShootingChecksFramesAgainAndAgain() throws Exception {
        connect();
        uav().gestureBtn.performClick();
        // 1.6 s is long enough for several snapshot cycles at a 300 ms re-arm.
        run(1600);
        // snapshot with callback, detection thread (finds nothing), re-armed 300 ms later
        assertTrue("" + act.snapshotCount, act.snapshotCount >= 3);
        // No photo, because detection found nothing.
        assertEquals(0, files(lxConfig.ePhotoFolder, ".jpg").length);
        // A snapshot that fails (no picture) while no frame comes: the next frames still ask again
        sdk.linkUp = false;
        run(500);
        // The snapshot is called directly with a null picture while frames are stopped, to act out
        // the failure the comment describes.
        act.glView.snapshot(0, 0, 1, null, act);
        int count = act.snapshotCount;
        sdk.linkUp = true;
        run(1000);
        // At least two more snapshots in the second after frames return shows that asking again
        // did not stop.
        assertTrue(count + " " + act.snapshotCount, act.snapshotCount >= count + 2);
    }

    void assertRecording(File video) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(video))) {
            // Only the header and the first frame are checked: the time must be under 200, the
            // bytes must decode, and the .pic cover must not be empty.
            byte[] magic = new byte[6];
            in.readFully(magic);
            assertEquals(lxEglView.REC_MAGIC, new String(magic));
            long time = in.readLong();
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            assertTrue(time < 200);
            assertNotNull(BitmapFactory.decodeByteArray(frame, 0, frame.length));
        }
        assertTrue(new File(video.getPath() + ".pic").length() > 0);
    }

    @Test
    public void recordButtonRecordsWithTimerAndSounds() throws Exception {
        connect();
        uav().recordBtn.performClick();
        // 2 while recording and 0 once stopped, as the asserts below check.
        assertEquals(2, act.glView.getRecState());
        assertTrue(sounds().wasResourcePlayed(R.raw.recode_start));
        // the timer runs: it reaches 00:01 (polled, so a slow machine does not skip past it)
        for (int i = 0; i < 150 && !"00:01".equals(uav().recordTimeView.getText().toString()); i++)
            run(20);
        assertEquals("00:01", uav().recordTimeView.getText().toString());
        uav().recordBtn.performClick();
        assertEquals(0, act.glView.getRecState());
        assertTrue(sounds().wasResourcePlayed(R.raw.recode_stop));
        File[] videos = files(lxConfig.eRecordFolder, ".mp4");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("\\d{16,}\\.mp4"));
        // Over 20,000 bytes, so more than a trivial file was written.
        assertTrue(videos[0].length() > 20 * 1000);
        assertRecording(videos[0]);
        // In the gallery (API 29 and up)
        try (Cursor c = act.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{videos[0].getName()}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void theDronesPhotoAndRecordMessagesWorkLikeTheButtons() throws Exception {
        connect();
        // 0x71 takes one photo, the same as the photo button.
        sdk.injectCtlMsg(new byte[]{0x00, 0x71});
        run(100);
        assertEquals(1, files(lxConfig.ePhotoFolder, ".jpg").length);
        sdk.injectCtlMsg(new byte[]{0x00, 0x72});
        run(300);
        assertTrue(uav().getRecordBtnState());
        assertEquals(2, act.glView.getRecState());
        // A second 0x72 stops the recording that the first one started.
        sdk.injectCtlMsg(new byte[]{0x00, 0x72});
        run(100);
        assertEquals(0, act.glView.getRecState());
        assertRecording(files(lxConfig.eRecordFolder, ".mp4")[0]);
        // The remote's 0x66 frame: code 2 takes one photo until another code re-arms it
        byte[] photo = {0x00, 0x66, 0x06, 0, 0, 2, 0};
        sdk.injectCtlMsg(photo);
        run(100);
        // The repeated code 2 adds nothing, so the count is two: one from 0x71 and one from the
        // first 0x66 frame.
        sdk.injectCtlMsg(photo);
        run(100);
        assertEquals(2, files(lxConfig.ePhotoFolder, ".jpg").length);
        // Code 0 re-arms the trigger, so the next code 2 takes the third photo.
        sdk.injectCtlMsg(new byte[]{0x00, 0x66, 0x06, 0, 0, 0, 0});
        sdk.injectCtlMsg(photo);
        run(100);
        assertEquals(3, files(lxConfig.ePhotoFolder, ".jpg").length);
    }

    @Test
    public void palmAndPersonFollowSteerThePackets() throws Exception {
        connect();
        uav().onoffBtn.performClick();
        // Palm follow: the palm moves to the upper right, throttle and rudder follow (speed 0)
        uav().handFlowBtn.performClick();
        assertTrue(act.camSdk.isHandFlowMode());
        assertEquals(View.VISIBLE, act.rectView.getVisibility());
        // The tracker's reported palm position, as fractions of the frame.
        sdk.trackX = 0.8f;
        sdk.trackY = 0.3f;
        run(800);
        // The whole last control message is compared as hex.
        assertEquals("66 80 80 aa 89 40 63 99", UAVSDK.hex(sdk.lastCtlMsg()));
        uav().handFlowBtn.performClick();
        assertFalse(act.camSdk.isHandFlowMode());
        // Person follow: safety dialog, then a tap on the target to the right
        uav().personFlowBtn.performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button is the one that goes on to target selection, as the
        // toast that follows shows.
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(50);
        assertEquals(act.getString(R.string.lossFollowSelectTheTarget), ShadowToast.getTextOfLatestToast());
        // A tap in window coordinates at (560, 240), right of the middle, picks the target.
        touch(MotionEvent.ACTION_DOWN, 560, 240);
        touch(MotionEvent.ACTION_UP, 560, 240);
        run(800);
        assertTrue(act.followingPerson);
        assertEquals("66 80 80 80 8b 40 4b 99", UAVSDK.hex(sdk.lastCtlMsg()));
        // Losing the track ends following and shows the loss toast.
        sdk.loseTrack();
        run(100);
        assertFalse(act.followingPerson);
        assertEquals(act.getString(R.string.lossFollowing), ShadowToast.getTextOfLatestToast());
        // The target again, then Follow off: no box arrives any more, and the right stick moves the elevator
        touch(MotionEvent.ACTION_DOWN, 560, 240);
        touch(MotionEvent.ACTION_UP, 560, 240);
        run(300);
        assertTrue(act.followingPerson);
        // A second press turns person follow off.
        uav().personFlowBtn.performClick();
        run(500);
        assertFalse(act.followingPerson);
        // Dragging the right stick up 70 px from its centre, half of the 140 px half-pad, gives
        // 0.5 + 0.25 = 0.75.
        touch(MotionEvent.ACTION_DOWN, 600, 338);
        touch(MotionEvent.ACTION_MOVE, 600, 268);
        run(200);
        assertEquals(0.75f, act.commandPacket.elevator, 1e-3);
    }
}
