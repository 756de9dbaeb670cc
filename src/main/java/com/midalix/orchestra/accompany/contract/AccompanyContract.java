/*
 * Groups an empty Presenter interface and an AccompanyView interface that adds nothing to
 * BaseView.
 */
package com.midalix.orchestra.accompany.contract;

import com.midalix.orchestra.accompany.base.view.BaseView;

public interface AccompanyContract {

    interface Presenter {

    }

    interface AccompanyView extends BaseView {


    }
}
