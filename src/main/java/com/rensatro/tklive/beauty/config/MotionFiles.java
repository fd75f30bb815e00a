/*
 * Prepares downloaded motion archives and unpacks them. unzipMotion first works out the folder the
 * archive will unpack into with getUnzipRoot, which reads entry names through listZipEntries. If
 * that folder is a subfolder rather than the archive's parent, it deletes it so a fresh extract
 * replaces it. It then checks that each entry resolves inside the parent folder, unzips there and
 * deletes the archive. The returned root is the path callers store for the motion.
 */
package com.rensatro.tklive.beauty.config;

import com.rensatro.tklive.beauty.StyleItem;
import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class MotionFiles {

    /**
     * Shared download folder: each archive is saved here as the name from getZipName and is
     * unpacked in this same folder.
     */
    public static final String motionDir = PathUtils.getFilesPathExternalFirst() + File.separator + "cameraMotions";

    public static String getZipName(StyleItem motion) {
        return motion.getKey() + ".zip";
    }

    public static List<String> listZipEntries(File zip) throws IOException {
        if (zip == null) {
            return null;
        }

        List<String> list = new ArrayList();
        ZipFile zipFile = new ZipFile(zip);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Backslashes become slashes so the prefix checks in getUnzipRoot work on one
            // separator, and names containing ../ or macOS metadata folders are left out of the
            // list.
            String name = entry.getName().replace("\\", "/");
            if (!name.contains("../") && !name.contains("__MACOSX")) {
                list.add(name);
            }
        }
        zipFile.close();
        return list;
    }

    // If every entry lies under the first entry's folder, that folder is the unzipped root.
    public static String getUnzipRoot(File zip, String dest) throws IOException {
        List<String> zipPaths = listZipEntries(zip);
        String first = zipPaths.get(0);
        boolean isAll = true;

        if (first.contains("/")) {
            for (String name : zipPaths) {
                if (!name.startsWith(first)) {
                    isAll = false;
                    break;
                }
            }

            // Example: entries smile/ and smile/a.png with dest /x give /x/smile, because the last
            // character of first is dropped as its trailing slash.
            return isAll ? (dest + (dest.endsWith("/") ? "" : File.separator) + first.substring(0, first.length() - 1)) : dest;
        }

        return dest;
    }

    private static void checkEntriesInside(File zip, File dest) throws IOException {
        String base = dest.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(dest, entry.getName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(prefix)) {
                    throw new IOException("Zip entry outside of target folder: " + entry.getName());
                }
            }
        } finally {
            zipFile.close();
        }
    }

    public static String unzipMotion(String path) throws IOException {
        File src = new File(path);
        String unzipRoot = getUnzipRoot(src, src.getParent());
        if (!unzipRoot.equals(src.getParent())) {
            FileUtils.delete(unzipRoot);
        }
        checkEntriesInside(src, src.getParentFile());
        ZipUtils.unzipFile(src, src.getParentFile());
        FileUtils.delete(src);
        return unzipRoot;
    }
}
