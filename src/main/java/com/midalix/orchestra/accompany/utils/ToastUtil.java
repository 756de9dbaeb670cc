/*
 * Shows short, centered toasts through a lazily created singleton that reuses one Toast built on
 * the application context from Utils. The first call builds a padded, styled TextView as its view;
 * later calls only swap the text and show it again. If building or showing throws, a plain system
 * toast is shown instead.
 */
package com.midalix.orchestra.accompany.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.midalix.orchestra.accompany.R;

public class ToastUtil {

    private Toast toast;

    /**
     * volatile, together with the double check below, lets other threads see a fully built
     * instance without taking the lock after the first call.
     */
    public volatile static ToastUtil instance;

    public static ToastUtil getInstance() {
        if (null == instance) {
            synchronized (ToastUtil.class) {
                if (null == instance) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }


    /**
     * 显示短时间toast
     *
     * @param mContext
     * @param toastText
     */
    public void show(Context mContext, String toastText) {
        // mContext is ignored; the application context from Utils is used.
        showShort(toastText);
    }


    public void showShort(String toastText) {
        // init returns null only when the first build threw before the toast was assigned.
        if (init(toastText, Toast.LENGTH_SHORT) == null) {
            toast = new Toast(Utils.getApp());
            toast.setText(toastText);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private Toast init(String toastText, int duration) {
        try {
            if (toast != null) {
                TextView textView = (TextView) toast.getView();
                if (textView != null) {
                    textView.setText(toastText);
                }
            } else {
                int hPadding = SizeUtils.dp2px(26);
                int vPadding = SizeUtils.dp2px(10);
                TextView toastView = new TextView(Utils.getApp());
                toastView.setGravity(Gravity.CENTER);
                toastView.setBackgroundResource(R.drawable.shape_toast);
                toastView.setTextSize(15);
                toastView.setTextColor(Utils.getApp().getResources().getColor(R.color.white));
                toastView.setPadding(hPadding, vPadding, hPadding, vPadding);
                toastView.setText(toastText);
                toast = new Toast(Utils.getApp());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(toastView);
            }
            toast.setDuration(duration);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(Utils.getApp(), toastText, duration).show();
            e.printStackTrace();
        }
        return toast;
    }
}
