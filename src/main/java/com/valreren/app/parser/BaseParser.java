package com.valreren.app.parser;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Helpers shared by the parsers and entities.
 */
public class BaseParser {

    private static Gson gson;

    /** The value of a cursor column, or null when the cursor has no such column. */
    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * The Gson for the server's entity JSON: dates are numbers of seconds since the epoch, and a
     * JSON object or array read into a String field is kept as its JSON text (photo, tags...).
     */
    public static synchronized Gson gson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                        @Override
                        public void write(JsonWriter out, Date value) throws IOException {
                            if (value == null) {
                                out.nullValue();
                            } else {
                                out.value(value.getTime() / 1000L);
                            }
                        }

                        @Override
                        public Date read(JsonReader in) throws IOException {
                            if (in.peek() == JsonToken.NULL) {
                                in.nextNull();
                                return null;
                            }
                            return new Date(in.nextLong() * 1000L);
                        }
                    })
                    .registerTypeAdapter(String.class, new TypeAdapter<String>() {
                        @Override
                        public void write(JsonWriter out, String value) throws IOException {
                            out.value(value);
                        }

                        @Override
                        public String read(JsonReader in) throws IOException {
                            JsonToken token = in.peek();
                            if (token == JsonToken.NULL) {
                                in.nextNull();
                                return null;
                            }
                            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                                return JsonParser.parseReader(in).toString();
                            }
                            return token == JsonToken.BOOLEAN ? String.valueOf(in.nextBoolean()) : in.nextString();
                        }
                    })
                    .create();
        }
        return gson;
    }

    /** The strings of a JSON array text; empty for null or "null". */
    public static ArrayList<String> toList(String json) {
        ArrayList<String> list = json == null ? null
                : gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        return list == null ? new ArrayList<String>() : list;
    }
}
