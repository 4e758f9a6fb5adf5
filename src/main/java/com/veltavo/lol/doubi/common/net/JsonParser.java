/*
 * Builds a new Gson for each call that reads only @Expose fields, so unannotated fields keep their
 * defaults after parsing.
 */
package com.veltavo.lol.doubi.common.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonParser {
  public static <T> T fromJson(String json, TypeToken<T> type) {
    Gson gson =
        new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation().create();
    return gson.fromJson(json, type.getType());
  }
}
