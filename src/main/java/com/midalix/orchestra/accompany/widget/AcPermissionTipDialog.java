/*
 * A dialog pinned to the top of the screen, as wide as the screen and half the app's screen height
 * tall, that shows one line of text. onCreate inflates the layout, sizes the window, then looks up
 * the text view.
 */
package com.midalix.orchestra.accompany.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.midalix.orchestra.accompany.R;
import com.midalix.orchestra.accompany.utils.Utils;

public class AcPermissionTipDialog extends AcBaseFullDialog {

    private TextView mTvDes;

    public AcPermissionTipDialog(@NonNull Context context) {
        super(context, R.style.ac_TopDialogStyle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_dialog_permission_tip_layout);
        initParams();
        mTvDes = findViewById(R.id.tv_des);

    }

    /**
     * Text set before onCreate has run is dropped, because mTvDes is still null then.
     */
    public void setDes(String des) {
        if (mTvDes != null) {
            mTvDes.setText(des);
        }
    }


    private void initParams() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.ac_topAnimation2);
        // Removing the decor view's padding lets the content reach both screen edges at
        // MATCH_PARENT width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 高度占整个屏幕一半
        int appScreenHeight = Utils.getAppScreenHeight();
        // Integer division rounds down: an app height of 1921 px gives 960 px.
        lp.height = appScreenHeight / 2;
        lp.horizontalMargin = 0;
        // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(lp);
    }

}
