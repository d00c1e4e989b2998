package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backend stand-in's data: named collections of JSON objects, seeded from the files in stubs/backend/seed/
 * (a collection named in several files holds the records of all of them) and kept in memory; what a request stores is read back by the next one. Uploaded files are kept here too.
 */
public final class Store {
    private static JsonObject db = new JsonObject();
    private static final Map<String, Backend.Upload> UPLOADS = new LinkedHashMap<>();

    private Store() {
    }

    static File file(String name) {
        return new File(System.getProperty("backend.dir", "stubs/backend"), name);
    }

    /** Back to the seed data: every test starts from the same store. */
    public static synchronized void reset() throws IOException {
        db = new JsonObject();
        File[] seeds = file("seed").listFiles((dir, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(seeds);
        for (File seed : seeds) {
            JsonObject part = Backend.GSON.fromJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8),
                    JsonObject.class);
            part.entrySet().forEach(e -> list(e.getKey()).addAll(e.getValue().getAsJsonArray()));
        }
        UPLOADS.clear();
        Auth.clear();
    }

    public static synchronized JsonArray list(String collection) {
        if (!db.has(collection)) {
            db.add(collection, new JsonArray());
        }
        return db.getAsJsonArray(collection);
    }

    /** The objects of a collection that match, in stored order. */
    public static synchronized List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The first object whose field, read as text, equals value; null when none does. */
    public static synchronized JsonObject find(String collection, String field, Object value) {
        List<JsonObject> found = where(collection, o -> is(o, field, value));
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean is(JsonObject o, String field, Object value) {
        return value != null && o.has(field) && !o.get(field).isJsonNull()
                && (o.get(field).isJsonPrimitive() ? o.get(field).getAsString() : o.get(field).toString())
                .equals(String.valueOf(value));
    }

    /** Adds the object, giving it the next id where it has none. */
    public static synchronized JsonObject insert(String collection, JsonObject o) {
        if (!o.has("id")) {
            o.addProperty("id", nextId(collection));
        }
        list(collection).add(o);
        return o;
    }

    public static synchronized int nextId(String collection) {
        int max = 0;
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").isJsonPrimitive()) {
                try {
                    max = Math.max(max, o.get("id").getAsInt());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return max + 1;
    }

    /** Removes the matching objects; returns how many went. */
    public static synchronized int remove(String collection, Predicate<JsonObject> test) {
        JsonArray array = list(collection);
        int removed = 0;
        for (int i = array.size() - 1; i >= 0; i--) {
            if (test.test(array.get(i).getAsJsonObject())) {
                array.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /** One page of a list; pages count from 1. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Keeps an uploaded file and returns the address it is served back at. */
    public static synchronized String saveUpload(Backend.Upload upload) {
        String name = (UPLOADS.size() + 1) + "-" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        UPLOADS.put(name, upload);
        return "http://app.example/uploads/" + name;
    }

    static synchronized Backend.Upload upload(String name) {
        return UPLOADS.get(name);
    }

    /** The whole store as JSON text, for a test to read what the app stored. */
    public static synchronized String dump(String collection) {
        return list(collection).toString();
    }
}
