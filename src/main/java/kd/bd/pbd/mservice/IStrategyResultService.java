package kd.bd.pbd.mservice;

import java.util.List;
import java.util.Map;

/**
 * Takes the rows matched for one request key and moves the params they answer from infos into
 * the wrapper's result map.
 */
public interface IStrategyResultService {

    void dealMatchResult(String resultKey, List<CategoryParam> infos, CategoryParamWrapper wrapper, Map<String, Map<String, Object>> centralPurchaseMap, boolean isPublic);
}
