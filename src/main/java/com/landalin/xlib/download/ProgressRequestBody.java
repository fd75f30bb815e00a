/*
 * Wraps an OkHttp request body so its upload can report progress, taking length and media type
 * from the wrapped body. When a listener is set, writeTo streams the body through a forwarding
 * sink that counts bytes and calls the listener, throttled to at most once per 50 ms until the
 * final write. setRequestBody must be called before any other method.
 */
package com.landalin.xlib.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 带进度的数据体
 */
public class ProgressRequestBody extends RequestBody {
    /**
     * Wrapped body; contentLength, contentType and writeTo all dereference it.
     */
    private RequestBody requestBody;
    private ProgressListener listener;
    private BufferedSink bufferedSink;

    /**
     * 包装一下
     */
    private Sink wrapSink(Sink sink) {
        // Each call makes fresh counters, so every writeTo counts from zero.
        return new ForwardingSink(sink) {
            // 当前写入字节数
            long bytesWritten = 0L;
            // 总字节长度，避免多次调用contentLength()方法
            long contentLength = 0L;
            // 上次推送时间
            long lastTime;
            // 上次推送的字节数
            long lastReported = 0L;

            @Override
            public void write(@NonNull Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Zero means "not fetched yet", so a zero-length body re-queries each write; an
                // unknown length of -1 is kept, making report false and every write reported with
                // done false.
                if (contentLength == 0) {
                    //获得contentLength的值，后续不再调用
                    contentLength = contentLength();
                }
                //增加当前写入的字节数
                bytesWritten += byteCount;
                // A write of zero bytes leaves the count unchanged and reports nothing.
                if (bytesWritten <= lastReported) {
                    return;
                }
                // 未写完时至少间隔 50 毫秒才推送
                boolean report = bytesWritten < contentLength;
                if (report) {
                    long curTime = System.currentTimeMillis();
                    // Example: length 1000, lastTime starts at 0, so the first 400-byte write
                    // reports; another 400 within 50 ms is skipped; the final 200 reaches 1000 and
                    // always reports with done true.
                    if (curTime - lastTime < 50) {
                        return;
                    } else {
                        lastTime = curTime;
                    }
                }
                lastReported = bytesWritten;
                listener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
            }
        };
    }

    @NonNull
    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(@NonNull RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public void setListener(@Nullable ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 重写调用实际的响应体的contentLength
     */
    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    /**
     * 重写调用实际的响应体的contentType
     */
    @Override
    @Nullable
    public MediaType contentType() {
        return requestBody.contentType();
    }


    /**
     * 重写进行写入
     */
    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // 目标是 Buffer 时不写入
        if (sink instanceof Buffer) {
            // Nothing is written at all for a Buffer target.
            return;
        }

        // 未设置监听器
        if (listener == null) {
            // Plain pass-through, with no wrapping or counting.
            requestBody.writeTo(sink);
            return;
        }

        bufferedSink = Okio.buffer(wrapSink(sink));
        requestBody.writeTo(bufferedSink);
        // Flushing pushes bytes left in the Okio buffer through the counting sink before writeTo
        // returns.
        bufferedSink.flush();
    }
}
