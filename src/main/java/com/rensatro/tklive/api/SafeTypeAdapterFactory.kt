/*
 * Makes Gson tolerant of values that do not match their target type. The factory wraps the adapter
 * Gson would otherwise use for each type. When that adapter throws while reading, the wrapper
 * returns null and consumes the value at the reader's position, so the enclosing object can go on
 * to its next field instead of failing the whole response. Writing passes straight to the wrapped
 * adapter.
 */
package com.rensatro.tklive.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class SafeTypeAdapterFactory : TypeAdapterFactory {

    class SafeTypeAdapter : TypeAdapter<Any?>{

        val delegate: TypeAdapter<Any?>? //泛型的话会自动变为Object

        @Suppress("UNCHECKED_CAST")
        constructor(delegate: TypeAdapter<*>?) : super(){
            // The cast to Any? lets one wrapper class serve every type; create casts it back to
            // TypeAdapter<T>.
            this.delegate = delegate as TypeAdapter<Any?>?
        }

        @Throws(IOException::class)
        private fun skipValue(jr: JsonReader) {
            // If hasNext is false, the reader is at the end of an array or object, and nothing is
            // consumed.
            if (jr.hasNext()) {
                val token = jr.peek()
                if (token === JsonToken.STRING) {
                    jr.nextString()
                } else if (token === JsonToken.BEGIN_ARRAY) {
                    jr.beginArray()
                    skipValue(jr)
                    jr.endArray()
                } else if (token === JsonToken.BEGIN_OBJECT) {
                    jr.beginObject()
                    skipValue(jr)
                    jr.endObject()
                } else if (token === JsonToken.END_ARRAY) {
                    jr.endArray()
                } else if (token === JsonToken.END_OBJECT) {
                    jr.endObject()
                } else if (token === JsonToken.NUMBER) {
                    // Numbers are read as strings, so values too large for long are consumed
                    // without a conversion error.
                    jr.nextString()
                } else if (token === JsonToken.BOOLEAN) {
                    jr.nextBoolean()
                } else if (token === JsonToken.NAME) {
                    // A field name is consumed together with the value that follows it.
                    jr.nextName()
                    skipValue(jr)
                } else if (token === JsonToken.NULL) {
                    jr.nextNull()
                }
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter?, value: Any?) {
            delegate?.write(out, value)
        }

        override fun read(jr: JsonReader): Any? {
            var obj: Any? = null
            try {
                obj = delegate?.read(jr)
            } catch (e: Throwable) {
                skipValue(jr)
            }
            return obj
        }

    }
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson?, type: TypeToken<T>?): TypeAdapter<T> {
        // getDelegateAdapter returns the adapter Gson would pick without this factory, so the
        // wrapper does not wrap itself. With a null gson the delegate is null, so read returns
        // null and write writes nothing.
        val delegate: TypeAdapter<T>? = gson?.getDelegateAdapter(this, type)
        return SafeTypeAdapter(delegate) as TypeAdapter<T>
    }
}
