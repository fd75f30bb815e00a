/*
 * Runs Downloader against a local MockWebServer that serves one 600,000-byte body in throttled
 * chunks, once through the callback API and once through the builder's Observable. Each test
 * checks the saved file byte for byte, where it was written, and the shape of the progress
 * reports: several of them, an early partial one, and a final one marked done at full size.
 */
package com.landalin.xlib.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final MockWebServer server = new MockWebServer();
    private final byte[] content = new byte[600_000];
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Bytes cycle through 0 to 255, so a shifted or truncated copy fails the byte comparison.
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Six chunks of 100,000 bytes, 40 ms apart, make the transfer slow enough to produce
        // several progress reports.
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)).throttleBody(100_000, 40, TimeUnit.MILLISECONDS));
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "motions");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadSavesTheFileUnderItsUrlNameAndReportsProgress() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        List<long[]> progress = new ArrayList<>();
        AtomicReference<FileInfo> saved = new AtomicReference<>();
        // No file name is given, so the test expects it to come from the last URL path segment,
        // a1.mp4.
        Downloader.download(server.url("/video/a1.mp4").toString(), dir.getPath(), new DownloadCallback<FileInfo>() {
            @Override
            public void onProgress(long byteRead, long totalBytes, boolean finished) {
                progress.add(new long[]{byteRead, totalBytes, finished ? 1 : 0});
            }

            @Override
            public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull FileInfo info) {
                saved.set(info);
                done.countDown();
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Failure also releases the latch, so the test fails on the empty saved reference
                // instead of waiting out the full ten seconds.
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(new File(dir, "a1.mp4").getPath(), saved.get().getPath());
        assertArrayEquals(content, Files.readAllBytes(new File(saved.get().getPath()).toPath()));
        assertTrue("progress while downloading", progress.size() > 2);
        assertTrue(progress.get(0)[0] < content.length);
        // The last report must read full size of full size with the finished flag set to 1.
        assertArrayEquals(new long[]{content.length, content.length, 1}, progress.get(progress.size() - 1));
    }

    @Test
    public void observableDownloadEmitsProgressUntilDone() throws Exception {
        // toList().blockingGet() waits for the Observable to complete, so every assertion below
        // runs after the download has ended.
        List<long[]> emitted = Downloader.builder()
                .setUrl(server.url("/m/motion.zip").toString())
                .setDestination(dir.getPath(), "x.zip")
                .toObservable()
                .map(info -> new long[]{info.getCurrentSize(), info.getTotalSize(), info.isDone() ? 1 : 0})
                .toList().blockingGet();
        assertTrue(emitted.size() > 2);
        // The first emission already knows the total of 600,000 but is not done; its current size
        // is taken as reported.
        assertArrayEquals(new long[]{emitted.get(0)[0], content.length, 0}, emitted.get(0));
        assertArrayEquals(new long[]{content.length, content.length, 1}, emitted.get(emitted.size() - 1));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "x.zip").toPath()));
    }
}
