package com.valreren.app.parser;

import com.valreren.app.api.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.Map;

/**
 * Reads an event sync answer already decoded into a Map: {"content": {"data": {"event": ..}}}.
 */
public class SyncParser2 extends SyncParser {

    /** Throws ApiException when the answer carries no event. */
    public SyncParser2(Map answer) throws ApiException {
        Gson gson = BaseParser.gson();
        try {
            JsonElement tree = answer == null ? null : gson.toJsonTree(answer).getAsJsonObject().get("content");
            content = tree == null ? null : gson.fromJson(tree, Content.class);
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiException(e.getMessage());
        }
        if (content == null || content.data == null || content.data.event == null) {
            throw new ApiException("no event in sync answer");
        }
    }
}
