/*
 * Wraps a single Gson instance behind a lazily created singleton, so all JSON conversion follows
 * the same rules. Dates go through DateTypeAdapter, null fields are written as JSON null, and
 * fields marked ExcludeJSON are skipped in both directions. getInstance creates the instance under
 * a lock, and a Gson instance is thread-safe, so callers can share it.
 */
package com.garnofen.ecj.framework.toast;

import com.garnofen.ecj.framework.anno.ExcludeJSON;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class JsonHelper
{
    private Gson gson;
    private static JsonHelper instance;
    private static Object lock = new Object();
    public static final String CLASS_NAME = "com.garnofen.ecj.framework.toast.JsonHelper";

    private JsonHelper()
    {
        GsonBuilder gb = new GsonBuilder();
        DateTypeAdapter adapter = new DateTypeAdapter();
        // DateTypeAdapter is registered for Date; Gson's own Timestamp support reads and writes a
        // Timestamp through it and makes a Timestamp of what it reads, so both go the same way.
        gb.registerTypeAdapter(Date.class, adapter)
            .setDateFormat(DateFormat.LONG)
            .serializeNulls()
            .setExclusionStrategies(new ExclusionStrategy()
            {

                @Override
                public boolean shouldSkipField(FieldAttributes f)
                {
                    return f.getAnnotation(ExcludeJSON.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz)
                {
                    return clazz.getAnnotation(ExcludeJSON.class) != null;
                }
            });
        gson = gb.create();
    }

    public String toJson(Object object)
    {
        if (object == null)
        {
            // A null object gives an empty string, not the text "null" that Gson itself would
            // return.
            return "";
        }
        return gson.toJson(object);
    }

    public <T> T fromJson(Class<T> cls, String json)
    {
        T result = null;
        // Null, empty or whitespace-only input returns null without calling Gson; malformed JSON
        // still throws Gson's JsonSyntaxException.
        if (json == null || json.trim().length() == 0)
        {
            return result;
        }
        result = gson.fromJson(json, cls);
        return result;
    }

    /**
     * Suits generic targets such as a TypeToken's type; only null is screened here, so blank text
     * goes straight to Gson.
     */
    public <T> T fromJson(Type t, String json)
    {
        if (json == null)
        {
            return null;
        }
        T result = gson.fromJson(json, t);
        return result;
    }

    public static JsonHelper getInstance()
    {
        // Synchronizing every call stops two threads from each building an instance, at the cost
        // of one lock per call.
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new JsonHelper();
            }
        }
        return instance;
    }

}
