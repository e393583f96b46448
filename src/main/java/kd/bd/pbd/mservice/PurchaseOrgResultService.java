/*
 * Resolves purchase-organization strategy results for a list of category parameters and writes the
 * matches into the wrapper's result map. The public entry first settles parameters whose
 * org-neutral lookup in the supplied map yields class type "2". It then resolves the remaining
 * parameters against the same map through a fallback chain of organization and business-type keys.
 * Each matched parameter is removed from the caller's list, so the list ends up holding only the
 * unresolved entries.
 */
package kd.bd.pbd.mservice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PurchaseOrgResultService implements IStrategyResultService {

    private static Log log = LogFactory.getLog(PurchaseOrgResultService.class);

    private static final String CLASS_TYPE = "classtype";

    /**
     * Does nothing when the wrapper is null; the map argument is used for both passes.
     */
    @Override
    public void dealMatchResult(String resultKey, List<CategoryParam> infos, CategoryParamWrapper wrapper, Map<String, Map<String, Object>> centralPurchaseMap, boolean isPublic) {
        if (wrapper != null) {
            //处理非集采单据
            dealUnCentralResult(resultKey, infos, wrapper, centralPurchaseMap);
            Map<String, Map<String, Object>> resultMap = wrapper.getResultMap();
            //处理集采单据
            if (resultMap != null && !resultMap.containsKey(resultKey)) {
                matchPurchaseResult(resultKey, infos, wrapper, centralPurchaseMap);
            }
        }
    }

    /**
     * Looks each parameter up with the organization reset to 0 and business type dropped, keeping
     * only class type "2" hits.
     */
    private void dealUnCentralResult(String key, List<CategoryParam> infos, CategoryParamWrapper wrapper, Map<String, Map<String, Object>> queryResult) {
        if (infos == null || key == null) {
            return;
        }
        Iterator<CategoryParam> iterator = infos.iterator();
        // The key must split on "-" into exactly two parts, and the second part becomes the base
        // data value; "x-123" gives "123", while "a-b-c" or "abc" ends the pass.
        String[] split = key.split("-");
        if (split.length != 2) {
            return;
        }
        log.info("待匹配信息", SerializationUtils.toJsonString(split));
        while (iterator.hasNext()) {
            CategoryParam cparam = iterator.next();
            //解决一物多类
            String baseDataType = getBaseDataType(wrapper, cparam.getParam());
            if (cparam.getParam() != null) {
                CategoryParam dealInfo = new CategoryParam();
                Map<String, Object> param = new HashMap<>();
                param.putAll(cparam.getParam());
                // The caller's organization is saved here because the lookup copy overwrites it
                // with 0 two lines below.
                Object orgId = param.get("orgId");
                param.put(wrapper.getProperty(), split[1]);
                param.put("baseDataType", baseDataType);
                param.put("orgId", 0L);
                param.remove("bizType");
                dealInfo.setParam(param);
                String uniqueKey = wrapper.buildUniqueKey(dealInfo);
                Map<String, Object> result = queryResult.get(uniqueKey);
                if (result != null && StringUtils.isNotBlank(result.get(CLASS_TYPE)) && "2".equals(result.get(CLASS_TYPE))) {
                    String resultUniqueKey = wrapper.buildUniqueKey(cparam);
                    Map<String, Object> map = new HashMap<>();
                    map.put(CLASS_TYPE, "2");
                    map.putAll(result);
                    if (result.containsKey("orgId")) {
                        // The stored result carries the caller's organization instead of the 0
                        // used for the lookup, but only when the matched result has an orgId key.
                        map.put("orgId", orgId);
                    }
                    wrapper.getResultMap().put(resultUniqueKey, map);
                    // Removing the matched entry keeps the later central pass from matching it
                    // again.
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Maps base data type "2" to "1" when the wrapper's extended property for its configured
     * property is "category.id"; otherwise the stored type is returned as a string, so a missing
     * value yields "null".
     */
    private String getBaseDataType(CategoryParamWrapper wrapper, Map<String, Object> param) {
        String baseDataType = String.valueOf(param.get("baseDataType"));
        Map<String, String> extPropertyMap = wrapper.getExtPropertyMap();
        if (extPropertyMap != null && "category.id".equals(extPropertyMap.get(wrapper.getProperty())) && "2".equals(baseDataType)) {
            return "1";
        }
        return baseDataType;
    }

    /**
     * Each parameter whose lookup yields a non-empty map has that map merged into the wrapper
     * results and is removed from the list.
     */
    private void matchPurchaseResult(String key, List<CategoryParam> infos, CategoryParamWrapper wrapper, Map<String, Map<String, Object>> centralPurchaseMap) {
        if (infos == null || key == null) {
            return;
        }
        String[] split = key.split("-");
        if (split.length != 2) {
            return;
        }
        Iterator<CategoryParam> iterator = infos.iterator();
        String baseDataId = null;
        while (iterator.hasNext()) {
            CategoryParam info = iterator.next();
            baseDataId = split[1];
            Map<String, Map<String, Object>> map = doPatchPurchaseOrg(info, baseDataId, centralPurchaseMap, wrapper);
            if (map != null && map.size() > 0) {
                wrapper.getResultMap().putAll(map);
                iterator.remove();
            }
        }
    }


    /**
     * Tries up to four keys on a copy of the parameters, stopping at the first hit: the given
     * organization, organization 0, the given organization with business type "1", and
     * organization 0 with business type "1".
     */
    private Map<String, Map<String, Object>> doPatchPurchaseOrg(CategoryParam info, Object baseDataId, Map<String, Map<String, Object>> centralPurchaseMap, CategoryParamWrapper wrapper) {
        Map<String, Map<String, Object>> resultMap = new HashMap<>();
        if (centralPurchaseMap != null && centralPurchaseMap.size() > 0) {
            CategoryParam dealInfo = new CategoryParam();
            Map<String, Object> param = new HashMap<>();
            param.putAll(info.getParam());
            dealInfo.setParam(param);
            String baseDataType = getBaseDataType(wrapper, param);
            param.put(wrapper.getProperty(), baseDataId);
            param.put("baseDataType", baseDataType);
            String paramKey = wrapper.buildUniqueKey(dealInfo);
            //判断物料分类是否有对应的值 判断物料是否有对应的值
            Map<String, Object> matchedResult = centralPurchaseMap.get(paramKey);
            if (matchedResult == null) {
                //匹配指定采购组织和指定业务单元
                param.put("orgId", 0L);
                paramKey = wrapper.buildUniqueKey(dealInfo);
                matchedResult = centralPurchaseMap.get(paramKey);
                if (matchedResult == null) {
                    //匹配 指定采购组织和组织内均适用
                    param.put("orgId", info.getParam().get("orgId"));
                    param.put("bizType", "1");
                    paramKey = wrapper.buildUniqueKey(dealInfo);
                    matchedResult = centralPurchaseMap.get(paramKey);
                    if (matchedResult == null) {
                        //匹配组织内所有
                        param.put("orgId", 0L);
                        paramKey = wrapper.buildUniqueKey(dealInfo);
                        matchedResult = centralPurchaseMap.get(paramKey);
                    }
                }
            }
            if (matchedResult != null) {
                Map<String, Object> map = new HashMap<>();
                map.putAll(matchedResult);
                // The hit is stored under the key built from the untouched original parameters, so
                // the caller finds it by its own identity.
                resultMap.put(wrapper.buildUniqueKey(info), map);
            }
        }
        // Returns an empty map when the lookup map is null or empty or no key matched.
        return resultMap;
    }
}
