/*
 * Adapts a Jackson ObjectMapper to Retrofit 1's Converter. fromBody peeks at the first byte to
 * spot an empty body before parsing, and toBody writes the object as UTF-8 JSON bytes.
 */
package com.miritix.rest.support;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/** Retrofit 1 converter that reads and writes JSON bodies with the given Jackson mapper; an empty body reads as null. */
public class JacksonConverter implements Converter {
    private static final String MIME = "application/json; charset=UTF-8";
    private final ObjectMapper mapper;

    public JacksonConverter(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // The pushback stream lets one byte be read and put back, so Jackson still sees the whole
        // body.
        try (PushbackInputStream in = new PushbackInputStream(body.in())) {
            int first = in.read();
            if (first < 0) return null; // an empty body, as a 204 reply has
            in.unread(first);
            // constructType turns the reflected Type, generics included, into a JavaType such as
            // EntityList<Article>.
            return mapper.readValue(in, mapper.constructType(type));
        } catch (IOException e) {
            // Read and parse errors reach Retrofit as ConversionException, and the stream is
            // closed in either case.
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray(MIME, mapper.writeValueAsBytes(object));
        } catch (IOException e) {
            // Wrapped as unchecked because toBody declares no exception.
            throw new IllegalArgumentException(e);
        }
    }
}
