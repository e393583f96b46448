package kd.bd.pbd.mservice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Resolves purchase strategy results: the first row offered to a param is its strategy, and the
 * param is removed from the caller's list.
 */
public class PurchaseStrategyResultService implements IStrategyResultService {

    @Override
    public void dealMatchResult(String resultKey, List<CategoryParam> infos, CategoryParamWrapper wrapper, Map<String, Map<String, Object>> centralPurchaseMap, boolean isPublic) {
        for (Map<String, Object> matchedResult : centralPurchaseMap.values()) {
            Iterator<CategoryParam> iterator = infos.iterator();
            while (iterator.hasNext()) {
                CategoryParam info = iterator.next();
                wrapper.getResultMap().put(wrapper.buildUniqueKey(info), new HashMap<>(matchedResult));
                iterator.remove();
            }
        }
    }
}
