/*
 * Robolectric tests of the media album. Each test seeds photos and videos with the photo and video
 * helpers, then drives the activities by clicking their public views. The activities are reached
 * in the order a user would reach them: the live view's folder button opens the type chooser,
 * which leads to a photo or video album, and an album's cells open the viewer. Every file is named
 * by its capture time, and the assertions depend on that name for both the newest-first order and
 * the date each cell shows. Checks cover counts, cell text and colours, files left on disk, and
 * the intents each screen starts.
 */
package com.renberio.camtechfpv;

import static com.renberio.camtechfpv.MediaFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.lxCtrlView.lxBasicView;
import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxUavCtrlView;
import com.torsavik.ActPhoto;
import com.torsavik.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    /**
     * The application Robolectric creates for the running test; each helper call takes it to find
     * the media folders.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chooserShowsCountsAndOpensEitherAlbum() throws Exception {
        // Two non-empty photos and one video give the counts 2 and 1 asserted below; the video
        // helper takes two parallel arrays, here with two entries each.
        photo(app, "20240102030405123.jpg", 0xFFFF0000);
        photo(app, "20240102030406123.jpg", 0xFF00FF00);
        video(app, "20240103101112000.mp4", new long[]{0, 40}, new int[]{0xFF0000FF, 0xFF00FF00});
        // An empty photo is neither counted nor listed.
        write(new File(folder(app, com.briviLio.lxConfig.ePhotoFolder), "20240102030407123.jpg"), new byte[0]);
        // ActCtrl (live view, offline) as ActMain starts it; its overlay's folder button.
        ActivityController<ActCtrl> live = Robolectric.buildActivity(ActCtrl.class,
                new Intent(app, ActCtrl.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup();
        // Runs the main looper before the overlay is read, so work the activity posted during
        // setup has already run.
        idle(100);
        // The overlay's class depends on the device type: an lxUavCtrlView exposes folderBtn, and
        // any other overlay is cast to lxFldCtrlView and uses filesBtn.
        lxBasicView overlay = live.get().ctrlView.ctrlView;
        (overlay instanceof lxUavCtrlView ? ((lxUavCtrlView) overlay).folderBtn : ((lxFldCtrlView) overlay).filesBtn).performClick();
        Intent open = shadowOf(live.get()).getNextStartedActivity();
        // The live view is torn down before the chooser is built from the captured intent, as
        // leaving that screen would do.
        live.pause().stop().destroy();
        ActFTypeSel sel = Robolectric.buildActivity(ActFTypeSel.class, open).setup().get();
        // The empty photo written above is not counted, so the count is 2, not 3.
        assertEquals("2", sel.photoCountText.getText().toString());
        assertEquals("1", sel.videoCountText.getText().toString());
        // album(app, true) is the photo album and false is the video one, as the photoMode check
        // on the video album confirms.
        assertEquals(2, album(app, true).adapter.getCount());
        ActAlbum videos = album(app, false);
        assertFalse(videos.photoMode);
        assertEquals(1, videos.adapter.getCount());
    }

    @Test
    public void photosTakenWithinOneSecondListNewestFirst() throws Exception {
        // Named as the live view names its photos, at 42.079 s and 42.542 s
        long t = new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20240102030442").getTime();
        // Both names fall within the same second and differ only in their millisecond digits, 079
        // against 542, so the order can only come from those digits; the later photo must be
        // listed first.
        String early = photo(app, ActBasic.fileNameFormat.format(new java.util.Date(t + 79)) + ".jpg", 0xFFFF0000);
        String late = photo(app, ActBasic.fileNameFormat.format(new java.util.Date(t + 542)) + ".jpg", 0xFF00FF00);
        ActAlbum photos = album(app, true);
        // Each item is a FileGridAdapter.FileItem whose path matches the string the photo helper
        // returned, so the two compare directly.
        assertEquals(late, ((FileGridAdapter.FileItem) photos.adapter.getItem(0)).path);
        assertEquals(early, ((FileGridAdapter.FileItem) photos.adapter.getItem(1)).path);
    }

    @Test
    public void gridShowsDatesCoversAndDeletesSelection() throws Exception {
        String p1 = photo(app, "20240102030405123.jpg", 0xFFFF0000);
        String v1 = video(app, "20240103101112000.mp4", new long[]{0}, new int[]{0xFF0000FF});
        String v2 = video(app, "20240104101112000.mp4", new long[]{0}, new int[]{0xFF00FF00});

        ActAlbum photos = album(app, true);
        View cell = photos.photoGrid.getChildAt(0);
        // With one photo, child 0 is that photo; its 17-digit name is shown as yyyy-MM-dd HH:mm:ss
        // from the first 14 digits, dropping the three millisecond digits.
        assertEquals("2024-01-02 03:04:05", ((TextView) cell.findViewById(R.id.titleText)).getText().toString());
        // Delete with nothing selected only shows the no-selection toast, and the file stays on
        // disk.
        photos.deleteBtn.performClick();
        assertEquals(app.getString(R.string.tip_noSelPic), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(p1).exists());

        ActAlbum videos = album(app, false);
        // Newest first; a video cell shows its cover and the video mark.
        assertEquals("2024-01-04 10:11:12", ((TextView) videos.photoGrid.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.VISIBLE, videos.photoGrid.getChildAt(0).findViewById(R.id.flag_image).getVisibility());
        // Green is the colour of v2's only frame, which shows the cover comes from the newer
        // video.
        assertTrue(near(0xFF00FF00, colorOf(videos.photoGrid.getChildAt(0).findViewById(R.id.snapshot_image))));
        // In select mode the two taps mark cells instead of opening them, so no activity is
        // started.
        videos.selectBtn.performClick();
        tapCell(videos, 0);
        tapCell(videos, 1);
        assertNull(shadowOf(videos).getNextStartedActivity());
        // With a selection, Delete first shows the prompt view; the files are removed after its
        // OK.
        videos.deleteBtn.performClick();
        assertEquals(View.VISIBLE, videos.getPromptView().getVisibility());
        videos.getPromptView().okBtn.performClick();
        assertEquals(0, videos.adapter.getCount());
        // Deleting a video also removes the file at its path plus .pic, and this is checked for
        // both videos.
        assertFalse(new File(v1).exists() || new File(v1 + ".pic").exists());
        assertFalse(new File(v2).exists() || new File(v2 + ".pic").exists());
    }

    @Test
    public void viewerSwipesShowsInfoAndDeletes() throws Exception {
        String a = photo(app, "20240101000001000.jpg", 0xFFFF0000);
        photo(app, "20240101000002000.jpg", 0xFF00FF00);
        photo(app, "20240101000003000.jpg", 0xFF0000FF);
        ActAlbum album = album(app, true);
        // Index 1 among three photos sorted newest first is the middle photo, which gives 2/3 and
        // the second photo's time.
        ActPhoto viewer = viewer(album, 1);
        assertEquals("2/3", viewer.countText.getText().toString());
        assertEquals("2024-01-01 00:00:02", viewer.fileNameText.getText().toString());
        assertTrue(near(0xFF00FF00, colorOf(viewer.vPager)));

        // A left swipe moves to page 3/3, the oldest photo: the red one written first as file a.
        swipeLeft(viewer.vPager, 0.6f);
        assertEquals("3/3", viewer.countText.getText().toString());
        assertTrue(near(0xFFFF0000, colorOf(viewer.vPager)));

        viewer.fileInforBtn.performClick();
        assertTrue(viewer.infoWindow.isShowing());
        String info = ((TextView) ((android.view.ViewGroup) viewer.infoWindow.getContentView()).getChildAt(0)).getText().toString();
        // The info text must contain the file name, the 64x48 size, the file's length formatted by
        // AppUtils.formatFileSize, and a fixed label.
        assertTrue(info, info.contains("20240101000001000.jpg") && info.contains("64x48")
                && info.contains(unnamed.AppUtils.formatFileSize(new File(a).length())) && info.contains("YN Fly PIC"));
        viewer.infoWindow.dismiss();

        // Deleting the last page removes file a and leaves two pages, with the viewer now on the
        // new last one, 2/2.
        viewer.delBtn.performClick();
        viewer.getPromptView().okBtn.performClick();
        assertFalse(new File(a).exists());
        assertEquals("2/2", viewer.countText.getText().toString());
        viewer.onBackPressed();
        // Back sets the viewer's result, which is passed to the album under the request code
        // lastOpen; the album then holds two items.
        shadowOf(album).receiveResult(lastOpen, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(2, album.adapter.getCount());
    }

    @Test
    public void sharesPhotoAndVideoThroughFileProvider() throws Exception {
        String p = photo(app, "20240101000001000.jpg", 0xFFFF0000);
        String v = video(app, "20240101000002000.mp4", new long[]{0}, new int[]{0xFF0000FF});
        // Each album's first cell is shared, and the expected MIME type is image for photos and
        // video for videos.
        checkShare(viewer(album(app, true), 0), p, "image/*");
        checkShare(viewer(album(app, false), 0), v, "video/*");
    }

    @Test
    public void zoomedPhotoPansInsteadOfPaging() throws Exception {
        photo(app, "20240101000001000.jpg", 0xFFFF0000);
        photo(app, "20240101000002000.jpg", 0xFF00FF00);
        ActPhoto viewer = viewer(album(app, true), 0);
        // The page's PhotoView is found by its tag, which is that page's file path.
        PhotoView photo = (PhotoView) viewer.vPager.findViewWithTag(viewer.pagerAdpter.getPath(0));
        // A double tap zooms in; while zoomed, the 0.3 swipe pans the photo and the page stays
        // 1/2. A second double tap resets the scale to exactly 1, and the same swipe then turns to
        // 2/2.
        doubleTap(photo);
        assertTrue(photo.curScale > 1);
        swipeLeft(viewer.vPager, 0.3f);
        assertEquals("1/2", viewer.countText.getText().toString());
        doubleTap(photo);
        assertEquals(1f, photo.curScale, 0);
        swipeLeft(viewer.vPager, 0.3f);
        assertEquals("2/2", viewer.countText.getText().toString());
    }

    /**
     * Expects a chooser wrapping ACTION_SEND with the given type, and a content URI from the app's
     * file provider authority.
     */
    void checkShare(ActPhoto viewer, String path, String type) throws Exception {
        viewer.shareBtn.performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lcfld.ynfly.fileprovider", uri.getAuthority());
        // Opening the URI through the content resolver must yield exactly the file's byte count;
        // only the lengths are compared, not the contents.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(new File(path).length(), in.readAllBytes().length);
        }
    }
}
