/*
 * Gson factory that lets object fields also accept JSON text wrapped in a string. Only reflective
 * adapters are wrapped, and other types keep their usual adapter. The wrapper parses a string
 * value again as JSON, and it writes through the original adapter unchanged.
 */
package com.rensatro.tklive.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;

public final class JsonStringTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // The delegate lookup skips this factory, so wrapping the delegate does not call create
        // again.
        TypeAdapter<T> adapter = gson.getDelegateAdapter(this, typeToken);
        // 制式类型适配器，除了原有功能，对字符串类型的JSON，作特殊处理
        return adapter instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory.Adapter ?
                new StringTypeAdapter<T>(adapter) : adapter;
    }

    public static final class StringTypeAdapter<T> extends TypeAdapter<T> {
        private TypeAdapter<T> delegate;

        StringTypeAdapter(TypeAdapter<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            JsonToken lookAhead = in.peek();
            if (lookAhead == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // A string such as {\"id\":1} is read again by this same adapter, so objects encoded
            // twice also unwrap. An empty or unparsable string gives null, and so does a JSON
            // null.
            if (lookAhead == JsonToken.STRING) {
                String str = in.nextString();
                if (str != null && str.length() > 0) {
                    try {
                        return read(new JsonReader(new StringReader(str)));
                    } catch (Exception ignored) {
                    }
                }
                return null;
            } else {
                return delegate.read(in);
            }
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            // Writing is not the mirror of reading: values come out as plain objects, not as
            // strings.
            delegate.write(out, value);
        }
    }
}
