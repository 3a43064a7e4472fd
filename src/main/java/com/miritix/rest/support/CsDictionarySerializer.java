/*
 * Pairs with CsDictionaryDeserializer, which reads this array form back. Entries are written in
 * HashMap iteration order, so the output order is not fixed.
 */
package com.miritix.rest.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Writes a HashMap as a .NET dictionary: [{"Key":k,"Value":v}, ...]. */
@SuppressWarnings("rawtypes")
public class CsDictionarySerializer extends JsonSerializer<HashMap> {
    @Override
    public void serialize(HashMap map, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartArray();
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            gen.writeStartObject();
            // Key and value go through the provider's default serializers, so nested or null
            // values are written as Jackson writes them alone; an empty map gives [].
            provider.defaultSerializeField("Key", e.getKey(), gen);
            provider.defaultSerializeField("Value", e.getValue(), gen);
            gen.writeEndObject();
        }
        gen.writeEndArray();
    }
}
