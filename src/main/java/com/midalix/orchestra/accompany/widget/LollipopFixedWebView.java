/*
 * WebView created from a configuration context derived from the given context instead of from that
 * context directly.
 */
package com.midalix.orchestra.accompany.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;

/**
 * Android 5.0/5.1 上 WebView 与 AppCompat 的资源配置冲突会导致崩溃，用独立的配置上下文创建
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        // There is only this one-argument constructor, so the view cannot be inflated from XML,
        // which needs a (Context, AttributeSet) constructor.
        super(context.createConfigurationContext(new Configuration()));
    }
}
