package kd.bos.algo;

import java.util.Collection;

/**
 * Stand-in for the platform's result set metadata: the selected field names.
 */
public class RowMeta {

    private final Collection<String> fieldNames;

    public RowMeta(Collection<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    /** The field, or null when absent and failOnMissing is false. */
    public Field getField(String name, boolean failOnMissing) {
        if (fieldNames.contains(name)) {
            return new Field();
        }
        if (failOnMissing) {
            throw new IllegalArgumentException("no field " + name);
        }
        return null;
    }
}
