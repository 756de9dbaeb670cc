/*
 * Permission-denied states, each with a key from getType and a Chinese description from getDes;
 * the constructor's status argument becomes the type field.
 */
package com.midalix.orchestra.accompany.common;

/**
 * 权限类型
 *
 */
public enum PermissionType {

    /**
     * 麦克风权限
     */
    MICUNABLE("micUnable", "没有麦克风权限"),
    /**
     * 相机权限
     */
    CAMERAUNABLE("cameraUnable", "没有相机权限"),
    /**
     * 存储权限
     */
    STORAGEUNABLE("storageUnable", "没有存储权限");

    PermissionType(String status, String des) {
        this.type = status;
        this.des = des;
    }

    private String type;

    private String des;

    public String getType() {
        return type;
    }

    public String getDes() {
        return des;
    }

}
