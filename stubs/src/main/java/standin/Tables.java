package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's database: entity name -> rows, a row being a map from full field
 * path to value, one row per entry row as the platform's queries return them.
 */
public final class Tables {

    /** JSON with integers read as Long, as the platform hands ids over. */
    public static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

    private static Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    private Tables() {
    }

    /** Replaces all tables by those of a JSON object: entity name -> array of row objects. */
    public static void load(InputStream in) throws IOException {
        tables = MAPPER.readValue(in, new TypeReference<Map<String, List<Map<String, Object>>>>() {
        });
    }

    /** The entity's rows that pass every filter. */
    public static List<Map<String, Object>> select(String entity, QFilter... filters) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : tables.getOrDefault(entity, Collections.emptyList())) {
            boolean passed = true;
            for (QFilter filter : filters) {
                passed = passed && filter.test(row);
            }
            if (passed) {
                rows.add(row);
            }
        }
        return rows;
    }
}
