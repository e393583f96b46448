package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's query filter: operators "=", "in" and "is null", values compared
 * by String.valueOf; joined filters are evaluated left to right.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> joined = new ArrayList<>();
    private final List<Boolean> joinedByOr = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(filter);
        joinedByOr.add(false);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        joined.add(new QFilter(property, cp, value));
        joinedByOr.add(true);
        return this;
    }

    /** Whether a row of full field paths passes this filter and those joined to it. */
    public boolean test(Map<String, Object> row) {
        boolean passed = testOwn(row.get(property));
        for (int i = 0; i < joined.size(); i++) {
            passed = joinedByOr.get(i) ? passed || joined.get(i).test(row) : passed && joined.get(i).test(row);
        }
        return passed;
    }

    private boolean testOwn(Object rowValue) {
        if ("is null".equals(cp)) {
            return rowValue == null;
        }
        if (rowValue == null) {
            return false;
        }
        String text = String.valueOf(rowValue);
        if ("=".equals(cp)) {
            return text.equals(String.valueOf(value));
        }
        if ("in".equals(cp)) {
            for (Object item : (Collection<?>) value) {
                if (text.equals(String.valueOf(item))) {
                    return true;
                }
            }
            return false;
        }
        // Other operators throw in this stub, while the platform's QFilter also accepts
        // comparisons such as ">" and "like".
        throw new IllegalArgumentException("operator not in the stand-in: " + cp);
    }
}
