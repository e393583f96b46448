/*
 * Groups the entity's "userel" bit indexes into one bitmap per org; the second method unions them
 * into one set.
 */
package kd.bos.bd.engine;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bd.pojo.BaseDataUseRelBit;
import kd.bos.orm.query.QFilter;
import standin.Tables;

/**
 * Stand-in for the platform's use relation engine, over table "userel" (fields entity, org,
 * bitindex) of {@link Tables}.
 */
public class BaseDataUseRelQueryEngine {

    public static Map<Long, BaseDataUseRelBit> getRelBitMapByOrgIds(Collection<Long> orgIds, String entityName) {
        Map<Long, BaseDataUseRelBit> relBitMap = new HashMap<>();
        for (Map<String, Object> row : Tables.select("userel", new QFilter("entity", "=", entityName).and("org", "in", orgIds))) {
            Long orgId = ((Number) row.get("org")).longValue();
            relBitMap.computeIfAbsent(orgId, key -> new BaseDataUseRelBit()).getBit().add(((Number) row.get("bitindex")).intValue());
        }
        return relBitMap;
    }

    public static Set<Integer> getAllUseBitByOrgIds(Collection<Long> orgIds, String entityName) {
        Set<Integer> bits = new HashSet<>();
        for (BaseDataUseRelBit relBit : getRelBitMapByOrgIds(orgIds, entityName).values()) {
            relBit.getBit().forEach((int bit) -> bits.add(bit));
        }
        return bits;
    }
}
