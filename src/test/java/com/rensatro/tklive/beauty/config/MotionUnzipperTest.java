/*
 * Downloads a zip archive from a local mock HTTP server into the motions folder with Downloader,
 * passes the finished DownloadInfo through MotionUnzipper, and checks the files on disk and the
 * path it reports. Each test queues exactly one response, and the server is started before and
 * shut down after every test. Three cases are covered: an archive whose entries share one root
 * folder, an archive of loose files, and an archive with an entry that climbs out of the folder.
 * The folder itself is read and written directly, so files made by one test can still be there in
 * the next.
 */
package com.rensatro.tklive.beauty.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landalin.xlib.download.DownloadInfo;
import com.landalin.xlib.download.Downloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A motion is downloaded as "<key>.zip" into the motions folder and unpacked there, as MotionPopupWindow does. */
@RunWith(RobolectricTestRunner.class)
public class MotionUnzipperTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and queue.
     */
    private final MockWebServer server = new MockWebServer();
    private final File dir = new File(MotionFiles.motionDir);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port, and `server.url` later builds URLs
        // with that port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Entries ending in '/' are folders; the others hold their own name. */
    private static byte[] zip(String... names) throws IOException {
        // Each file entry holds its own name as UTF-8, so reading an unpacked file shows which
        // entry wrote it. For example, "cat_ears/config.json" must contain exactly that text.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Folder entries are written with no data.
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private DownloadInfo download(String key, byte[] zip) {
        // The mock server answers the next request with this body whatever the path, so the key
        // only matters for the destination file name.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip)));
        // `blockingLast` waits for the last emission, which after `map` is the DownloadInfo
        // returned by the unzipper. A checked failure inside it surfaces as a RuntimeException.
        return Downloader.builder()
                .setUrl(server.url("/motions/" + key + ".zip").toString())
                .setDestination(MotionFiles.motionDir, key + ".zip")
                .toObservable()
                .map(MotionUnzipper.INSTANCE)
                .blockingLast();
    }

    @Test
    public void zipWithARootFolderReplacesThatFolderAndIsDeleted() throws Exception {
        // A stale file in the motion's folder shows whether unpacking replaces the folder or
        // merges into it.
        File old = new File(dir, "cat_ears/stale.png");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[1]);
        DownloadInfo info = download("cat_ears", zip("cat_ears/", "cat_ears/ears.png", "cat_ears/config.json"));
        // For a single-root archive, the reported path is that root folder, not the motions
        // folder.
        assertEquals(new File(dir, "cat_ears").getPath(), info.getPath());
        assertEquals("cat_ears/config.json", new String(Files.readAllBytes(new File(dir, "cat_ears/config.json").toPath())));
        assertTrue(new File(dir, "cat_ears/ears.png").isFile());
        assertFalse(old.exists());
        // The downloaded zip is removed once it has been unpacked.
        assertFalse(new File(dir, "cat_ears.zip").exists());
    }

    @Test
    public void zipWithoutARootFolderKeepsTheOtherMotionsAndUnzipsItsFiles() throws Exception {
        // A file of another motion must survive unpacking an archive that has no root folder.
        File other = new File(dir, "cat_ears/ears.png");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), new byte[1]);
        DownloadInfo info = download("glasses", zip("glasses.png", "glasses.json"));
        // Without a root folder, the reported path is the motions folder itself.
        assertEquals(dir.getPath(), info.getPath());
        assertTrue(other.isFile());
        assertEquals("glasses.json", new String(Files.readAllBytes(new File(dir, "glasses.json").toPath())));
        assertTrue(new File(dir, "glasses.png").isFile());
        assertFalse(new File(dir, "glasses.zip").exists());
    }

    @Test
    public void entryOutsideTheMotionsFolderIsRefused() throws Exception {
        try {
            // "../../escaped.txt" resolves two levels above the motions folder.
            download("evil", zip("evil/", "evil/a.png", "../../escaped.txt"));
            fail("unzipped");
        } catch (RuntimeException e) {
            // The unzipper's exception reaches here as the cause of the RuntimeException thrown by
            // `blockingLast`. The cause's text is included in the assertion message.
            assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().startsWith("Zip entry outside of target folder"));
        }
        // The refused entry must not have been written at its resolved place, the motions folder's
        // grandparent.
        assertFalse(new File(dir.getParentFile().getParentFile(), "escaped.txt").exists());
        // "evil/a.png" comes before the bad entry in the archive, yet it must not exist either, so
        // a refused archive leaves no half-unpacked folder.
        assertFalse(new File(dir, "evil/a.png").exists());
    }
}
