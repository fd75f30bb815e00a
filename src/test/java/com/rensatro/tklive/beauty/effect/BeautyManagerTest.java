package com.rensatro.tklive.beauty.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensatro.tklive.beauty.BeautyTune;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks the six beauty levels a BeautyManager builds: their preset slider values, which level
 * starts selected, and that a saved slider change and a chosen level are read back by a new
 * manager on the same application. Resetting a level restores its preset, and other levels keep
 * their own presets.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyManagerTest {
    /**
     * Every call makes a new manager, so the second test proves persistence by reading through a
     * manager that did not make the change.
     */
    private static BeautyManager manager() {
        return new BeautyManager(RuntimeEnvironment.getApplication());
    }

    /** smooth, whitening, ruddy: the sliders after "使用预设" */
    private static int[] values(BeautyLevel level) {
        // Tune 0 must be the "beautyDefault" entry, so tunes 1 to 3 are the three sliders compared
        // against the presets.
        List<BeautyTune> tunes = level.getTunes();
        assertEquals("beautyDefault", tunes.get(0).getKey());
        return new int[]{tunes.get(1).getValue(), tunes.get(2).getValue(), tunes.get(3).getValue()};
    }

    @Test
    public void levelsStartFromTheirPresetsAndLevelOneIsChosen() {
        BeautyManager manager = manager();
        // The row index is the level index, for example level 3 starts at smooth 7, whitening 3,
        // ruddy 3.
        int[][] presets = {{0, 0, 0}, {2, 2, 2}, {4, 5, 2}, {7, 3, 3}, {8, 4, 3}, {9, 5, 4}};
        for (int level = 0; level < presets.length; level++) {
            BeautyLevel beauty = manager.getLevels().get(level);
            assertArrayEquals("level " + level, presets[level], values(beauty));
            assertTrue(beauty.isDefault());
            // Only level 1 starts selected.
            assertEquals(level == 1, beauty.isSelected());
        }
        assertEquals(1, manager.getCurrentLevel().getLevel());
    }

    @Test
    public void adjustedLevelAndTheChoiceAreKeptAndResetGoesBackToThePreset() {
        BeautyManager manager = manager();
        BeautyLevel level = manager.getLevels().get(3);
        // Smoothing of level 3 goes from its preset 7 to 1, so the expected sliders become {1, 3,
        // 3}.
        level.getTunes().get(1).setValue(1);
        manager.saveLevel(level);
        manager.setCurrentLevel(3);

        // A new manager must find level 3 as current, selected and changed, which shows that both
        // `saveLevel` and `setCurrentLevel` were kept.
        BeautyLevel reloaded = manager().getCurrentLevel();
        assertEquals(3, reloaded.getLevel());
        assertTrue(reloaded.isSelected());
        assertArrayEquals(new int[]{1, 3, 3}, values(reloaded));
        assertFalse(reloaded.isDefault());
        // Reset brings back {7, 3, 3} and makes `isDefault` true again.
        reloaded.resetToDefault();
        assertArrayEquals(new int[]{7, 3, 3}, values(reloaded));
        assertTrue(reloaded.isDefault());
        // Level 2 still has its preset {4, 5, 2}, so saving level 3 did not touch it.
        assertArrayEquals(new int[]{4, 5, 2}, values(manager().getLevels().get(2)));
    }
}
