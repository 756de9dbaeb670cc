/*
 * Shows a tip dialog explaining why the app needs certain Android permissions, but only while at
 * least one of them is not yet granted. A single shared instance holds the current dialog, the
 * pending timer and a show flag across calls. showTipDialog checks the permissions, waits 300 ms
 * on the io scheduler, then builds the dialog on the main thread in doAction. The text is either
 * the caller's tip or one assembled from a per-permission mapping. dismissDialog clears the flag,
 * cancels the timer and closes the dialog, so calling it during the delay stops the dialog from
 * appearing.
 */
package com.midalix.orchestra.accompany.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.midalix.orchestra.accompany.R;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.Utils;
import com.midalix.orchestra.accompany.widget.AcPermissionTipDialog;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 权限提示dialog帮助类
 */
public class AcPermissionTipHelper {
    /**
     * Dialog currently on screen, or null after dismissDialog; shared by every caller because the
     * helper is a single instance.
     */
    private AcPermissionTipDialog mPermissionTipDialog;
    /**
     * Handle of the latest 300 ms timer, kept so dismissDialog can cancel a show that has not
     * fired yet.
     */
    private Disposable mTimeDisposable;
    /**
     * Cleared by dismissDialog and checked again in doAction, so a dismiss during the delay still
     * suppresses the dialog if the timer event arrives anyway.
     */
    private boolean isShow = true;

    /**
     * Holder idiom: the instance is created the first time getInstance loads this nested class,
     * and class initialisation makes that creation happen once.
     */
    private static class PermissionTipHelperHolder {
        private static AcPermissionTipHelper mHelper = new AcPermissionTipHelper();
    }

    private AcPermissionTipHelper(){}

    public static AcPermissionTipHelper getInstance(){
        return PermissionTipHelperHolder.mHelper;
    }

    /**
     * Empty title and tip make doAction build the text from the permission list.
     */
    public void showTipDialog(Activity activity, String[] permissions) {
        showTipDialog(activity,permissions,"","");
    }

    public void showTipDialog(Fragment fragment, String[] permissions) {
        showTipDialog(fragment.getActivity(),permissions,"","");
    }

    public void showTipDialog(final Activity activity, final String[] permissions, final String title, final String tip) {
        // When everything is already granted, no timer starts and no dialog is shown.
        if(hasPermissions(activity,permissions)){
            return;
        }
        // Re-armed on every show, undoing an earlier dismissDialog.
        isShow = true;

        Observable<Long> timerObservable = Observable.timer(300, TimeUnit.MILLISECONDS);
        timerObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mTimeDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Runs on the main thread because of observeOn, where the dialog can be
                        // created.
                        doAction(activity,permissions,title,tip);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private  void doAction(Activity activity, String[] permissions, String title, String tip){
        ALOG.i("acc","showTipDialog:"+isShow);
        if(!isShow){
            return;
        }
        // The field is replaced on each show, so a dialog still open is closed first; dismissDialog
        // reaches the most recent one.
        if (mPermissionTipDialog != null) {
            mPermissionTipDialog.dismiss();
        }
        mPermissionTipDialog = new AcPermissionTipDialog(activity);
        mPermissionTipDialog.show();
        String des = "";
        // A non-empty caller tip wins; otherwise {CAMERA, RECORD_AUDIO} yields the camera text
        // followed by the audio text.
        if(!TextUtils.isEmpty(tip)){
            des = tip;
        }else{
            des = getTipFromPermissions(permissions);
        }
        mPermissionTipDialog.setDes(des);
    }

    private String getTipFromPermissions(String[] permissions) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
           String tip =  createTip(permission);
           // Text already present is skipped, so WRITE and READ storage, which share one string,
           // add it only once. An empty tip from an unmapped permission gives indexOf 0 and is
           // never appended.
           if(stringBuilder.indexOf(tip) == -1){
               stringBuilder.append(tip);
           }
        }
        return stringBuilder.toString();
    }

    /**
     * Maps one permission to its explanation string; any permission not listed here yields "".
     */
    private String createTip(String permission) {
        if(TextUtils.equals(permission, Manifest.permission.CAMERA)){
            return Utils.getApp().getString(R.string.ac_camera_permission_tip);
        }else  if(TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return Utils.getApp().getString(R.string.ac_write_or_read_storage_permission_tip);
        }else  if(TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)){
            return Utils.getApp().getString(R.string.ac_write_or_read_storage_permission_tip);
        }else  if(TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)){
            return Utils.getApp().getString(R.string.ac_record_audio_permission_tip);
        }else  if(TextUtils.equals(permission, Manifest.permission.CALL_PHONE)){
            return Utils.getApp().getString(R.string.ac_call_phone_permission_tip);
        }
        return "";
    }

    /**
     * Returns true at the first permission RxPermissions reports as neither granted nor revoked,
     * and false if there is none.
     */
    private boolean hasPermission(RxPermissions rxPermissions,String[] permissions){
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            boolean granted = rxPermissions.isGranted(permission);
            boolean revoked = rxPermissions.isRevoked(permission);
            ALOG.i("permission:"+permission+"granted:+"+granted+"-revoked:"+revoked);
            if (!granted && !revoked) {
                return  true;
            }
        }
        return  false;
    }

    public boolean hasPermissions(Context context, String[] perms) {
        // Null or empty perms count as fully granted.
        if (perms == null || perms.length == 0) {
            return true;
        }
        // Below Android 6.0 (API 23) permissions are granted at install time, so the loop never
        // returns false; from API 23 on, one ungranted entry returns false.
        boolean ifRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        for (String perm : perms) {
            if (ifRuntimePermission && !hasPermission(context, perm)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void dismissDialog() {
        ALOG.i("acc","dismissDialog");
        // Order matters: the flag stops a timer event already in flight, dispose cancels one still
        // waiting, then any open dialog is closed.
        isShow = false;
        if(mTimeDisposable != null){
            mTimeDisposable.dispose();
        }
        if (mPermissionTipDialog != null) {
            mPermissionTipDialog.dismiss();
            // Nulled so the next doAction does not dismiss a dialog that is already closed.
            mPermissionTipDialog = null;
        }
    }
}
