/*
 * Mutable record of one download's progress: where the file is stored, its type, its total and
 * received byte counts, and whether it has finished. Fields start as null, zero and false and
 * change only through the setters.
 */
package com.landalin.xlib.download;

import androidx.annotation.NonNull;

public class DownloadInfo {

    /**
     * 文件存储位置
     */
    private String path;

    /**
     * 文件类型
     */
    private String fileType;

    /**
     * 总长度
     */
    private long totalSize;

    /**
     * 当前长度
     */
    private long currentSize;

    /**
     * 是否下载完成
     */
    private boolean isDone;

    public long getCurrentSize() {
        return currentSize;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Returns only the flag last passed to setDone; it is not derived by comparing currentSize
     * with totalSize.
     */
    public boolean isDone() {
        return isDone;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @NonNull
    @Override
    public String toString() {
        // The file type has no getter, so this string is the only place it is read back.
        return "DownloadInfo{" +
                "path='" + path + '\'' +
                ", fileType='" + fileType + '\'' +
                ", totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                ", isDone=" + isDone +
                '}';
    }
}
