package com.dortavia.xingzhan;

public class FileUtils {

    /** The part of the path after its last '/'. */
    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The part of the file name after its last '.', "" when it has none. */
    public static String getFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
