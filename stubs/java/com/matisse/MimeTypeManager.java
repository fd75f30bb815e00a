/*
 * Stand-in for Matisse-Kotlin's MimeTypeManager (see com.matisse.Matisse); as there, ofImage() is reached
 * through the companion from Java (MimeTypeManager.Companion.ofImage()) and directly from Kotlin.
 */
package com.matisse;

import java.util.EnumSet;
import java.util.Set;

public final class MimeTypeManager {
    public static final Companion Companion = new Companion();

    private MimeTypeManager() {
    }

    public static Set<MimeType> ofImage() {
        return Companion.ofImage();
    }

    public static final class Companion {
        private Companion() {
        }

        public Set<MimeType> ofImage() {
            return EnumSet.allOf(MimeType.class);
        }
    }
}
