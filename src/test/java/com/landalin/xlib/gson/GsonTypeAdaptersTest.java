/*
 * Checks the lenient Gson adapters by reading BaseResult from JSON whose fields arrive in the
 * wrong types: booleans as strings or numbers, ints as strings, and strings as booleans, numbers
 * or nested objects. The int and boolean factories cover both the primitive and the boxed type.
 */
package com.landalin.xlib.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;
import com.rensatro.tklive.model.BaseResult;

import org.junit.Test;

public class GsonTypeAdaptersTest {
    // registered as TKApplication.initGson registers them
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, GsonTypeAdapters.INTEGER_ADAPTER))
            .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, GsonTypeAdapters.BOOLEAN_ADAPTER))
            .registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, GsonTypeAdapters.STRING_ADAPTER))
            .create();

    /**
     * The ok, errorid and error fields of BaseResult carry the boolean, int and string cases.
     */
    private BaseResult read(String json) {
        return gson.fromJson(json, BaseResult.class);
    }

    @Test
    public void booleansReadFromStringsNumbersAndBooleans() {
        assertTrue(read("{\"ok\":\"1\"}").isSuccess());
        assertTrue(read("{\"ok\":\"true\"}").isSuccess());
        assertTrue(read("{\"ok\":1}").isSuccess());
        assertTrue(read("{\"ok\":true}").isSuccess());
        assertFalse(read("{\"ok\":\"0\"}").isSuccess());
        assertFalse(read("{\"ok\":0}").isSuccess());
    }

    @Test
    public void numbersReadFromStringsAndAnEmptyStringLeavesTheDefault() {
        assertEquals(10002, read("{\"errorid\":\"10002\"}").getErrorid());
        assertEquals(10002, read("{\"errorid\":10002}").getErrorid());
        // An empty string counts as no value, so errorid keeps its default of 0.
        assertEquals(0, read("{\"errorid\":\"\"}").getErrorid());
    }

    @Test
    public void stringsReadFromBooleansNumbersAndNestedJson() {
        assertEquals("true", read("{\"error\":true}").getError());
        assertEquals("12", read("{\"error\":12}").getError());
        // A nested object is kept as its compact JSON text rather than rejected.
        assertEquals("{\"a\":[1]}", read("{\"error\":{\"a\":[1]}}").getError());
        assertNull(read("{\"error\":null}").getError());
    }
}
