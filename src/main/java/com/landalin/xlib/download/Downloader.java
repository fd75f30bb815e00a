/*
 * Downloads a URL into a file under a save directory, either asynchronously with progress and
 * results pushed to a DownloadCallback, or as a Flowable of DownloadInfo built through
 * DownloadBuilder. Both paths derive a client from the shared ApiClient with a 300-second read
 * timeout. They stream the body straight into the file in fixed-size reads and throttle progress
 * reports, then send a final completed report. When no name is given, the file name comes from the
 * URL's last path segment.
 */
package com.landalin.xlib.download;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.landalin.xlib.http.ApiClient;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Cancellable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class Downloader {

    /**
     * 通过 url 下载文件，不指定文件保存名称。
     *
     * @param fileUrl 下载地址
     * @param saveDir 保存文件夹
     * @param cb      下载回调
     * @return Call
     */
    public static Call download(@NonNull String fileUrl, @NonNull String saveDir, DownloadCallback<FileInfo> cb) {
        String fileName = fileNameFromUrl(fileUrl);
        return downloadNamed(fileUrl, saveDir, fileName, cb);
    }

    private static String fileNameFromUrl(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (!TextUtils.isEmpty(name)) {
            // getLastPathSegment decodes escapes, so a segment may contain separators; getName
            // keeps only the part after the last one.
            name = new File(name).getName();
        }
        // An empty segment, or one that is "." or "..", is replaced by a fixed default name.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "downloadFile";
        }
        return name;
    }

    /**
     * 通过 url 下载文件，保存文件时设置文件名称
     *
     * @param fileUrl  下载地址
     * @param saveDir  保存文件夹
     * @param fileName 保存文件名
     * @param cb       下载回调
     * @return Call
     */
    public static Call downloadNamed(@NonNull String fileUrl, @NonNull String saveDir, @NonNull final String fileName, final DownloadCallback<FileInfo> cb) {
        File dir = new File(saveDir);
        if (!dir.exists()) {
            // Creates any missing parent directories so the file sink can be opened.
            dir.mkdirs();
        }
        final File file = new File(dir, fileName);
        // newBuilder keeps the shared client's settings and changes only the read timeout for this
        // call.
        OkHttpClient client = ApiClient.getInstance().getOkHttpClient().newBuilder()
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        final Call call = client.newCall(new Request.Builder().url(fileUrl).get().build());
        // Runs on OkHttp's dispatcher threads, so every callback into cb fires off the caller's
        // thread. Of cb, only onFailure, onProgress and onSuccess are used; its own onResponse
        // parsing is bypassed.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (cb != null) {
                    cb.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    if (cb != null) {
                        cb.onFailure(call, new IOException("download failed"));
                    }
                    return;
                }
                ResponseBody body = response.body();
                // With no body, nothing is written and no callback is invoked.
                if (body == null) {
                    return;
                }
                // contentLength is -1 when the server sends no length, and that value goes into
                // FileInfo and the final progress report.
                long total = body.contentLength();
                final MediaType mediaType = body.contentType();
                String type = mediaType == null ? "" : mediaType.toString();

                FileInfo fileInfo = new FileInfo();
                fileInfo.setName(fileName);
                fileInfo.setPath(file.getPath());
                fileInfo.setSize(total);
                fileInfo.setType(type);
                BufferedSource source = null;
                BufferedSink sink = null;
                try {
                    sink = Okio.buffer(Okio.sink(file));
                    // Reading straight into the sink's buffer avoids a copy. emitCompleteSegments
                    // writes only full segments to the file, so the partial tail waits until
                    // close.
                    Buffer sinkBuffer = sink.buffer();
                    source = body.source();
                    long current = 0;
                    long lastSpeedBytes = 0;
                    long lastSpeedTime = 0;
                    // Cancellation is checked before each read, so a cancelled call stops after at
                    // most one more chunk.
                    while (!call.isCanceled()) {
                        long read = source.read(sinkBuffer, 204800);
                        if (read != -1) {
                            sink.emitCompleteSegments();
                            current += read;
                            long time = System.currentTimeMillis();

                            // Reports only when bytes grew and more than 30 ms have passed;
                            // lastSpeedTime starts at 0, so the first chunk always reports.
                            if (cb != null && current > lastSpeedBytes && (time - lastSpeedTime) > 30) {
                                cb.onProgress(current, total, false);
                                lastSpeedTime = time;
                                lastSpeedBytes = current;
                            }
                        } else {
                            break;
                        }
                    }
                    // Turning cancellation into an IOException sends it through the same failure
                    // path as read errors.
                    if (call.isCanceled()) {
                        throw new IOException("Canceled");
                    }
                    source.close();
                    sink.close();
                    if (cb != null) {
                        // The last report is sent unthrottled with done set, and only then does
                        // onSuccess receive the filled FileInfo.
                        cb.onProgress(total, total, true);
                        cb.onSuccess(call, response, fileInfo);
                    }

                } catch (IOException e) {
                    // This is the anonymous Callback's onFailure, which forwards to cb when it is
                    // non-null.
                    onFailure(call, e);
                    e.printStackTrace();
                } finally {
                    // Closes the streams again when an exception skipped the closes above.
                    try {
                        if (source != null) {
                            source.close();
                        }
                        if (sink != null) {
                            sink.close();
                        }
                    } catch (IOException e) {
                        onFailure(call, e);
                        e.printStackTrace();
                    }
                }
            }
        });
        return call;
    }

    /**
     * Guesses the type from the name's extension through the JVM's file name map, falling back to
     * application/octet-stream.
     */
    public static String getMimeType(String url) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(url);
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream";
        }
        return type;
    }

    public static DownloadBuilder builder() {
        return new DownloadBuilder();
    }

    /**
     * Collects the URL, directory and name; toObservable must be called after setUrl and
     * setDestination, since it reads those fields.
     */
    public static class DownloadBuilder {
        private String url;
        private String savePath;
        private String fileName;

        DownloadBuilder() {
        }

        /**
         * 设置下载的url
         */
        public DownloadBuilder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        /**
         * 设置存储路径和文件名，文件名为空时取 url 的最后一段
         */
        public DownloadBuilder setDestination(@NonNull String path, String name) {
            this.savePath = path;
            this.fileName = name;
            return this;
        }

        /**
         * 创建一个可观察的任务
         */
        public Flowable<DownloadInfo> toObservable() {
            // Fills the fileName field itself, so later calls reuse the derived name.
            if (TextUtils.isEmpty(fileName)) {
                fileName = fileNameFromUrl(url);
            }
            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 文件路径
            final File file = new File(dir, fileName);

            // The download runs synchronously on the subscribing thread, and each new subscription
            // downloads again into the same file. MISSING makes the Flowable neither buffer nor
            // drop progress items.
            return Flowable.create(new FlowableOnSubscribe<DownloadInfo>() {
                @Override
                public void subscribe(@NonNull FlowableEmitter<DownloadInfo> emitter) throws Exception {
                    executeDownload(url, file, emitter);
                }
            }, BackpressureStrategy.MISSING);
        }

        private void executeDownload(String url, File file, FlowableEmitter<DownloadInfo> emitter) {
            OkHttpClient client = ApiClient.getInstance().getOkHttpClient().newBuilder()
                    .readTimeout(300, TimeUnit.SECONDS)
                    .build();
            final Call call = client.newCall(new Request.Builder().url(url).get().build());
            // Disposing the subscription cancels the call, which makes a blocked execute or read
            // throw and end in onError.
            emitter.setCancellable(new Cancellable() {
                @Override
                public void cancel() {
                    call.cancel();
                }
            });
            try {
                Response response = call.execute();
                // HTTP errors and a missing body both surface as IOException to reach onError.
                if (!response.isSuccessful()) {
                    throw new IOException("download failed");
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("download failed");
                }

                long total = body.contentLength();
                final MediaType mediaType = body.contentType();
                String mimeType = mediaType == null ? "" : mediaType.toString();

                // One instance is updated in place and emitted each time, so every onNext carries
                // the same object.
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setPath(file.getPath());
                downloadInfo.setTotalSize(total);
                downloadInfo.setFileType(mimeType);

                BufferedSink sink = Okio.buffer(Okio.sink(file));
                Buffer sinkBuffer = sink.buffer();
                BufferedSource source = body.source();
                long current = 0;
                long lastSpeedBytes = 0;
                long lastSpeedTime = 0;
                while (true) {
                    // Reads up to 223232 bytes per pass; emitCompleteSegments below flushes full
                    // segments to disk.
                    long read = source.read(sinkBuffer, 223232);
                    if (read != -1) {
                        sink.emitCompleteSegments();
                        current += read;
                        long time = System.currentTimeMillis();
                        // Progress items are throttled to more than 100 ms apart.
                        if (current > lastSpeedBytes && (time - lastSpeedTime) > 100) {
                            downloadInfo.setCurrentSize(current);
                            emitter.onNext(downloadInfo);
                            lastSpeedTime = time;
                            lastSpeedBytes = current;
                        }
                    } else {
                        break;
                    }
                }
                source.close();
                sink.close();
                // The final item always reports the current size as total with done set, followed
                // by completion.
                downloadInfo.setCurrentSize(total);
                downloadInfo.setDone(true);
                emitter.onNext(downloadInfo);
                emitter.onComplete();
            } catch (IOException e) {
                emitter.onError(e);
            }
        }
    }
}
