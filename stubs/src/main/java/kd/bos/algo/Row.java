package kd.bos.algo;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the platform's result set row: values by selected field name.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public Long getLong(String name) {
        String value = getString(name);
        return value == null ? null : Long.valueOf(value);
    }

    public Integer getInteger(String name) {
        String value = getString(name);
        return value == null ? null : Integer.valueOf(value);
    }

    /** Dates are held as "yyyy-MM-dd" text in the tables. */
    public Date getDate(String name) {
        String value = getString(name);
        return value == null ? null : java.sql.Date.valueOf(value);
    }
}
