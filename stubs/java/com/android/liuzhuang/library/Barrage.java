/*
 * Stand-in for Barrage (com.liuzhuang.opensource:barrage, jcenter only, not served here): feeds items to
 * its BarrageView, which animates them from start() until they have all fallen out of sight.
 */
package com.android.liuzhuang.library;

import android.content.Context;

import com.android.liuzhuang.library.model.BarrageDo;
import com.android.liuzhuang.library.ui.BarrageView;

import java.util.ArrayList;
import java.util.List;

public class Barrage {
    private final BarrageView view;
    private final List<BarrageDo> pending = new ArrayList<>();

    public Barrage(Context context, BarrageView view) {
        this.view = view;
    }

    public void addDataList(List<BarrageDo> items) {
        pending.addAll(items);
    }

    public void start() {
        view.play(new ArrayList<>(pending));
        pending.clear();
    }

    public void destroy() {
        pending.clear();
        view.stop();
    }
}
