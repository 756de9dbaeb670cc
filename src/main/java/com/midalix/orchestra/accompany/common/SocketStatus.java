/*
 * WebSocket connection states in lifecycle order, each with a key from getStatus and a Chinese
 * description from getDes, both set once when the constant is built.
 */
package com.midalix.orchestra.accompany.common;

/**
 * WebSocket连接状态
 *
 */
public enum SocketStatus {

    /**
     * 连接中
     */
    CONNECTING("connecting", "连接中"),
    /**
     * 已连接
     */
    CONNECTED("connected", "已连接"),
    /**
     * 关闭中
     */
    CLOSING("closing", "关闭中"),
    /**
     * 已关闭
     */
    CLOSED("closed", "已关闭");

    SocketStatus(String status, String des) {
        this.status = status;
        this.des = des;
    }

    private String status;
    private String des;

    public String getStatus() {
        return status;
    }

    public String getDes() {
        return des;
    }

}
