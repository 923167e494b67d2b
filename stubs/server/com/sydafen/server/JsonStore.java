/*
 * Part of the replacement for the app's REST back end (see ReplacementServer): one generic in-memory store of JSON
 * records. Each collection keeps records by id and remembers, per record, the event at which it was created and last
 * updated, and the events of its deletion, so that the sync answer {eventId, createds, updateds, deleteds} can be
 * built for any earlier event id.
 */
package com.sydafen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonStore {

    private final Map<String, Map<Integer, JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, Map<Integer, long[]>> events = new LinkedHashMap<>();
    private final Map<String, Map<Integer, Long>> deletions = new LinkedHashMap<>();
    private int nextId = 1000;
    private long eventId = 0;

    private Map<Integer, JsonObject> records(String collection) {
        return collections.computeIfAbsent(collection, c -> new LinkedHashMap<>());
    }

    /** Adds a record; one without an id gets a new one. Returns the stored record. */
    public synchronized JsonObject insert(String collection, JsonObject record) {
        int id = record.has("id") && !record.get("id").isJsonNull() ? record.get("id").getAsInt() : nextId++;
        nextId = Math.max(nextId, id + 1);
        record.addProperty("id", id);
        records(collection).put(id, record);
        eventId++;
        events.computeIfAbsent(collection, c -> new LinkedHashMap<>()).put(id, new long[]{eventId, eventId});
        return record;
    }

    /** Copies the given fields onto the record; null when there is no record with that id. */
    public synchronized JsonObject update(String collection, int id, JsonObject fields) {
        JsonObject record = records(collection).get(id);
        if (record == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (!field.getKey().equals("id")) {
                record.add(field.getKey(), field.getValue());
            }
        }
        eventId++;
        events.get(collection).get(id)[1] = eventId;
        return record;
    }

    public synchronized boolean delete(String collection, int id) {
        if (records(collection).remove(id) == null) {
            return false;
        }
        eventId++;
        events.get(collection).remove(id);
        deletions.computeIfAbsent(collection, c -> new LinkedHashMap<>()).put(id, eventId);
        return true;
    }

    public synchronized JsonObject get(String collection, int id) {
        return records(collection).get(id);
    }

    /** Records whose fields equal every given value (compared as text, so 1 and "1" match). */
    public synchronized List<JsonObject> find(String collection, Map<String, String> filters) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records(collection).values()) {
            if (matches(record, filters)) {
                found.add(record);
            }
        }
        return found;
    }

    public JsonObject findOne(String collection, Map<String, String> filters) {
        List<JsonObject> found = find(collection, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The sync answer: what was created, updated and deleted after fromEvent among the matching records. */
    public synchronized JsonObject changesSince(String collection, long fromEvent, Map<String, String> filters) {
        JsonArray createds = new JsonArray();
        JsonArray updateds = new JsonArray();
        JsonArray deleteds = new JsonArray();
        for (JsonObject record : find(collection, filters)) {
            long[] at = events.get(collection).get(record.get("id").getAsInt());
            if (at[0] > fromEvent) {
                createds.add(record);
            } else if (at[1] > fromEvent) {
                updateds.add(record);
            }
        }
        for (Map.Entry<Integer, Long> deleted : deletions.getOrDefault(collection, Map.of()).entrySet()) {
            if (deleted.getValue() > fromEvent) {
                deleteds.add(new JsonPrimitive(String.valueOf(deleted.getKey())));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("eventId", String.valueOf(eventId));
        answer.add("createds", createds);
        answer.add("updateds", updateds);
        answer.add("deleteds", deleteds);
        return answer;
    }

    private static boolean matches(JsonObject record, Map<String, String> filters) {
        for (Map.Entry<String, String> filter : filters.entrySet()) {
            JsonElement value = record.get(filter.getKey());
            if (value == null || value.isJsonNull() || !text(value).equals(filter.getValue())) {
                return false;
            }
        }
        return true;
    }

    static String text(JsonElement value) {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            double number = value.getAsDouble();
            if (number == Math.rint(number)) {
                return String.valueOf((long) number);
            }
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
