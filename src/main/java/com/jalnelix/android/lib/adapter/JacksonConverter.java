/*
 * Implements the JSON conversion contract with one Jackson ObjectMapper, built in the constructor
 * and shared by all methods. Checked serialization and parsing errors are printed and turned into
 * a null result instead of being thrown. Parsing into a runtime Type goes through TypeHolder,
 * which hands that Type to Jackson in place of a compile-time type reference.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adaptee.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Jackson-based json converter
 */
public final class JacksonConverter implements JSONConverter {

    private final ObjectMapper objectMapper;

    public JacksonConverter() {
        try {
            // fails fast when the jackson library is missing
            Class jsonClass = ObjectMapper.class;
        } catch (NoClassDefFoundError e) {
            throw new NoClassDefFoundError("please compile('com.fasterxml.jackson.core:jackson-databind:${latest_version}')");
        }
        this.objectMapper = new ObjectMapper();
        // Unknown JSON properties are skipped instead of failing, so payloads with extra fields
        // still bind to the target class.
        this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public <T> String toFormatJSONString(T object) throws UnsupportedOperationException {
        if (object == null) {
            return null;
        }
        try {
            // writerWithDefaultPrettyPrinter gives indented multi-line output; toUglyJSONString
            // below uses the plain mapper for single-line output.
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> String toUglyJSONString(T object) throws UnsupportedOperationException {
        if (object == null) {
            return null;
        }
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Pair<Object, Object> getString(String json, String key1, String key2) throws UnsupportedOperationException {
        if (json == null) {
            return null;
        }
        JsonNode jsonObject;
        try {
            jsonObject = objectMapper.readTree(json);
            // Returns JsonNode values; a missing key, or a top-level array or scalar, gives null
            // for that key. Malformed JSON is caught and yields a null pair.
            return Pair.create(jsonObject.get(key1), jsonObject.get(key2));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> T parseToObject(Type type, String data) throws UnsupportedOperationException {
        if (data == null) {
            return null;
        }
        try {
            return (T) objectMapper.readValue(data, new TypeHolder(type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> T parseToObject(TypeToken typeToken, String data) throws UnsupportedOperationException {
        if (data == null) {
            return null;
        }
        try {
            return (T) objectMapper.readValue(data, new TypeHolder(typeToken));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * TypeReference normally captures its type argument from the subclass declaration; overriding
     * getType replaces that captured Void with the Type given at construction, so one class serves
     * any runtime type.
     */
    static final class TypeHolder extends TypeReference<Void> {

        Type type;

        TypeHolder(Type type) {
            this.type = type;
        }

        TypeHolder(TypeToken<?> typeToken) {
            this.type = typeToken.getType();
        }

        @Override
        public Type getType() {
            return type;
        }

    }

}
