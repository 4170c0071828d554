/*
 * Gson adapter that reads a Boolean from a JSON boolean, number, string or null, and writes it
 * back as a JSON boolean or null.
 */
package com.galvidex.springhalo.net.adapter

import android.text.TextUtils
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class BooleanTypeAdapter : TypeAdapter<Boolean>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader): Boolean? {
        val json = reader.peek()
        when (json) {
            JsonToken.BOOLEAN -> return reader.nextBoolean()
            JsonToken.NUMBER -> {
                // nextInt throws NumberFormatException for values such as 1.5 or numbers beyond
                // Int range. Any nonzero integer counts as true, so 2 gives true and 0 gives
                // false.
                val value = reader.nextInt()
                return value != 0
            }
            // Strings go through toBoolean, so "FALSE" gives false because the comparison ignores
            // case, while "no" gives true.
            JsonToken.STRING -> return toBoolean(reader.nextString())
            JsonToken.NULL -> {
                // The null token has to be consumed so that the reader moves past it.
                reader.nextNull()
                return null
            }
            else -> throw JsonParseException("Expected BOOLEAN or NUMBER but was $json")
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Boolean?) {
        // A null value is written as JSON null rather than being skipped.
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value)
        }
    }

    companion object {

        fun toBoolean(name: String): Boolean {
            // An empty string, "0" or "false" gives false; every other string gives true.
            return !TextUtils.isEmpty(name) && (java.lang.Boolean.parseBoolean(name) || (name != "0" && !name.equals("false", ignoreCase = true)))
        }
    }
}
