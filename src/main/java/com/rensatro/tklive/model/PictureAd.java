/*
 * Holds a picture ad's image, its original and placed size, its position, its scale and its link,
 * and can be serialized. toString renders these as a JSON object.
 */
package com.rensatro.tklive.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONStringer;

public class PictureAd implements Serializable {

    public int id;
    public String picUrl;
    public float originWidth;
    public float originHeight;

    public float width;
    public float height;
    public float top;
    public float left;
    public float scale = 1f;

    public boolean isNewBuild;
    public int link_type;
    public String link;
    public String goods_name;
    public int is_show;

    @NonNull
    @Override
    public String toString() {
        // Keys are written in this order, and isNewBuild and is_show are left out. Android's
        // JSONStringer throws JSONException for NaN or infinite numbers, such as a width of 0f/0f.
        // In that case the catch prints the trace and toString returns only the text built before
        // the failure.
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object()
                    .key("id").value(id)
                    .key("picUrl").value(picUrl)
                    .key("originWidth").value(originWidth)
                    .key("originHeight").value(originHeight)

                    .key("width").value(width)
                    .key("height").value(height)
                    .key("top").value(top)
                    .key("left").value(left)
                    .key("scale").value(scale)

                    .key("link").value(link)
                    .key("link_type").value(link_type)
                    .key("goods_name").value(goods_name)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }
}
