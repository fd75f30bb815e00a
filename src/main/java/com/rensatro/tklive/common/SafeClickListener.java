/*
 * Subclasses handle clicks in onSafeClick, which runs only when CommonUtils.isDoubleClick does not
 * report the click as a repeat; onClick is final, so the check cannot be skipped.
 */
package com.rensatro.tklive.common;

import android.view.View;

import com.rensatro.tklive.util.CommonUtils;

/**
 * 忽略连续点击（1 秒内再次点击同一个 View）的点击监听
 */
public abstract class SafeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        if (!CommonUtils.isDoubleClick(v)) {
            onSafeClick(v);
        }
    }

    protected abstract void onSafeClick(View v);
}
