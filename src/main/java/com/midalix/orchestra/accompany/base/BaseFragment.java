/*
 * Base fragment that inflates its view through a binding the subclass supplies, then calls
 * initView followed by initData once the view exists. mContext is kept from onAttach, and
 * mViewBinding lives only between onCreateView and onDestroyView.
 */
package com.midalix.orchestra.accompany.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Fragment 基类，与 BaseActivity 对应：视图创建后依次调用 initView、initData
 */
public abstract class BaseFragment<V extends ViewBinding> extends Fragment {

    /** 布局view */
    protected V mViewBinding;

    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutView is called on every view creation, so a fragment coming back from the back
        // stack gets a fresh binding.
        mViewBinding = getLayoutView();
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData, so data loading can rely on views set up there.
        initView(view);
        initData();
    }

    /**
     * mViewBinding is null once the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewBinding = null;
    }

    /**
     * 获取布局
     */
    protected abstract V getLayoutView();

    /**
     * 初始化布局
     */
    protected abstract void initView(View view);

    /**
     * 初始化数据
     */
    protected abstract void initData();
}
