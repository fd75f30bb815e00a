/*
 * Defines integer codes 1 to 5 for envelope kinds, and option records with a label, a value and
 * display extras. getName maps a code to its label, and equals compares options.
 */
package com.rensatro.tklive.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

//商家设置红包的类型
public class RedEnvelopeType {

    public static final int GLJ = 1;
    public static final int XJ = 2;
    public static final int DH = 3;
    public static final int LM = 4;
    public static final int YX = 5;

    public String label;
    public int value;
    public String unit;
    public String my_amount;
    public String tips;
    public int see;

    /**
     * Returns a fixed Chinese label for codes 1 to 5. Any other code, such as 0, gives null, so
     * callers must handle null.
     */
    public static String getName(int type) {
        if (type == GLJ) {
            return "鼓励金";
        } else if (type == XJ) {
            return "现金";
        } else if (type == DH) {
            return "兑换券";
        } else if (type == LM) {
            return "联盟券";
        } else if (type == YX) {
            return "营销券";
        }
        return null;
    }

    /**
     * Only value and label decide equality; unit, my_amount, tips and see are ignored.
     * TextUtils.equals treats two null labels as equal, so value 2 with a null label equals
     * another value 2 with a null label.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof RedEnvelopeType) {
            RedEnvelopeType type = (RedEnvelopeType) obj;
            return value == type.value && TextUtils.equals(label, type.label);
        }
        return false;
    }
}
