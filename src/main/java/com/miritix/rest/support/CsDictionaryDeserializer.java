/*
 * Reads the whole value as a tree, then fills a new HashMap from either an array of key/value
 * objects or a JSON object. Any other node, such as a string or a number, yields an empty map.
 */
package com.miritix.rest.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a .NET dictionary, [{"Key":k,"Value":v}, ...], into a HashMap; a plain JSON object is read
 * as well. Values are untyped: strings, numbers, booleans, lists or maps.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CsDictionaryDeserializer extends JsonDeserializer<HashMap> {
    @Override
    public HashMap deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = p.getCodec().readTree(p);
        HashMap map = new HashMap();
        if (node.isArray()) {
            for (JsonNode e : node) {
                // Accepts "Key" or "key", and "Value" or "value". Entries with neither key form
                // are skipped, and a later duplicate key overwrites the earlier one.
                JsonNode k = e.has("Key") ? e.get("Key") : e.get("key");
                JsonNode v = e.has("Value") ? e.get("Value") : e.get("value");
                // asText turns keys into strings, so {"Key":5} is stored under "5".
                if (k != null) map.put(k.asText(), value(p, v));
            }
        } else if (node.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> i = node.fields(); i.hasNext(); ) {
                Map.Entry<String, JsonNode> e = i.next();
                map.put(e.getKey(), value(p, e.getValue()));
            }
        }
        return map;
    }

    private static Object value(JsonParser p, JsonNode v) throws IOException {
        // A missing Value field and a JSON null both store null under the key.
        return v == null || v.isNull() ? null : p.getCodec().treeToValue(v, Object.class);
    }
}
