/*
 * Stand-in for the JSON part of the property list library (com.dd.plist), which the served
 * dd-plist releases lack: parses JSON text into NSObjects and writes NSObjects as JSON text,
 * using org.json. Dictionaries map to objects, arrays to arrays, numbers and booleans to NSNumber,
 * data to Base64 strings, any other value to its string form.
 */
package com.dd.plist;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JSONPropertyListParser {
    private JSONPropertyListParser() {
    }

    public static NSObject parse(byte[] bytes) throws JSONException {
        return parse(new String(bytes, StandardCharsets.UTF_8));
    }

    public static NSObject parse(String text) throws JSONException {
        return toNSObject(new JSONTokener(text).nextValue());
    }

    /**
     * Only a non-finite number has no JSON form; it throws IllegalArgumentException.
     */
    public static String toJSONPropertyList(NSObject object) {
        try {
            return toJSON(object).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static NSObject toNSObject(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            NSDictionary dict = new NSDictionary();
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                NSObject item = toNSObject(json.get(key));
                if (item != null) {
                    dict.put(key, item);
                }
            }
            return dict;
        }
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            NSArray array = new NSArray(json.length());
            for (int i = 0; i < json.length(); i++) {
                array.setValue(i, toNSObject(json.get(i)));
            }
            return array;
        }
        if (value instanceof Boolean) {
            return new NSNumber((Boolean) value);
        }
        if (value instanceof Double || value instanceof Float) {
            return new NSNumber(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return new NSNumber(((Number) value).longValue());
        }
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return new NSString(value.toString());
    }

    private static Object toJSON(NSObject object) throws JSONException {
        if (object instanceof NSDictionary) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                json.put(entry.getKey(), toJSON(entry.getValue()));
            }
            return json;
        }
        if (object instanceof NSArray) {
            JSONArray json = new JSONArray();
            for (NSObject item : ((NSArray) object).getArray()) {
                json.put(toJSON(item));
            }
            return json;
        }
        if (object instanceof NSNumber) {
            NSNumber number = (NSNumber) object;
            if (number.isBoolean()) {
                return number.boolValue();
            }
            return number.isInteger() ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        if (object instanceof NSData) {
            return ((NSData) object).getBase64EncodedData();
        }
        return object == null ? JSONObject.NULL : object.toString();
    }
}
