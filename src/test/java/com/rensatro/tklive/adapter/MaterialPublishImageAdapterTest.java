/*
 * Checks how the publish screen's picture adapter shows its add tile at position zero and counts
 * pictures as they are added up to nine and then one is removed.
 */
package com.rensatro.tklive.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The publish screen's pictures: at most nine, with an "add" tile in front while there is room. */
@RunWith(RobolectricTestRunner.class)
public class MaterialPublishImageAdapterTest {
    /**
     * Builds `count` distinct content URIs numbered from `from`, so `images(0, 8)` followed by
     * `images(8, 1)` equals `images(0, 9)` entry by entry.
     */
    private static List<String> images(int from, int count) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) list.add("content://media/" + i);
        return list;
    }

    @Test
    public void addTileStaysInFrontUntilTheNinthPictureAndComesBackWhenOneIsRemoved() {
        MaterialPublishImageAdapter adapter = new MaterialPublishImageAdapter();
        assertTrue(adapter.isAddItem(adapter.getItem(0)));
        assertEquals(0, adapter.getImageCount());
        adapter.addData(images(0, 8));
        assertTrue(adapter.isAddItem(adapter.getItem(0)));
        assertEquals(8, adapter.getImageCount());
        // The ninth picture fills the adapter, so position zero now holds a picture instead of the
        // add tile.
        adapter.addData(images(8, 1));
        assertFalse(adapter.isAddItem(adapter.getItem(0)));
        assertEquals(images(0, 9), adapter.getImageUris());
        adapter.removeAt(4);
        assertTrue(adapter.isAddItem(adapter.getItem(0)));
        assertEquals(8, adapter.getImageCount());
        assertFalse(adapter.getImageUris().contains("content://media/4"));
    }
}
