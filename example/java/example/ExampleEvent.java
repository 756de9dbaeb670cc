/*
 * Answers the SDK's calls into the host app by recording each one through handOff, which appends a
 * description to the shared HANDOFFS list and prints it, so a run shows every hand-off in order.
 * Most calls stop there. getBaseServerUrl reads the example.baseUrl property, which ExampleRun
 * sets to the local media server. toUpload copies the file into the app's uploads folder and
 * reports the copy's path to the callback. openMusicMergePage starts an activity for a result and
 * at once delivers that result through Robolectric, carrying mergeResult as saveWorksStatus.
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midalix.orchestra.accompany.bean.MusicSaveParams;
import com.midalix.orchestra.accompany.callback.ResultCallback;
import com.midalix.orchestra.accompany.common.AccompanyEventImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Shadows;

/**
 * The host app's side of the SDK, done plainly: each hand-off is printed and kept in HANDOFFS.
 */
public class ExampleEvent extends AccompanyEventImpl {
    /**
     * A copy-on-write list, so adds from any thread and the runner's reads need no outside
     * locking.
     */
    public static final List<String> HANDOFFS = new CopyOnWriteArrayList<>();
    public static final String MERGE_ACTION = "example.MUSIC_MERGE";
    /** what the merge page answers: 1 saved, 2 record again */
    public static int mergeResult = 1;

    static void handOff(String what) {
        HANDOFFS.add(what);
        System.out.println("host <- " + what);
    }

    @Override
    public void showPermissionTipDialog(FragmentManager fragmentManager, Context context, String title, String tip) {
        handOff("showPermissionTipDialog " + title + " " + tip);
    }

    @Override
    public String getBaseServerUrl() {
        // When the property is unset this falls back to port 8080 on the loopback address, the
        // same default port ExampleRun gives LocalMediaServer.
        return System.getProperty("example.baseUrl", "http://127.0.0.1:8080/");
    }

    /** copies the file into the app's uploads folder and answers that path */
    @Override
    public void toUpload(Activity activity, File file, String bucketName, String uploadPath, ResultCallback<Object> callback) {
        handOff("toUpload " + file.getName() + " " + bucketName + " " + uploadPath);
        try {
            File dir = new File(activity.getFilesDir(), "uploads");
            // The result of mkdirs is not checked; if the folder can't be made, Files.copy throws
            // and the catch below reports it.
            dir.mkdirs();
            File copy = new File(dir, file.getName());
            // Uploading a second file with the same name overwrites the earlier copy instead of
            // failing.
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            callback.onSuccess(copy.getAbsolutePath());
        } catch (IOException e) {
            // Any copy failure reaches the SDK as code -1 with the exception's message.
            callback.onFail(-1, e.getMessage());
        }
    }

    @Override
    public void logout() {
        handOff("logout");
    }

    @Override
    public void goChat(String userId, String name) {
        handOff("goChat " + userId + " " + name);
    }

    @Override
    public void openWebView(JSONObject jsonObject) {
        handOff("openWebView " + jsonObject);
    }

    /** the merge page: opened for a result, which it answers with saveWorksStatus */
    @Override
    public void openMusicMergePage(Activity activity, MusicSaveParams musicSaveParams, int requestCode) {
        handOff("openMusicMergePage " + musicSaveParams.getRecordFilePath() + " accompany=" + musicSaveParams.getAccompanyUrl()
                + " delay=" + musicSaveParams.getDefaultDelay());
        Intent request = new Intent(MERGE_ACTION);
        activity.startActivityForResult(request, requestCode);
        // The result arrives right after the start, so the SDK's onActivityResult sees requestCode
        // with RESULT_OK and saveWorksStatus equal to mergeResult, without any page being shown.
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("saveWorksStatus", mergeResult));
    }

    @Override
    public void selectPicture(Fragment fragment, ActivityResultLauncher<Intent> imgSelectResultLauncher) {
        handOff("selectPicture");
    }
}
