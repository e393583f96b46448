/*
 * Carries one service call's working state. wrapSelectExpress turns extPropertyMap into the
 * query's select list. dealResult turns each returned row into an answer map keyed by the same
 * aliases plus the result names. buildUniqueKey names the answer of each request param, and
 * PurchaseStrategyResultService stores answers in getResultMap under that key. The five result and
 * bucket maps start empty and have no setters, so callers fill them through their getters; fields
 * not passed to the constructor stay null until their setters run.
 */
package kd.bd.pbd.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * State one call carries between its material pass and its category pass: what is queried, the
 * candidate rows bucketed by control strategy, and the results found so far.
 */
public class CategoryParamWrapper {

    /**
     * Fields of each param, in order, whose values form the answer key; order matters, since
     * [orgId, baseDataId] gives "100-200" but the reverse gives "200-100".
     */
    private List<String> uniqueKeys;
    /** Output alias -> field path on the target entity. */
    private Map<String, String> extPropertyMap;
    /** Result name -> output alias. */
    private Map<String, String> resultProperty;
    private String targetEntity;
    private IStrategyResultService resultService;
    private Set<Object> baseDataIds;
    private Map<Long, List<Long>> supCtrlUnitIfIsUnCtrlUint;
    private Map<String, List<CategoryParam>> materialToParam;
    private String property;
    private String selectExpress;
    private Map<Long, LinkedList<Long>> groupLongNumMaps;
    private Map<String, Map<String, Object>> resultMap = new HashMap<>();
    private Map<String, List<Map<String, Map<String, Object>>>> privacyMap = new HashMap<>();
    private Map<String, List<Map<String, Map<String, Object>>>> publicMap = new HashMap<>();
    private Map<String, List<Map<String, Map<String, Object>>>> shareInScopeMap = new HashMap<>();
    private Map<String, List<Map<String, Map<String, Object>>>> resultIndexMap = new HashMap<>();

    public CategoryParamWrapper(List<String> uniqueKeys, Map<String, String> extPropertyMap, Map<String, String> resultProperty) {
        this.uniqueKeys = uniqueKeys;
        this.extPropertyMap = extPropertyMap;
        this.resultProperty = resultProperty;
    }

    /**
     * Select list of the ext properties: "fieldPath alias", or just "fieldPath" where the alias is
     * the path itself.
     */
    public String wrapSelectExpress() {
        // The select items follow extPropertyMap's iteration order, and an empty map gives an
        // empty string.
        List<String> selects = new ArrayList<>(extPropertyMap.size());
        for (Map.Entry<String, String> entry : extPropertyMap.entrySet()) {
            String fieldPath = entry.getValue();
            // Alias purchaseOrgId for path entryentity.orgsch.entryentity.entryorg adds
            // "entryentity.orgsch.entryentity.entryorg purchaseOrgId"; an alias equal to its path
            // is written once.
            selects.add(fieldPath.equals(entry.getKey()) ? fieldPath : fieldPath + " " + entry.getKey());
        }
        return String.join(",", selects);
    }

    /**
     * The param's values for the unique keys, in order, joined with "-".
     */
    public String buildUniqueKey(CategoryParam param) {
        List<String> values = new ArrayList<>(uniqueKeys.size());
        for (String uniqueKey : uniqueKeys) {
            // String.valueOf turns a missing or null value into the text "null", so orgId 100 with
            // no baseDataId gives "100-null".
            values.add(String.valueOf(param.getParam().get(uniqueKey)));
        }
        // Empty uniqueKeys give "" for every param, so all answers would share one key.
        return String.join("-", values);
    }

    /**
     * One row's result: every ext property the row holds, then the result properties on top.
     */
    public Map<String, Object> dealResult(Row row, DataSet dataSet) {
        Map<String, Object> result = new HashMap<>();
        RowMeta rowMeta = dataSet.getRowMeta();
        for (String alias : extPropertyMap.keySet()) {
            // Only aliases the data set actually selected are copied: with failOnMissing false an
            // absent alias is skipped instead of read. Values are kept as strings, so an org id
            // comes back as "500".
            if (rowMeta.getField(alias, false) != null) {
                result.put(alias, row.getString(alias));
            }
        }
        // Result names are read from their aliases without that presence check and are put last,
        // so a result name equal to an ext alias replaces its value; purchaseOrg -> purchaseOrgId
        // copies the row's purchaseOrgId into purchaseOrg.
        for (Map.Entry<String, String> entry : resultProperty.entrySet()) {
            result.put(entry.getKey(), row.getString(entry.getValue()));
        }
        return result;
    }

    public List<String> getUniqueKeys() {
        return uniqueKeys;
    }

    public void setUniqueKeys(List<String> uniqueKeys) {
        this.uniqueKeys = uniqueKeys;
    }

    public Map<String, String> getExtPropertyMap() {
        return extPropertyMap;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(String targetEntity) {
        this.targetEntity = targetEntity;
    }

    public IStrategyResultService getResultService() {
        return resultService;
    }

    public void setResultService(IStrategyResultService resultService) {
        this.resultService = resultService;
    }

    public Set<Object> getBaseDataIds() {
        return baseDataIds;
    }

    public void setBaseDataIds(Set<Object> baseDataIds) {
        this.baseDataIds = baseDataIds;
    }

    public Map<Long, List<Long>> getSupCtrlUnitIfIsUnCtrlUint() {
        return supCtrlUnitIfIsUnCtrlUint;
    }

    public void setSupCtrlUnitIfIsUnCtrlUint(Map<Long, List<Long>> supCtrlUnitIfIsUnCtrlUint) {
        this.supCtrlUnitIfIsUnCtrlUint = supCtrlUnitIfIsUnCtrlUint;
    }

    public Map<String, List<CategoryParam>> getMaterialToParam() {
        return materialToParam;
    }

    public void setMaterialToParam(Map<String, List<CategoryParam>> materialToParam) {
        this.materialToParam = materialToParam;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getSelectExpress() {
        return selectExpress;
    }

    public void setSelectExpress(String selectExpress) {
        this.selectExpress = selectExpress;
    }

    public Map<Long, LinkedList<Long>> getGroupLongNumMaps() {
        return groupLongNumMaps;
    }

    public void setGroupLongNumMaps(Map<Long, LinkedList<Long>> groupLongNumMaps) {
        this.groupLongNumMaps = groupLongNumMaps;
    }

    public Map<String, Map<String, Object>> getResultMap() {
        return resultMap;
    }

    public Map<String, List<Map<String, Map<String, Object>>>> getPrivacyMap() {
        return privacyMap;
    }

    public Map<String, List<Map<String, Map<String, Object>>>> getPublicMap() {
        return publicMap;
    }

    public Map<String, List<Map<String, Map<String, Object>>>> getShareInScopeMap() {
        return shareInScopeMap;
    }

    public Map<String, List<Map<String, Map<String, Object>>>> getResultIndexMap() {
        return resultIndexMap;
    }
}
