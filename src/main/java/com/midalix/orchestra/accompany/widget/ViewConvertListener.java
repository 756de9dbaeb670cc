/*
 * Callback that CommonDialog invokes with a ViewHolder over the freshly inflated layout and the
 * dialog itself.
 */
package com.midalix.orchestra.accompany.widget;

import androidx.fragment.app.DialogFragment;

/**
 * CommonDialog 的视图创建后回调，在这里找控件、设置内容
 */
public interface ViewConvertListener {
    void convertView(ViewHolder holder, DialogFragment dialog);
}
