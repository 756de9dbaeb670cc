/*
 * Makes sure the public directory named file exists, answering true when it already exists or was
 * just created.
 */
package com.midalix.orchestra.accompany.helper;

import com.midalix.orchestra.accompany.utils.MyFileUtils;

import java.io.File;

/**
 * midi 文件目录，cloudDetail 把下载的 midi 存在这里
 */
public class MidiFileHelper {
    public static final String MIDI_DIR_NAME = "file";

    public static boolean initMidFile() {
        File dir = new File(MyFileUtils.getPublicDirectory(MIDI_DIR_NAME));
        return dir.isDirectory() || dir.mkdirs();
    }
}
