/*
 * Reads LoginInfo and Product JSON through three Gson instances and checks which fields survive
 * awkward input. The instances are one built with the platform's primitive adapters plus
 * JsonStringTypeAdapterFactory, one built with SafeTypeAdapterFactory only, and the one the app
 * holds after `initGson` runs. The cases are an object sent inside a JSON string, empty or broken
 * strings, values of the wrong type, and strings read into a nullable Integer.
 */
package com.rensatro.tklive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;
import com.landalin.xlib.gson.GsonTypeAdapters;
import com.rensatro.tklive.TKApplication;
import com.rensatro.tklive.api.SafeTypeAdapterFactory;
import com.rensatro.tklive.model.LoginInfo;
import com.rensatro.tklive.model.Product;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The two Gson set-ups of the app: the platform one (TKApplication.initGson) and the central one (ApiManager). */
public class JsonAdaptersTest {
    /**
     * The int, boolean and String adapters come from GsonTypeAdapters, and
     * JsonStringTypeAdapterFactory is added last, as in the platform set-up.
     */
    private final Gson platform = new GsonBuilder()
            .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, GsonTypeAdapters.INTEGER_ADAPTER))
            .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, GsonTypeAdapters.BOOLEAN_ADAPTER))
            .registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, GsonTypeAdapters.STRING_ADAPTER))
            .registerTypeAdapterFactory(new JsonStringTypeAdapterFactory())
            .create();
    /**
     * Only SafeTypeAdapterFactory is added, so the wrong-type behaviour checked below comes from
     * that factory and Gson's defaults.
     */
    private final Gson central = new GsonBuilder().registerTypeAdapterFactory(new SafeTypeAdapterFactory()).create();

    /**
     * The argument goes in unquoted as the raw "tab" value. Callers pass a quoted string to send
     * the object as text, or a bare object.
     */
    private static String login(String tab) {
        return "{\"ok\":true,\"name\":\"主播\",\"num\":3,\"tab\":" + tab + "}";
    }

    @Test
    public void objectSentAsAJsonStringIsParsed() {
        // Here "tab" is a string holding escaped JSON, and show_video is given as "1". It still
        // reads as true, while show_community, which is absent, reads as false.
        LoginInfo info = platform.fromJson(login("\"{\\\"show_live\\\":true,\\\"show_video\\\":\\\"1\\\"}\""), LoginInfo.class);
        assertTrue(info.getTab().getShow_live());
        assertTrue(info.getTab().getShow_video());
        assertFalse(info.getTab().getShow_community());
        assertEquals("主播", info.getName());
    }

    @Test
    public void emptyOrBrokenJsonStringReadsAsNullAndTheRestIsKept() {
        // An empty string gives a null tab.
        assertNull(platform.fromJson(login("\"\""), LoginInfo.class).getTab());
        // A string that is not valid JSON also gives a null tab, and the other fields, such as num
        // 3, are still read.
        LoginInfo info = platform.fromJson(login("\"{show_live\""), LoginInfo.class);
        assertNull(info.getTab());
        assertEquals(3, info.getNum());
        // A tab sent as a plain object is read normally by the same instance.
        assertTrue(platform.fromJson(login("{\"show_live\":true}"), LoginInfo.class).getTab().getShow_live());
    }

    @Test
    public void centralValuesOfTheWrongTypeAreSkippedAndTheRestIsRead() {
        // "num" is a string, "tab" a string and "is_auth" an array. Each is skipped to its
        // default, 0, null and false, while the fields after them, such as name and total, are
        // still read.
        LoginInfo info = central.fromJson(
                "{\"ok\":true,\"num\":\"many\",\"tab\":\"none\",\"is_auth\":[true],\"name\":\"主播\",\"total\":2}", LoginInfo.class);
        assertEquals(0, info.getNum());
        assertNull(info.getTab());
        assertFalse(info.is_auth());
        assertEquals("主播", info.getName());
        assertEquals(2, info.getTotal());
        assertTrue(info.isSuccess());
    }

    @Test
    public void appsOwnGsonReadsAnEmptyOrNumericStringIntoANullableNumber() {
        // `initGson` is private, so it is called by reflection on a new TKApplication. The test
        // then reads the Gson it leaves in GsonUtils.
        ReflectionHelpers.callInstanceMethod(new TKApplication(), "initGson");
        Gson app = GsonUtils.getGson();
        // An empty "status" string reads as null and "1" reads as 1, so the field is a nullable
        // Integer.
        assertNull(app.fromJson("{\"title\":\"拼团\",\"status\":\"\"}", Product.class).getStatus());
        assertEquals(Integer.valueOf(1), app.fromJson("{\"title\":\"拼团\",\"status\":\"1\"}", Product.class).getStatus());
    }
}
