/*
 * Dialog fragment that is configured through chained setters: it inflates the given layout in
 * onCreateView, passes it to a ViewConvertListener for binding, and applies cancelability, dim
 * amount, gravity and wrap-content size to the window in onStart. The settings live only in
 * instance fields, so they must be set on the instance before it is shown.
 */
package com.midalix.orchestra.accompany.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 通用对话框：布局 id 加 ViewConvertListener，链式设置
 */
public class CommonDialog extends DialogFragment {
    private static final String TAG = "CommonDialog";

    @LayoutRes
    private int layoutId;
    private ViewConvertListener convertListener;
    private float dimAmount = 0.5f;
    private boolean outCancel = true;
    /**
     * Defaults are a 0.5 dim, cancelable, and centred.
     */
    private int gravity = android.view.Gravity.CENTER;

    public static CommonDialog init() {
        return new CommonDialog();
    }

    public CommonDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CommonDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public CommonDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public CommonDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public CommonDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CommonDialog show(FragmentManager manager) {
        // Shows under the fixed tag "CommonDialog".
        show(manager, TAG);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // layoutId must be set before showing; it is 0 otherwise, which is not a valid layout
        // resource.
        View view = inflater.inflate(layoutId, container, false);
        if (convertListener != null) {
            // The listener binds the view before it is returned, and it gets the fragment so that
            // it can dismiss it.
            convertListener.convertView(new ViewHolder(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment.setCancelable covers both the back key and touches outside the dialog.
        setCancelable(outCancel);
        // The window exists only once the dialog is created, so the layout parameters are applied
        // here and not in onCreateView.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            lp.gravity = gravity;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
