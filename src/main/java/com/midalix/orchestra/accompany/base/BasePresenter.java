/*
 * Base MVP presenter that holds its view through a WeakReference, so a view that has been
 * garbage-collected reads as detached. It routes Rx streams through one CompositeDisposable that
 * is created the first time it is needed. detachView drops the reference and disposes every stream
 * added through addSubscribe, and the next addSubscribe starts a fresh container.
 */
package com.midalix.orchestra.accompany.base;

import androidx.appcompat.app.AppCompatActivity;

import com.midalix.orchestra.accompany.base.view.BaseView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 *
 * Presenter基类
 */
public class BasePresenter<V extends BaseView> implements IPresenter<V> {
    protected V view;
    protected WeakReference<V> viewRef;
    protected AppCompatActivity mContext;
    protected CompositeDisposable compositeDisposable;

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        viewRef = null;
        unsubscribe();
    }

    @Override
    public boolean isViewAttached() {
        // Null means attachView was never called or detachView has already run; a live reference
        // whose target was collected also yields false below.
        if (viewRef == null) {
            return false;
        }
        if (viewRef.get() != null) {
            return true;
        }
        return false;
    }

    @Override
    public V getView() {
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    public void addSubscribe(Observable<?> observable, DisposableObserver observer) {
        if (compositeDisposable == null) {
            this.compositeDisposable = new CompositeDisposable();
        }
        // Work is subscribed on a new thread for each call, and results are delivered on the
        // Android main thread so observers can update views.
        DisposableObserver d = (DisposableObserver) observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith((Observer) observer);
        // Adding the observer ties the subscription's lifetime to this presenter until unsubscribe
        // disposes the container.
        compositeDisposable.add(d);
    }

    /**
     * A disposed CompositeDisposable disposes anything added later right away, so the container is
     * dropped and addSubscribe creates a new one after the view is attached again.
     */
    public void unsubscribe() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        mContext = null;
    }

}
