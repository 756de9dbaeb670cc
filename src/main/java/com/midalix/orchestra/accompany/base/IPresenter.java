/*
 * Contract for attaching a view to a presenter, checking whether it is attached, reading it back
 * and detaching it.
 */
package com.midalix.orchestra.accompany.base;

import com.midalix.orchestra.accompany.base.view.BaseView;

/**
 *
 * MVP基类接口
 */
public interface IPresenter<V extends BaseView> {

    void attachView(V view);

    void detachView();

    boolean isViewAttached();

    V getView();
}
