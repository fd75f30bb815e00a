package com.sdyjjj.yjys;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media store (authority "media"), as the app's saves to the album meet it: a new row must
 * have a MIME type the store knows (MediaProvider refuses others: "Unsupported MIME type"), and takes
 * the bytes written to it. It starts empty.
 */
public final class Album extends ContentProvider {
    /**
     * Rows in insert order. A row's id is its position plus 1.
     */
    final List<ContentValues> rows = new ArrayList<>();

    static Album install() {
        // Registered under the authority "media", so the app's MediaStore URIs reach this
        // provider.
        return Robolectric.setupContentProvider(Album.class, "media");
    }

    /** The MIME type of each row. */
    synchronized List<String> types() {
        List<String> out = new ArrayList<>();
        for (ContentValues row : rows) out.add(row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        return out;
    }

    /** The bytes written to a row (the first is 0). */
    byte[] bytes(int row) throws IOException {
        // Ids start at 1, so row 0 is the file album-1. This throws if nothing was written to the
        // row.
        return Files.readAllBytes(file(row + 1).toPath());
    }

    private File file(long id) {
        return new File(getContext().getCacheDir(), "album-" + id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String type = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        // A row with no MIME type is accepted. Only a type with no known file extension is
        // refused.
        if (type != null && MimeTypeMap.getSingleton().getExtensionFromMimeType(type) == null) {
            throw new IllegalArgumentException("Unsupported MIME type " + type);
        }
        // Stored as a copy, so later changes by the caller do not alter the record.
        rows.add(new ContentValues(values));
        Uri row = ContentUris.withAppendedId(uri, rows.size());
        File file = file(rows.size());
        // Robolectric's resolver opens output streams for a URI through a registered supplier;
        // writes to this row go to its cache file.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so the error is wrapped.
                throw new IllegalStateException(e);
            }
        });
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // An empty cursor: every lookup finds no existing media.
        return new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
