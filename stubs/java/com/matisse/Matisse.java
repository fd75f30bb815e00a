/*
 * Stand-in for Matisse-Kotlin (com.nfleo:MatisseKotlin 2.x, bintray/jcenter only, not served here), the
 * image picker. Instead of its own gallery screen, SelectionCreator.forResult launches the system picker
 * (ACTION_GET_CONTENT for images); obtainResult reads the picked Uri(s) from the result Intent.
 * The Kotlin original has a companion object with @JvmStatic methods: Kotlin calls Matisse.from(...),
 * Java Matisse.Companion.from(...); both shapes are here.
 */
package com.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    public static final Companion Companion = new Companion();

    final Activity activity;
    final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return Companion.from(activity);
    }

    public static Matisse from(Fragment fragment) {
        return Companion.from(fragment);
    }

    public static List<Uri> obtainResult(Intent data) {
        return Companion.obtainResult(data);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    public static final class Companion {
        private Companion() {
        }

        public Matisse from(Activity activity) {
            return new Matisse(activity, null);
        }

        public Matisse from(Fragment fragment) {
            return new Matisse(fragment.requireActivity(), fragment);
        }

        /** The picked Uris: the clip data of a multiple pick, else the data Uri; empty when none. */
        public List<Uri> obtainResult(Intent data) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            return uris;
        }
    }
}
