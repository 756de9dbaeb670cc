/*
 * Binds the accompany view type to BasePresenter and the contract's Presenter interface, adding no
 * members of its own.
 */
package com.midalix.orchestra.accompany.presenter;

import com.midalix.orchestra.accompany.base.BasePresenter;
import com.midalix.orchestra.accompany.contract.AccompanyContract;

public class AccompanyPresenter extends BasePresenter<AccompanyContract.AccompanyView> implements AccompanyContract.Presenter {
}
