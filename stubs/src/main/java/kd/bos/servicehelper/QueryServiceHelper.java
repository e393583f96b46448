package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import standin.Tables;

/**
 * Stand-in for the platform's query service, over the in-memory tables of {@link Tables}.
 */
public class QueryServiceHelper {

    /**
     * The entity's rows that pass every filter, sorted by orderBy ("field desc,field ..."),
     * projected on selectFields ("path" or "path alias", comma-separated).
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = Tables.select(entityName, filters);
        if (orderBy != null) {
            rows.sort(comparator(orderBy));
        }
        Map<String, String> aliasToPath = new LinkedHashMap<>();
        for (String select : selectFields.split(",")) {
            String[] parts = select.trim().split("\\s+");
            aliasToPath.put(parts[parts.length - 1], parts[0]);
        }
        List<Row> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            Map<String, Object> values = new HashMap<>();
            for (Map.Entry<String, String> entry : aliasToPath.entrySet()) {
                values.put(entry.getKey(), row.get(entry.getValue()));
            }
            result.add(new Row(values));
        }
        return new DataSet(new RowMeta(aliasToPath.keySet()), result);
    }

    private static Comparator<Map<String, Object>> comparator(String orderBy) {
        Comparator<Map<String, Object>> comparator = (a, b) -> 0;
        for (String order : orderBy.split(",")) {
            String[] parts = order.trim().split("\\s+");
            // Every field sorts as text in this stub, so 10 comes before 9, while the platform's
            // query orders numeric fields by value.
            Comparator<Map<String, Object>> byField = Comparator.comparing(row -> String.valueOf(row.get(parts[0])));
            comparator = comparator.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        return comparator;
    }
}
