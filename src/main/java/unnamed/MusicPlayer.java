package unnamed;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Plays the song chosen in the MV menu (a file copied out of the assets). play fails quietly when
 * the file is not there yet; stop is safe when nothing plays.
 */
public class MusicPlayer {
    public String path = null;
    public MediaPlayer player = null;

    public void setPath(String path) {
        this.path = path;
    }

    public void play(MediaPlayer.OnCompletionListener listener) {
        stop();
        if (path == null || !new File(path).isFile()) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setOnCompletionListener(listener);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
