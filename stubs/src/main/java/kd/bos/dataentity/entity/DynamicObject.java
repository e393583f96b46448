/*
 * Numeric getters parse the value's text, giving zero when the path holds null.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * Stand-in for the platform's data object: values by field path.
 */
public class DynamicObject {

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : Long.parseLong(String.valueOf(value));
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : Integer.parseInt(String.valueOf(value));
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }
}
