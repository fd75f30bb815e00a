/*
 * Stand-in for Matisse-Kotlin's SelectionCreator (see com.matisse.Matisse): keeps the choices the app
 * makes; forResult launches the system image picker, allowing several images when maxSelectable > 1.
 * Theme, image engine, counting, single-type and crop choices belong to the real picker's own screens.
 */
package com.matisse;

import android.content.Intent;

import com.matisse.engine.ImageEngine;

import java.util.Set;

/**
 * forResult sets no upper count, so with maxSelectable above 1 the system picker can return more
 * images than maxSelectable, unlike Matisse, whose picker stops selection at that number.
 */
public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int themeId;
    private int maxSelectable = 1;
    private ImageEngine imageEngine;
    private boolean showSingleMediaType;
    private boolean countable;
    private boolean isCrop;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        this.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator isCrop(boolean isCrop) {
        this.isCrop = isCrop;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) types[i++] = type.getMimeTypeName();
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        if (matisse.fragment != null) matisse.fragment.startActivityForResult(intent, requestCode);
        else matisse.activity.startActivityForResult(intent, requestCode);
    }
}
