/*
 * Dialog base class that removes the window title before the dialog builds its content.
 */
package com.midalix.orchestra.accompany.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * 无标题、铺满宽度的对话框基类
 */
public class AcBaseFullDialog extends Dialog {

    public AcBaseFullDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate and before any content is set, or the window
        // feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
