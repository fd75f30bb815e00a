/*
 * Moves a finished video file into the device's shared camera folder, registers it with
 * MediaStore, and returns the saved location with a content Uri. saveVideo drives everything: it
 * takes the folder from getSaveDirectory and the file name from the video URL, then branches on
 * API level. Below Android Q it copies the file into an absolute public directory, looks up or
 * inserts a MediaStore row by file path, and starts a media scan. From Q on it works through a
 * relative path, reusing a row that matches the name and folder or inserting one and streaming the
 * bytes into it. The nested Companion holds no state, so calls are independent.
 */
package com.rensatro.tklive.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class MediaSaver {
    /**
     * Single shared instance through which the helpers are reached; the class has no other fields.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {

        }

        /**
         * Copies source into target through 131072-byte (128 KiB) buffers, replacing any existing
         * target content. A read of -1 at end of stream ends the loop. On any failure, whichever
         * streams were opened are closed and the error is rethrown; on success both are closed
         * after the loop.
         */
        private final void copyFile(File source, File target) throws IOException {
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(source));
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target), 131072);
                byte[] buffer = new byte[131072];
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, read);
                }
            } catch (Throwable error) {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                throw error;
            }
            bufferedInputStream.close();
            bufferedOutputStream.close();
        }

        /**
         * Creates a video row under the given relative folder, with description, display name and
         * title all set to the file name. The resolver returns null when it refuses the insert,
         * and saveVideo treats that as fatal.
         */
        @RequiresApi(api = Build.VERSION_CODES.Q)
        private final Uri insertVideoToMediaStore(Context context, String path, String filename) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.DESCRIPTION, filename);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.MediaColumns.TITLE, filename);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        /**
         * Builds path/filename and makes sure the parent folder exists; the file itself is created
         * later, when copyFile opens its output stream.
         */
        private final File createOutputFile(String path, String filename) {
            File file = new File(path, filename);
            File parentFile = file.getParentFile();
            // saveVideo passes the save directory here, so the parent is that directory; if mkdirs
            // fails, the error shows up when copyFile opens the target.
            Intrinsics.checkNotNull(parentFile);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            return file;
        }

        /**
         * The result's form depends on API level: below Q it is an absolute filesystem path, and
         * from Q on it is a path relative to shared storage, such as "DCIM/Camera", which is the
         * form MediaStore's RELATIVE_PATH expects.
         */
        private final String getSaveDirectory() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Devices flagged by the RomUtils check get a folder at the storage root instead
                // of DCIM/Camera.
                if (com.blankj.utilcode.util.RomUtils.isVivo()) {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    String absolutePath = new File(externalStorageDirectory, "相机").getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "{\n                   val\u2026utePath\n                }");
                    return absolutePath;
                }
                File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                String cameraPath = new File(externalStoragePublicDirectory, "Camera").getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(cameraPath, "{\n                   val\u2026utePath\n                }");
                return cameraPath;
            }
            return Environment.DIRECTORY_DCIM + File.separator + "Camera";
        }

        // File name is the last path segment; ".mp4" is appended when it has no extension
        private final String getFileNameFromUrl(String mediaUrl) throws MalformedURLException {
            // getPath drops the query and fragment. For a path "/v/abc", lastIndexOf gives 2, the
            // name is "abc" and it becomes "abc.mp4"; "/v/clip.mov" stays "clip.mov". An empty
            // path yields ".mp4". A malformed URL throws, and saveVideo passes that on.
            URL url = new URL(mediaUrl);
            String path = url.getPath();
            Intrinsics.checkNotNullExpressionValue(path, "path");
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String).substring(startIndex)");
            if (!fileName.contains(".")) {
                fileName = Intrinsics.stringPlus(fileName, ".mp4");
            }

            return fileName;
        }

        /**
         * Pre-Q lookup: matches the legacy _data column, which holds the absolute file path, and
         * builds a content Uri from the first row's _ID. Returns null when the cursor is null or
         * has no rows; the cursor is closed on both the normal and the error path.
         */
        private final Uri queryVideoUriByPath(Context context, String filePath) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns._ID}, "_data=?", new String[]{filePath}, null);
            if (cursor != null) {
                Uri uri = null;
                try {
                    if (cursor.moveToFirst()) {
                        uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                    }
                } catch (Throwable error) {
                    kotlin.io.CloseableKt.closeFinally(cursor, error);
                    throw error;
                }
                kotlin.io.CloseableKt.closeFinally(cursor, null);
                return uri;
            }
            return null;
        }

        /**
         * Lookup for Q and later by display name and relative folder. The folder is matched both
         * with and without a trailing separator, for example "DCIM/Camera" and "DCIM/Camera/",
         * because the stored value may carry the slash.
         */
        @RequiresApi(api = Build.VERSION_CODES.Q)
        private final Uri queryVideoUriByName(Context context, String path, String filename) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns._ID}, "_display_name=? AND (relative_path=? OR relative_path=?)",
                    new String[]{filename, path, path + File.separator}, null);
            if (cursor != null) {
                Uri uri = null;
                try {
                    if (cursor.moveToFirst()) {
                        uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                    }
                } catch (Throwable error) {
                    kotlin.io.CloseableKt.closeFinally(cursor, error);
                    throw error;
                }
                kotlin.io.CloseableKt.closeFinally(cursor, null);
                return uri;
            }
            return null;
        }

        /**
         * Returns a pair of the saved path and the Uri. The source file is deleted only after
         * saving gets past copying; a failed copy or insert throws first, so the source survives.
         */
        public final Pair<String, Uri> saveVideo(Context context, File sourceFile, String videoUrl) throws Exception {
            String path = getSaveDirectory();
            String filename = getFileNameFromUrl(videoUrl);
            OutputStream outputStream = null;
            BufferedInputStream bufferedInputStream = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File destFile = createOutputFile(path, filename);
                copyFile(sourceFile, destFile);
                // The source is removed right after the copy and before MediaStore registration;
                // later steps use only destFile.
                sourceFile.delete();
                String destFilePath = destFile.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(destFilePath, "destFilePath");
                Uri videoUri = queryVideoUriByPath(context, destFilePath);
                // No row exists for this path yet, so one is inserted directly, with the absolute
                // path in DATA.
                if (videoUri == null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    contentValues.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, destFile.getName());
                    videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

                    // If the insert failed, this falls back to a plain file Uri before Android N
                    // and a FileProvider Uri from N on, because exposing file Uris to other apps
                    // throws from N.
                    if (videoUri == null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            videoUri = Uri.fromFile(destFile);
                        } else {
                            videoUri = FileProvider.getUriForFile(context, "com.sdyjjj.yjys.file.provider", destFile);
                        }
                    }
                }

                // Asks the scanner to index the file so galleries can find it; with null callbacks
                // the call does not wait for the scan.
                MediaScannerConnection.scanFile(context, new String[]{destFile.getAbsolutePath()}, null, null);

                return kotlin.TuplesKt.to(destFile.getAbsolutePath(), videoUri);
            }

            // An existing row with the same name and folder is returned as the result.
            Uri videoUri = queryVideoUriByName(context, path, filename);
            if(videoUri == null) {
                videoUri = insertVideoToMediaStore(context, path, filename);
                if(videoUri == null) {
                    throw new RuntimeException("create file uri field");
                } else {
                    try {
                        // Bytes go through the resolver into the newly inserted row in 128 KiB
                        // chunks, and the finally block closes both streams whether or not copying
                        // succeeds.
                        bufferedInputStream = new BufferedInputStream(new FileInputStream(sourceFile));
                        outputStream = context.getContentResolver().openOutputStream(videoUri);
                        if(outputStream != null) {
                            byte[] buffer = new byte[131072];

                            while (true) {
                                int read = bufferedInputStream.read(buffer);
                                if (read == -1) {
                                    outputStream.flush();
                                    break;
                                }

                                outputStream.write(buffer, 0, read);
                            }
                        }
                    } finally {
                        if(bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                        if(outputStream != null) {
                            outputStream.close();
                        }
                    }
                }
            }

            sourceFile.delete();

            // Unlike the pre-Q branch, the returned path is relative, for example
            // "DCIM/Camera/abc.mp4".
            return kotlin.TuplesKt.to(path + File.separator + filename, videoUri);
        }

        /**
         * Used by the static field; the marker argument is ignored and construction goes to the
         * private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
