/*
 * Each method takes a batch of request maps and an entity key and returns an answer map, whose
 * success, error and data entries the tests read.
 */
package kd.bd.pbd.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 物料分类服务：获取集中采购组织、匹配采购策略。
 */
public interface ICategoryService {

    Map<String, Object> batchGetPurChaseOrg(List<Map<String, Object>> paramMap, String entityKey);

    Map<String, Object> batchGetPurChaseOrg(List<Map<String, Object>> paramMap, List<String> uniqueKeys,
            Map<String, String> extPropertyMap, Map<String, String> resultProperty, String entityKey);

    Map<String, Object> matchPurChaseStrategy(List<Map<String, Object>> paramMap, String entityKey);
}
