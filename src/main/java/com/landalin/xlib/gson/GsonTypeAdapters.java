/*
 * Gson type adapters that read numbers, booleans and strings leniently, so one field can accept a
 * quoted string, a bare JSON literal or null. Each number adapter peeks at the next token. It
 * turns JSON null into Java null, parses a STRING token with the matching parse method, and reads
 * any other token with the reader's numeric accessor. The boolean adapter also accepts "1" and the
 * number 1, and the string adapter turns booleans, numbers, objects and arrays into text. Every
 * write hands the value straight to JsonWriter.
 */
package com.landalin.xlib.gson;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GsonTypeAdapters {
    /**
     * nextInt reads the value as an int before the cast, so 1.0 gives 1, while a non-integral
     * number such as 1.5 makes nextInt throw.
     */
    public static final TypeAdapter<Number> SHORT_ADAPTER = new TypeAdapter<Number>() {
        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                // The null must be consumed so the reader is positioned past it when the adapter
                // returns.
                in.nextNull();
                return null;
            } else if (jsonToken == JsonToken.STRING) {
                String value = in.nextString();
                // An empty string yields null rather than zero: "" gives null and "12" gives 12,
                // while text such as " 12" or "abc" makes parseShort throw NumberFormatException.
                return value != null && value.length() != 0 ? Short.parseShort(value) : null;
            } else {
                return (short)in.nextInt();
            }
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }
    };

    public static final TypeAdapter<Number> INTEGER_ADAPTER = new TypeAdapter<Number>() {
        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else if (jsonToken == JsonToken.STRING) {
                String value = in.nextString();
                // Follows the same string rule as the short adapter: "" gives null, "42" gives 42,
                // and text outside the int range throws.
                return value != null && value.length() != 0 ? Integer.parseInt(value) : null;
            } else {
                return in.nextInt();
            }
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }
    };

    public static final TypeAdapter<Number> LONG_ADAPTER = new TypeAdapter<Number>() {
        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else if (jsonToken == JsonToken.STRING) {
                String value = in.nextString();
                return value != null && value.length() != 0 ? Long.parseLong(value) : null;
            } else {
                // nextLong accepts an integral number written as 1.0, but 1.5 throws.
                return in.nextLong();
            }
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }
    };

    public static final TypeAdapter<Number> FLOAT_ADAPTER = new TypeAdapter<Number>() {
        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else if (jsonToken == JsonToken.STRING) {
                String value = in.nextString();
                return value != null && value.length() != 0 ? Float.parseFloat(value) : null;
            } else {
                // The double is narrowed to float, so digits beyond float precision are dropped.
                return (float)in.nextDouble();
            }
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }
    };

    public static final TypeAdapter<Number> DOUBLE_ADAPTER = new TypeAdapter<Number>() {
        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else if (jsonToken == JsonToken.STRING) {
                String value = in.nextString();
                return value != null && value.length() != 0 ? Double.parseDouble(value) : null;
            } else {
                return in.nextDouble();
            }
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }
    };

    public static final TypeAdapter<Boolean> BOOLEAN_ADAPTER = new TypeAdapter<Boolean>() {
        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken jsonToken = in.peek();
            if (jsonToken == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else if (jsonToken == JsonToken.STRING) {
                String value = in.nextString();
                // parseBoolean ignores case, so "TRUE" and "true" both give true, and "1" also
                // gives true. Every other string, including "" and "0", gives false.
                return Boolean.parseBoolean(value) || "1".equals(value);
            } else {
                // Only the number 1 maps to true, and 0, 2 or -1 give false. Any non-NUMBER token
                // goes to nextBoolean, which throws unless the token is a JSON boolean.
                return jsonToken == JsonToken.NUMBER ?
                                in.nextInt() == 1 :
                                in.nextBoolean();
            }
        }

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }
    };

    public static final TypeAdapter<String> STRING_ADAPTER = new TypeAdapter<String>() {
        @Override
        public String read(JsonReader reader) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else if (token == JsonToken.BOOLEAN) {
                // A boolean becomes "true" or "false" here because nextString does not accept a
                // BOOLEAN token.
                return Boolean.toString(reader.nextBoolean());
            } else if(token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY){
                // Nested objects and arrays are parsed whole into a JsonElement and returned as
                // compact JSON text, so {"a": 1} becomes the string {"a":1}.
                JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
                return element.toString();
            }else {
                // Both STRING and NUMBER tokens reach this branch, and a number comes back as its
                // text, so 12 becomes "12".
                return reader.nextString();
            }
        }

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }
    };
}
