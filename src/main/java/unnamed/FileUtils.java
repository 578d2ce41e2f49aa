package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's files. Media folders (photos, recordings) and the files directory lie in the app's
 * external files directory, which the FileProvider paths cover.
 */
public class FileUtils {
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return exists(path) && new File(path).delete();
    }

    public static boolean deleteFile(Context ctx, String path) {
        return deleteFile(path);
    }

    public static String getFilesDirPath(Context ctx, String subDir) {
        File dir = ctx.getExternalFilesDir(subDir);
        if (dir == null)
            dir = subDir == null ? ctx.getFilesDir() : new File(ctx.getFilesDir(), subDir);
        return dir.getAbsolutePath();
    }

    public static String getFolderPath(Context ctx, String folderName) {
        return getFilesDirPath(ctx, folderName);
    }

    public static void createDirIfMissing(String dir) {
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
    }
}
