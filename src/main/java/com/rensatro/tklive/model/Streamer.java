/*
 * Describes a styled text item: display style, text, size type, position, and text and background
 * colors kept as [r, g, b, a] float lists with channels on a 0-255 scale and alpha as a 0-1
 * fraction. The two setters split a packed Android color int into that list form, getColor turns
 * such a list back into a packed color, toString writes every field as one JSON object, and clone
 * yields a copy whose color lists are separate from the original's.
 */
package com.rensatro.tklive.model;

import android.graphics.Color;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class Streamer implements Serializable, Cloneable {

    public static final int Style_None = 0;// HideDanMu Not Show
    public static final int Style_FullWith = 1;// SpanWith -> Screen With
    public static final int Style_FixedWith = 2;

    public static final int SizeType_Large = 0;
    public static final int SizeType_Medium = 1;
    public static final int SizeType_Small = 2;

    public int style = Style_None;
    public String content;
    public int sizeType = SizeType_Medium;

    public String width;
    public String height;
    public float top;
    public float left;

    /**
     * Filled by setTextColor or setBgColor; getColor reads index 3 as alpha only when the list has
     * exactly four entries.
     */
    public List<Float> textColor = new ArrayList(4);
    public List<Float> bgColor = new ArrayList(4);

    /**
     * Maps each SizeType_ constant to a text size: large 26, medium 18, small 12.
     */
    public static final SparseIntArray Type2TextSizes = new SparseIntArray();

    static {
        Type2TextSizes.put(Streamer.SizeType_Large, 26);
        Type2TextSizes.put(Streamer.SizeType_Medium, 18);
        Type2TextSizes.put(Streamer.SizeType_Small, 12);
    }

    /**
     * A null or empty list gives white. With four entries the alpha fraction is scaled by 255 and
     * truncated, so [255, 0, 0, 0.5] gives alpha 127 (127.5 cut down) on pure red. With any other
     * size, alpha is the literal 1 on the 0-255 scale.
     */
    public static int getColor(List<Float> colors) {
        if (colors == null || colors.size() == 0) {
            return Color.WHITE;
        }
        if (colors.size() == 4) {
            float a = colors.get(3);
            return Color.argb(Float.valueOf(a * 255).intValue(), colors.get(0).intValue(), colors.get(1).intValue(), colors.get(2).intValue());
        } else {
            return Color.argb(1, colors.get(0).intValue(), colors.get(1).intValue(), colors.get(2).intValue());
        }
    }

    /**
     * Alpha is stored as a fraction rounded to two decimals, so alpha 128 becomes 128/255 =
     * 0.50196, formatted "0.50", stored 0.5. The US symbols keep the decimal separator a dot so
     * Float.parseFloat can read the formatted text.
     */
    public void setBgColor(int bgColor) {
        float a = Color.alpha(bgColor);
        float r = Color.red(bgColor);
        float g = Color.green(bgColor);
        float b = Color.blue(bgColor);
        // An empty list is filled in r, g, b, a order; otherwise indices 0 to 3 are overwritten,
        // which expects the list to already hold four entries.
        if (this.bgColor.size() == 0) {
            this.bgColor.add(r);
            this.bgColor.add(g);
            this.bgColor.add(b);
            String format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(a / 255);
            this.bgColor.add(Float.parseFloat(format));
        } else {
            this.bgColor.set(0, r);
            this.bgColor.set(1, g);
            this.bgColor.set(2, b);
            String format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(a / 255);
            this.bgColor.set(3, Float.parseFloat(format));
        }
    }

    /**
     * Same conversion as setBgColor, applied to the text color list.
     */
    public void setTextColor(int textColor) {
        float a = Color.alpha(textColor);
        float r = Color.red(textColor);
        float g = Color.green(textColor);
        float b = Color.blue(textColor);
        if (this.textColor.size() == 0) {
            this.textColor.add(r);
            this.textColor.add(g);
            this.textColor.add(b);
            String format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(a / 255);
            this.textColor.add(Float.parseFloat(format));
        } else {
            this.textColor.set(0, r);
            this.textColor.set(1, g);
            this.textColor.set(2, b);
            String format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(a / 255);
            this.textColor.set(3, Float.parseFloat(format));
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Color lists are written as JSON arrays of their floats, in the same [r, g, b, a] order.
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object()
                    .key("style").value(style)
                    .key("content").value(content)
                    .key("sizeType").value(sizeType)

                    .key("width").value(width)
                    .key("height").value(height)
                    .key("top").value(top)
                    .key("left").value(left)

                    .key("textColor").value(new JSONArray(textColor))
                    .key("bgColor").value(new JSONArray(bgColor))
                    .endObject();
        } catch (JSONException e) {
            // The exception is only printed, and the stringer's current text is still returned.
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    @NonNull
    @Override
    public Streamer clone() {
        try {
            // super.clone copies fields shallowly, so both color lists are replaced with copies to
            // keep later setter calls on either object from changing the other.
            Streamer clone = (Streamer) super.clone();
            clone.textColor = (List) ((ArrayList) clone.textColor).clone();
            clone.bgColor = (List) ((ArrayList) clone.bgColor).clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // Fallback path builds the copy field by field, again with copied color lists.
            Streamer c = new Streamer();
            c.style = style;
            c.content = content;
            c.sizeType = sizeType;
            c.width = width;
            c.height = height;
            c.top = top;
            c.left = left;
            c.textColor = (List) ((ArrayList) textColor).clone();
            c.bgColor = (List) ((ArrayList) bgColor).clone();
            return c;
        }
    }

}
