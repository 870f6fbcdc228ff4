/*
 * Ordered form fields kept as two parallel lists, where index i in the names list pairs with index
 * i in the values list. Both are passed through HttpUrl.encode when added, and duplicate names are
 * kept. FormRequestBody joins the pairs as name=value text.
 */
package com.jalnelix.android.lib.client.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FormBody {

    private final List<String> encodedNames = new ArrayList<>();
    private final List<String> encodedValues = new ArrayList<>();

    private FormBody() {

    }

    public List<String> getEncodedNames() {
        return encodedNames;
    }

    public List<String> getEncodedValues() {
        return encodedValues;
    }

    public FormBody add(String key, String value) {
        encodedNames.add(HttpUrl.encode(key));
        encodedValues.add(HttpUrl.encode(value));
        return this;
    }

    /**
     * A null or empty map adds nothing. Pairs follow the map's own iteration order, and a null
     * value becomes the text "null" through string concatenation before encoding.
     */
    public FormBody addAll(Map<String, String> formParams) {

        if (formParams != null && formParams.size() > 0) {

            for (String key : formParams.keySet()) {

                Object value = formParams.get(key);

                String encodeKey = HttpUrl.encode(key);
                String encodeValue = HttpUrl.encode(value instanceof String ? (String) value : (value + ""));

                encodedNames.add(encodeKey);
                encodedValues.add(encodeValue);

            }

        }

        return this;
    }

    /**
     * 创建一个FormBody
     */
    public static FormBody create() {
        return new FormBody();
    }

}
