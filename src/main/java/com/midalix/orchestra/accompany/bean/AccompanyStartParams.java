/*
 * Holds the options for opening the accompaniment page: the page address, two display flags and
 * two orientation values. AccompanyManager.startAccompany copies these into the launch Intent.
 */
package com.midalix.orchestra.accompany.bean;

import androidx.annotation.Keep;

@Keep
public class AccompanyStartParams {

    // h5链接
    private String url;

    // 是否隐藏头部
    private boolean isHideTitle;

    // 是否开启试听
    private boolean isOpenLight;

    // h5 params
    private int orientation = -1;

    // h5 params
    private int c_orientation = -1;

    public AccompanyStartParams() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHideTitle() {
        return isHideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        isHideTitle = hideTitle;
    }

    public boolean isOpenLight() {
        return isOpenLight;
    }

    public void setOpenLight(boolean openLight) {
        isOpenLight = openLight;
    }

    /**
     * Reads -1 unless set; startAccompany treats -1 as unset and leaves the c_orientation extra
     * out of the Intent.
     */
    public int getC_orientation() {
        return c_orientation;
    }

    public void setC_orientation(int c_orientation) {
        this.c_orientation = c_orientation;
    }

    /**
     * Reads -1 unless set; for example, 1 is passed to the page, while -1 means no orientation
     * extra is sent.
     */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        return "AccompanyStartParams{" +
                "url='" + url + '\'' +
                ", isHideTitle=" + isHideTitle +
                ", isOpenLight=" + isOpenLight +
                ", c_orientation=" + c_orientation +
                ", orientation=" + orientation +
                '}';
    }
}
