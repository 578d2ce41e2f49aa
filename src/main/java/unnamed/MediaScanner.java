package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the media files of one album folder: the absolute paths of the non-empty files with the
 * extensions the folder picker counts, newest first (the names are date-time digits).
 */
public class MediaScanner {
    public static List<String> listPhotos(String dir) {
        return listFiles(dir, "jpg", "jpeg", "png");
    }

    public static List<String> listVideos(String dir) {
        return listFiles(dir, "mov", "mp4", "avi");
    }

    public static List<String> listFiles(String dir, String... extension) {
        final List<String> list = new ArrayList<>();
        AppUtils.listFilesByExtension(dir, new AppUtils.FileCallback() {
            @Override
            public void onFile(File file) {
                if (file.isFile() && file.length() > 0)
                    list.add(file.getAbsolutePath());
            }
        }, extension);
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }
}
