/*
 * Downloads a file from a URL into a cache folder, naming it by the URL's MD5 plus its extension.
 * download fetches on a new thread, writes under a "_temp" name, then strips "_temp" and emits the
 * final path. checkFileIsExist looks for the final name only. One shared instance is created
 * lazily.
 */
package com.midalix.orchestra.accompany.helper;

import android.text.TextUtils;

import com.midalix.orchestra.accompany.api.DownloadApi;
import com.midalix.orchestra.accompany.callback.ResultCallbackV2;
import com.midalix.orchestra.accompany.net.RetrofitClientNoToken;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.EncryptUtils;
import com.midalix.orchestra.accompany.utils.MyFileUtils;
import com.midalix.orchestra.accompany.utils.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class MusicFileDownloadHelper {

    /**
     * Computed once when the class loads, so Utils.getApp() must return the application by then.
     */
    public static final String BASE_PATH = MyFileUtils.getCacheDir(Utils.getApp(), "musicFile");

    private MusicFileDownloadHelper() {
    }

    /**
     * The JVM creates the instance on the first getInstance call, when this class is first
     * initialized.
     */
    private static class MusicFileDownloadHelperHolder {
        public static MusicFileDownloadHelper mHelper = new MusicFileDownloadHelper();
    }

    public static MusicFileDownloadHelper getInstance() {
        return MusicFileDownloadHelperHolder.mHelper;
    }


    /**
     * Returns at once. onProgress runs on the download thread, while onSuccess and onFail run on
     * the main thread; the callback may be null.
     */
    public void download(String url, ResultCallbackV2<String> resultCallback) {

        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Throwable {
                        String downloadSaveTempPath = getDownloadSaveTempPath(url);
                        MyFileUtils.createOrExistsFile(downloadSaveTempPath);
                        File file = new File(downloadSaveTempPath);
                        if (!downloadFile(url, file, resultCallback)) {
                            // Reaches onError, so the caller gets onFail.
                            throw new IOException("download failed: " + url);
                        }
                        if (emitter != null) {
                            // Emits the final, non-temp path once downloadFile has renamed it.
                            emitter.onNext(getDownloadSavePath(url));
                        }
                    }
                }).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String s) {
                        if (resultCallback != null) {
                            resultCallback.onSuccess(s);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        if (resultCallback != null) {
                            resultCallback.onFail(-1, "download error");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Checks only the final name, so a file still under its "_temp" name counts as absent.
     */
    public static boolean checkFileIsExist(String url) {
        String downloadSavePath = getDownloadSavePath(url);
        File file = new File(downloadSavePath);
        if (file.exists()) {
            return true;
        }

        return false;
    }


    /**
     * For url "x/a.mp3" this gives BASE_PATH + separator + md5 + "_temp.mp3"; the same url always
     * maps to the same path, so a repeat download overwrites it.
     */
    public String getDownloadSaveTempPath(String url) {
        String fileEndSuffix = getFileType(url);
        String fileName = EncryptUtils.encryptMD5ToString(url);
        return BASE_PATH + File.separator + fileName + "_temp" + fileEndSuffix;
    }


    /**
     * Same name as the temp path without "_temp"; it is the name replaceName produces.
     */
    public static String getDownloadSavePath(String url) {
        String fileType = getFileType(url);
        String fileName = EncryptUtils.encryptMD5ToString(url);
        return BASE_PATH + File.separator + fileName + fileType;
    }

    /**
     * Takes everything from the last dot on, lowercased, dot included. Example: "x/a.MP3" gives
     * ".mp3" and "a.mp3?v=1" gives ".mp3?v=1". With no dot after the last "/" it returns "".
     */
    public static String getFileType(String url) {
        int lastDot = url.lastIndexOf(".");
        // A dot that comes before the last slash, as in "a.b/c", belongs to a folder name, so the
        // URL has no type.
        if (lastDot < 0 || lastDot < url.lastIndexOf("/")) {
            return "";
        }
        return url.substring(lastDot).toLowerCase();
    }


    /**
     * Blocking call; must run off the main thread. Returns true once the whole file is saved; an
     * empty url, an error status or a failed read or write gives false.
     */
    private boolean downloadFile(String url, File file, ResultCallbackV2<String> resultCallback) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            // execute() runs the request synchronously on the calling thread.
            Response<ResponseBody> response = RetrofitClientNoToken.getInstance()
                    .getRetrofit().create(DownloadApi.class)
                    .download(url).execute();
            // Retrofit gives a null body for a non-2xx status, so such responses return false
            // here.
            if (response == null || response.body() == null) {
                return false;
            }
            long total = response.body().contentLength();
            //初始化流
            InputStream inputStream = response.body().byteStream();

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Copies in 1 KB chunks and flushes each chunk to the file.
            byte[] bytes = new byte[1024];
            int len = 0;
            //记录当前下载大小
            long current = 0;
            while ((len = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
                fileOutputStream.flush();
                current += len;
                // An unknown length (-1) gives no progress.
                if (resultCallback != null && total > 0) {
                    // Example: 512 of 2048 bytes gives (int)(0.25 * 100) = 25.
                    int progressPercent = (int) (current * 1.0f / total * 100);
                    resultCallback.onProgress(progressPercent);
                }
            }
            // Renames to the final name, which download then emits as the result path.
            replaceName(file);

            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void replaceName(File file) {
        String name = file.getName();
        ALOG.i("下载完成file:" + name);
        // Removes every "_temp", but the MD5 hex part cannot contain it, so only the added suffix
        // goes.
        String temp = name.replace("_temp", "");
        ALOG.i("替换之后file:" + temp);
        MyFileUtils.rename(file, temp);
    }




}
