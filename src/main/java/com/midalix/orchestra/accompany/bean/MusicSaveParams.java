/*
 * Plain data holder for saving a recorded work. It carries the addresses and ids of the
 * accompaniment and the recording, display data, timing delays, evaluation speed and the chosen
 * score part. AccompanyManager.openMusicMergePage passes it unchanged to the host's
 * AccompanyEventImpl. Every field keeps Java's default value (null, 0 or 0f) until its setter
 * runs.
 */
package com.midalix.orchestra.accompany.bean;

import androidx.annotation.Keep;

/**
 * 作品保存页面信息
 *
 */
@Keep
public class MusicSaveParams {

    // 伴奏地址
    private String accompanyUrl;

    // 录音文件地址
    private String recordFilePath;

    // 录音id
    private String recordId;

    // 封面图
    private String coverImg;

    // 作品标题
    private String title;

    // 默认延时时间(单位毫秒)
    private int defaultDelay;

    // 评测延时时间(单位毫秒)
    private int evaluateDelay;

    // 评测速度
    private float evaluationSpeed;

    /**
     * Stored and returned exactly as given; this class does not check its value.
     */
    private String musicRenderType;

    private String musicSheetId;

    // 声部索引
    private int partIndex;

    public MusicSaveParams() {
    }

    /**
     * Defaults to 0, which matches Constants.DEFAULT_PART_INDEX when no part is chosen.
     */
    public int getPartIndex() {
        return partIndex;
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    public String getMusicSheetId() {
        return musicSheetId;
    }

    public void setMusicSheetId(String musicSheetId) {
        this.musicSheetId = musicSheetId;
    }

    public String getMusicRenderType() {
        return musicRenderType;
    }

    public void setMusicRenderType(String musicRenderType) {
        this.musicRenderType = musicRenderType;
    }

    /**
     * Reads 0f if never set, not Constants.DEFAULT_PLAY_SPEED, and nothing here checks it against
     * MIN_PLAY_SPEED or MAX_PLAY_SPEED.
     */
    public float getEvaluationSpeed() {
        return evaluationSpeed;
    }

    public void setEvaluationSpeed(float evaluationSpeed) {
        this.evaluationSpeed = evaluationSpeed;
    }

    public String getAccompanyUrl() {
        return accompanyUrl;
    }

    public void setAccompanyUrl(String accompanyUrl) {
        this.accompanyUrl = accompanyUrl;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    /**
     * Value is in milliseconds; an unset value reads as 0.
     */
    public int getDefaultDelay() {
        return defaultDelay;
    }

    public void setDefaultDelay(int defaultDelay) {
        this.defaultDelay = defaultDelay;
    }

    /**
     * Value is in milliseconds; like the default delay, it reads as 0 when unset.
     */
    public int getEvaluateDelay() {
        return evaluateDelay;
    }

    public void setEvaluateDelay(int evaluateDelay) {
        this.evaluateDelay = evaluateDelay;
    }


}
