package com.rensatro.tklive.beauty.config;

import com.landalin.xlib.download.DownloadInfo;
import io.reactivex.functions.Function;

/**
 * Unzips a finished motion download and points the info at the extracted folder.
 */
public final class MotionUnzipper implements Function<DownloadInfo, DownloadInfo> {
    public static final MotionUnzipper INSTANCE = new MotionUnzipper();

    private MotionUnzipper() {
    }

    @Override
    public DownloadInfo apply(DownloadInfo info) throws Exception {
        String path = info.getPath();
        if (path.endsWith(".zip") && info.isDone()) {
            info.setPath(MotionFiles.unzipMotion(path));
        }
        return info;
    }
}
