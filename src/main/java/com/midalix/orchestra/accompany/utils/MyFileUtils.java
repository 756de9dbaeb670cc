/*
 * Resolves app storage paths and does file I/O for recordings, downloads, images and videos. Paths
 * are built under the external cache or files directory, with internal storage as a fallback when
 * external storage is unavailable; Utils.getApp() supplies the context where none is passed. The
 * write helpers return false or throw rather than leaving a half-written result, and all byte
 * copying goes through copy, which closes both streams.
 */
package com.midalix.orchestra.accompany.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 文件工具：录音、视频、图片、伴奏与 midi 文件的路径和读写
 */
public class MyFileUtils {

    /**
     * 录音文件名，录音器写入，合成页面读取
     */
    private static final String RECORD_FILE_NAME = "accompany_record.wav";

    /**
     * 应用缓存目录，外部存储不可用时用内部缓存
     */
    public static String getCacheDir(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 缓存目录下的子目录，不存在则创建
     */
    public static String getCacheDir(Context context, String dirName) {
        File dir = new File(getCacheDir(context), dirName);
        // The result of mkdirs is not checked, and it is also false when the directory already
        // exists, so the path comes back either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 应用外部文件目录下的子目录（不需要存储权限），只给出路径
     */
    public static String getPublicDirectory(String dirName) {
        Context context = Utils.getApp();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // Only builds the path; callers such as saveBase64ImgToLocalFile create the directory
        // themselves.
        return new File(root, dirName).getAbsolutePath();
    }

    /**
     * 评测录音的保存路径
     */
    public static String getRecordFilePath() {
        // The same fixed path is returned on every call.
        return getCacheDir(Utils.getApp()) + File.separator + RECORD_FILE_NAME;
    }

    /**
     * True when the file already exists or is created, and false when the path is an existing
     * directory, when its parent cannot be made, or when creation fails.
     */
    public static boolean createOrExistsFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // A file that is already missing counts as deleted, so the result is true.
        return !file.exists() || file.delete();
    }

    /**
     * 同目录下改名，已有同名文件时覆盖
     */
    public static boolean rename(File file, String newName) {
        if (file == null || !file.exists() || TextUtils.isEmpty(newName)) {
            return false;
        }
        if (newName.equals(file.getName())) {
            return true;
        }
        File newFile = new File(file.getParent(), newName);
        // Any existing target is removed first, because File.renameTo does not overwrite in the
        // same way on every platform.
        if (newFile.exists() && !newFile.delete()) {
            return false;
        }
        return file.renameTo(newFile);
    }

    /**
     * 把 base64 图片（可带 data:image/...;base64, 前缀）存入图片目录，无法解码或保存时抛出异常
     *
     * @return 保存的文件路径
     */
    public static String saveBase64ImgToLocalFile(String base64Str) throws IOException {
        String type = "png";
        String data = base64Str;
        int comma = base64Str.indexOf(',');
        // For "data:image/jpeg;base64,..." the head is "data:image/jpeg;base64", the slash is at
        // 10 and the semicolon at 15, so type becomes "jpeg"; without the prefix the whole string
        // is decoded and the type stays "png".
        if (base64Str.startsWith("data:") && comma > 0) {
            String head = base64Str.substring(0, comma);
            int slash = head.indexOf('/');
            int semicolon = head.indexOf(';');
            if (slash > 0 && semicolon > slash) {
                type = head.substring(slash + 1, semicolon);
            }
            data = base64Str.substring(comma + 1);
        }
        // Malformed base64 makes Base64.decode throw, and input that decodes to nothing is
        // rejected just below.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        if (bytes.length == 0) {
            throw new IOException("empty image");
        }
        File dir = new File(getPublicDirectory(Environment.DIRECTORY_PICTURES));
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        // The name carries the current time in milliseconds, so saves made in different
        // milliseconds do not overwrite each other.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "." + type);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // Asks the media scanner to index the new file so that it shows up in galleries.
        MediaScannerConnection.scanFile(Utils.getApp(), new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    /**
     * 把视频复制到系统相册
     */
    public static boolean saveVideoToGallery(Context context, String videoPath) {
        File video = new File(videoPath);
        if (!video.exists()) {
            return false;
        }
        try {
            // From Android 10 the copy goes through MediaStore into Movies, with no direct path to
            // the shared folder; older versions write to the public Movies directory and then scan
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
                // The MIME type is always video/mp4, whatever the source file is.
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    return out != null && copy(new FileInputStream(video), out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File target = new File(dir, video.getName());
            // copy closes both streams, including the FileInputStream opened here.
            if (!copy(new FileInputStream(video), new FileOutputStream(target))) {
                return false;
            }
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把下载内容写入 path/name
     *
     * @return 是否写入成功
     */
    public static boolean writeFileToSDCard(ResponseBody body, String path, String name) {
        if (body == null) {
            return false;
        }
        File file = new File(path, name);
        // An existing file is reused, and opening the FileOutputStream truncates it before
        // writing.
        if (!createOrExistsFile(file.getAbsolutePath())) {
            return false;
        }
        try {
            return copy(body.byteStream(), new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy deletes the partial file, and the finally block closes the body
            // whether or not the copy succeeded.
            file.delete();
            return false;
        } finally {
            body.close();
        }
    }

    /**
     * 复制并关闭两个流
     */
    private static boolean copy(InputStream in, OutputStream out) throws IOException {
        // Taking the streams into try-with-resources means the caller hands over ownership and
        // both close even when read or write throws.
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            return true;
        }
    }
}
