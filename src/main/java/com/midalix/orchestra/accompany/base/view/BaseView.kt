/*
 * Declares the loading-indicator and error callbacks that any implementing view must provide.
 */
package com.midalix.orchestra.accompany.base.view

interface BaseView {
    fun showLoading()
    fun hideLoading()
    fun onError(throwable: Throwable)
}
