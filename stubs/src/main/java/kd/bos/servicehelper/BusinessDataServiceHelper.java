package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Tables;

/**
 * Stand-in for the platform's data loading service, over the in-memory tables of {@link Tables}.
 */
public class BusinessDataServiceHelper {

    /** The matching rows projected on selectFields (paths, comma-separated), keyed by their id. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Map<String, Object> row : Tables.select(entityName, filters)) {
            Map<String, Object> values = new HashMap<>();
            for (String select : selectFields.split(",")) {
                String fieldPath = select.trim();
                values.put(fieldPath, row.get(fieldPath));
            }
            result.put(row.get("id"), new DynamicObject(values));
        }
        return result;
    }
}
