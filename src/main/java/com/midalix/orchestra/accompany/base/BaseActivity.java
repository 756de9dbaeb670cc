/*
 * Base class for view-binding activities. Before the context is attached it fixes the font scale
 * at 1.0. In onCreate it inflates the binding, sets it as the content view, makes the status bar
 * translucent, and then calls initView followed by initData. Subclasses supply the binding through
 * getLayoutView, and the binding is cleared on destroy, so getViewBinding returns null from then
 * on.
 */
package com.midalix.orchestra.accompany.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.midalix.orchestra.accompany.helper.QMUIStatusBarHelper;

/**
 * Activity 基类
 *
 */
public abstract class BaseActivity<V extends ViewBinding> extends AppCompatActivity {

    /** 布局view */
    protected V viewBinding = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context replaces the base one, so every resource lookup in this activity
        // sees the fixed font scale instead of the system setting.
        super.attachBaseContext(getConfigurationContext(newBase));
    }

    private static Context getConfigurationContext(Context context) {
        //固定字体缩放比例为1.0f，不跟随系统字体大小变化
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutView must return a non-null binding, because the next line dereferences it to
        // get the root view.
        viewBinding =getLayoutView();
        setContentView(viewBinding.getRoot());
        QMUIStatusBarHelper.translucent(this);
        // initView runs before initData, so data loading can rely on the views already being set
        // up.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化布局
     */
    protected abstract void initView();

    /**
     * 获取布局
     *
     * @return
     */
    protected abstract V getLayoutView();

    /**
     * 获取当前viewBinding
     *
     * @return
     */
    public V getViewBinding() {
        return viewBinding;
    }

    public boolean checkActivityExist() {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewBinding != null) {
            viewBinding = null;
        }
    }

}
