/*
 * A base frame for an animated check screen that moves through the steps named by the CHECK_
 * constants. Every constructor ends in init, which inflates the subclass layout into this frame,
 * then calls initView and then initData. Subclasses therefore find their views in initView and can
 * use them in initData. These hooks run inside the super constructor, so any subclass field
 * initializers have not yet been assigned when they run.
 */
package com.midalix.orchestra.accompany.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseDelayCheckView extends FrameLayout {

    //动效步骤 0:准备 1:检测中 2:成功 3:失败 4:完成 5:提示插耳机
    public final static int CHECK_PREPARE = 0;
    public final static int CHECK_ING = 1;
    public final static int CHECK_SUCCESS = 2;
    public final static int CHECK_FAIL = 3;
    public final static int CHECK_COMPLETED = 4;
    public final static int CHECK_FAIL_TIP_EARPHONE = 5;


    private OnClickListener onViewClickListener;


    public BaseDelayCheckView(@NonNull Context context) {
        this(context, null);
    }

    public BaseDelayCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // -1 is passed on as defStyleAttr to FrameLayout.
        this(context, attrs, -1);
    }

    public BaseDelayCheckView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int layoutRes = getLayoutRes();
        LayoutInflater.from(getContext()).inflate(layoutRes, this);
        initView();
        initData();
    }

    protected abstract int getLayoutRes();


    public void initView() {

    }

    public void initData() {

    }

    /**
     * Only stores the listener; subclasses override this to attach it to their own views.
     */
    public void setOnViewClickListener(OnClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }


    /**
     * 显示动效
     *
     * @param animType 动效步骤
     */
    public abstract void showAnimStep(int animType);

    /**
     * 释放资源
     */
    public void release() {

    }

}
