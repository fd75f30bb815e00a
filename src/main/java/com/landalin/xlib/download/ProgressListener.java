package com.landalin.xlib.download;

/**
 * 推送加载进度
 */
public interface ProgressListener {
    /**
     * @param byteRead
     *     已下载的字节
     * @param totalBytes
     *     总字节
     * @param done
     *     是否已下载完成
     */
    void onProgress(long byteRead, long totalBytes, boolean done);
}
