/*
 * Looks up central purchasing orgs and purchase strategies for batches of material or
 * material-category requests. Requests are validated and grouped under "orgId-baseDataId" keys,
 * and each requesting org is resolved to its chain of control units. The target entity is then
 * queried twice: first by material, then by category, with material requests also copied to their
 * categories and ancestor categories included. Matching rows are filed by control strategy into
 * buckets on a shared CategoryParamWrapper, and each request is offered the rows it qualifies for
 * through the wrapper's result service. The wrapper must be reconfigured before each
 * dealBaseDataInfo pass, and a KDBizException turns the result into a failure.
 */
package kd.bd.pbd.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.pbd.PbdGroupStandardUtils;
import kd.bd.pbd.mservice.api.ICategoryService;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.bd.engine.BaseDataUseRelQueryEngine;
import kd.bos.bd.pojo.BaseDataUseRelBit;
import kd.bos.bd.service.BaseDataCommonService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.roaringbitmap.RoaringBitmap;

/**
 * Holds no instance state: every call builds its own maps and wrapper, and the static tables below
 * are filled once in the static block and only read afterwards.
 */
public class CategoryServiceImp implements ICategoryService {

    private static Log log = LogFactory.getLog(CategoryServiceImp.class);

    /**
     * Keys of the result map built by buildDefaultResult: the success flag, the error message and
     * the data map that the public methods fill.
     */
    private static final String SUCCESS = "success";
    private static final String ERROR_INFO = "error";
    private static final String DATA = "data";
    private static final String CLASS_TYPE = "classtype";
    /**
     * Allowed string values for request properties checked by getStringValue; a property not
     * listed here is only checked for null and type.
     */
    private static final Map<String, Set<String>> DATA_TYPE = new HashMap<>(2);
    /**
     * Rank of each control strategy code used by dealDataSetWithStrategy, where a smaller number
     * wins: "7" (0) beats "1" and "2" (both 1), which beat "6" (2), which beats "5" (3). A row
     * whose code is not in this table is ignored there.
     */
    private static final Map<String, Integer> CTL_STRATEGY_PRIORITY = new HashMap<>(5);

    static {
        CTL_STRATEGY_PRIORITY.put("1", 1);
        CTL_STRATEGY_PRIORITY.put("2", 1);
        CTL_STRATEGY_PRIORITY.put("5", 3);
        CTL_STRATEGY_PRIORITY.put("6", 2);
        CTL_STRATEGY_PRIORITY.put("7", 0);

        // baseDataType accepts "1" for a category and "2" for a material; bizType accepts "1", "2"
        // and "3".
        Set<String> baseDataType = new HashSet<>();
        Set<String> bizType = new HashSet<>();
        baseDataType.add("1");
        baseDataType.add("2");
        bizType.add("1");
        bizType.add("2");
        bizType.add("3");

        DATA_TYPE.put("baseDataType", baseDataType);
        DATA_TYPE.put("bizType", bizType);
    }

    /**
     * 根据物料或物料分类获取集中采购组织。
     * 每个参数包含：orgId（使用组织id，Long）、baseDataId（物料或分类id，Long）、
     * bizType（业务类型，String）、baseDataType（"1"分类，"2"物料）。
     *
     * @param paramMap 参数列表
     * @param entityKey 实体ID
     * @return 包含 success、error、data 的结果
     */
    @Override
    public Map<String, Object> batchGetPurChaseOrg(List<Map<String, Object>> paramMap, String entityKey) {
        // Property names each request must carry; they are handed to the wrapper as the unique
        // keys from which it builds each result key.
        List<String> keys = new ArrayList<>(4);
        keys.add("orgId");
        keys.add("baseDataId");
        keys.add("bizType");
        keys.add("baseDataType");
        // Maps request property names to field paths in the central purchase list: orgId points at
        // the requesting org inside the nested org scheme entry, and purchaseOrgId at the org
        // field of that same entry.
        Map<String, String> propertyMap = new HashMap<>(5);
        propertyMap.put("orgId", "entryentity.orgsch.entryentity.entryreqorg");
        propertyMap.put("bizType", "entryentity.biztype");
        propertyMap.put("baseDataType", "type");
        propertyMap.put("purchaseOrgId", "entryentity.orgsch.entryentity.entryorg");
        propertyMap.put("entryentity.orgsch", "entryentity.orgsch");
        propertyMap.put("classtype", "classtype");
        // Extra result properties, handed to the wrapper as its result property map.
        Map<String, String> resultProMap = new HashMap<>(2);
        resultProMap.put("orgId", "purchaseOrgId");
        resultProMap.put("classtype", "classtype");
        resultProMap.put("ctrlstrategy", "ctrlstrategy");
        // Fresh maps are built on every call, so the overload's additions to extPropertyMap never
        // carry over from one call to the next.
        return batchGetPurChaseOrg(paramMap,keys,propertyMap,resultProMap,entityKey);
    }


    /**
     * 根据物料或物料分类获取集中采购组织，先处理物料数据，再处理分类及其上级分类数据。
     *
     * @param paramMap 入参
     * @param uniqueKeys 组成结果key的字段
     * @param extPropertyMap 输出字段
     * @param resultProperty 拓展字段
     * @param entityKey 实体id
     * @return 包含 success、error、data 的结果
     */
    @Override
    public Map<String, Object> batchGetPurChaseOrg(List<Map<String, Object>> paramMap,List<String> uniqueKeys,
            Map<String,String> extPropertyMap,Map<String,String> resultProperty, String entityKey) {
        // The default result reports success with an empty data map. It is returned unchanged when
        // nothing matches, and only a KDBizException turns it into a failure.
        Map<String, Object> resultMap = buildDefaultResult();
        // Material group standard of the entity; both the material-to-category binding and the
        // ancestor lookup are limited to it.
        Long standardId = PbdGroupStandardUtils.getMaterialGroupType(entityKey);
        Map<String,List<CategoryParam>> categoryToParam = new HashMap<>(16);
        Map<String,List<CategoryParam>> materialToParam = new HashMap<>(16);
        Map<String,Map<String,Object>> dataMap = (Map<String, Map<String, Object>>) resultMap.get(DATA);
        try{
            // Validates every request and groups the requests by "orgId-baseDataId". The result
            // holds, in this order, the requesting org ids, the category ids and the material ids.
            // More than 10000 requests, or any bad property, throws before any query runs.
            Object[] result = dealParam(categoryToParam,materialToParam,paramMap,"batchGetPurChaseOrg");
            if(result == null || result.length != 3 || extPropertyMap==null){
                return resultMap;
            }
            // These entries are added to the caller's map, so the map passed in is changed.
            // ctrlstrategy and auditdate are read from the selected columns when rows are bucketed
            // and ranked.
            extPropertyMap.put("ctrlstrategy","ctrlstrategy");
            extPropertyMap.put("auditdate","auditdate");
            extPropertyMap.put("type","type");
            extPropertyMap.put(CLASS_TYPE, CLASS_TYPE);
            if(result[0] instanceof HashSet && result[1] instanceof HashSet && result[2] instanceof HashSet){
                // 初始化返回组件
                Set<Long> regOrgIds = (HashSet<Long>)result[0];
                Set<Object> categoryIds = (HashSet<Object>)result[1];
                Set<Object> materialIds = (HashSet<Object>)result[2];
                // The first pass matches on the material field of the central purchase list.
                extPropertyMap.put("baseDataId","material.id");
                //处理物料数据
                CategoryParamWrapper wrapper = new CategoryParamWrapper(uniqueKeys,extPropertyMap,resultProperty);
                wrapper.setTargetEntity("bd_centralpurchaselist");
                wrapper.setResultService(new PurchaseOrgResultService());
                wrapper.setBaseDataIds(materialIds);
                // Resolved once and reused by both passes; it decides which control units' data
                // each requesting org may see.
                Map<Long, List<Long>> supCtrlUnitIfIsUnCtrlUint = getSupCtrlUnitIfIsUnCtrlUint(regOrgIds, wrapper.getTargetEntity());
                wrapper.setSupCtrlUnitIfIsUnCtrlUint(supCtrlUnitIfIsUnCtrlUint);
                wrapper.setMaterialToParam(materialToParam);
                wrapper.setProperty("baseDataId");
                wrapper.setUniqueKeys(uniqueKeys);
                // The select expression is rebuilt before each pass, after the baseDataId mapping
                // for that pass has been set.
                wrapper.setSelectExpress(wrapper.wrapSelectExpress());
                dealBaseDataInfo(wrapper);
                //获取绑定物料的分类策略
                categoryIds.addAll(bindMaterialAndCategory(categoryToParam,materialToParam,standardId));
                //查找当前分类基础资料的所有父级分类数据
                Map<Long,LinkedList<Long>> groupLongNumMaps = getLongNumMapByCategory(categoryIds,standardId);
                // The second pass matches on the category field instead.
                extPropertyMap.put("baseDataId","category.id");
                //处理分类数据
                wrapper.setBaseDataIds(categoryIds);
                wrapper.setProperty("baseDataId");
                wrapper.setMaterialToParam(categoryToParam);
                wrapper.setGroupLongNumMaps(groupLongNumMaps);
                wrapper.setSelectExpress(wrapper.wrapSelectExpress());
                dealBaseDataInfo(wrapper);
                // The wrapper's accumulated results are copied into the data map only after both
                // passes.
                dataMap.putAll(wrapper.getResultMap());
            }
        }catch (KDBizException e){
            buildFailResult(e.getMessage(),resultMap);
            log.error(e.getMessage());
        }
        return resultMap;
    }

    /**
     * Turns the default result into a failure that carries the exception message.
     */
    private void buildFailResult(String message, Map<String, Object> resultMap) {
        resultMap.put(SUCCESS,Boolean.FALSE);
        resultMap.put(ERROR_INFO,message);
    }


    private Map<String,Object> buildDefaultResult(){
        Map<String, Object> resultMap = new HashMap<>(3);
        Map<String,Map<String,Object>> dataMap = new HashMap<>(1);
        resultMap.put(SUCCESS,Boolean.TRUE);
        resultMap.put(ERROR_INFO,"");
        resultMap.put(DATA,dataMap);
        return resultMap;
    }

    /**
     * Validates each request and files it in categoryToParam when baseDataType is "1", otherwise
     * in materialToParam, under the key "orgId-baseDataId". Requests sharing a key go into the
     * same list: two requests for org 100 and material 5 both land in list "100-5". type decides
     * whether bizType is mandatory.
     */
    private Object[] dealParam(Map<String, List<CategoryParam>> categoryToParam,
                               Map<String, List<CategoryParam>> materialToParam,
                               List<Map<String, Object>> paramMap,String type) throws KDBizException {
        // Raw-typed sets: index 0 holds org ids, 1 category ids and 2 material ids. Callers test
        // each entry with instanceof HashSet before casting it.
        Object[] result = {new HashSet<Long>(), new HashSet<>(), new HashSet<>()};
        // paramMap must not be null; an empty list yields three empty sets.
        if(paramMap.size() > 10000){
            throw new KDBizException(ResManager.loadKDString("接口请求批量最大不超过1万。","CategoryServiceImp_0","bd-pbd-mservice",new Object[0]));
        }
        for(Map<String, Object> param : paramMap){
            String baseDataType = getStringValue(param,"baseDataType",true);
            Long orgId = getLongValue(param,"orgId",true);
            Long baseDataId = getLongValue(param,"baseDataId",true);
            StringBuilder keySb = new StringBuilder();
            keySb.append(orgId).append("-").append(baseDataId);
            String paramKey = keySb.toString();
            // The return value is discarded, because this call only validates bizType. It does so
            // only when type is batchGetPurChaseOrg; for any other type bizType is optional and is
            // not checked against its allowed values.
            getStringValue(param,"bizType",StringUtils.equals(type,"batchGetPurChaseOrg"));
            List<CategoryParam> params = null;
            CategoryParam info = new CategoryParam(param);
            ((HashSet<Long>)result[0]).add(orgId);
            // baseDataType has already passed the DATA_TYPE check, so the else branch only sees
            // "2".
            if("1".equals(baseDataType)){
                // 分类
                ((HashSet<Long>) result[1]).add(baseDataId);
                params = categoryToParam.get(paramKey);
                if(params == null){
                    params = new ArrayList<>();
                    categoryToParam.put(paramKey,params);
                }
                params.add(info);
            }else{
                ((HashSet<Long>) result[2]).add(baseDataId);
                params = materialToParam.get(paramKey);
                if(params == null){
                    params = new ArrayList<>();
                    materialToParam.put(paramKey,params);
                }
                params.add(info);
            }
        }
        return result;
    }

    /**
     * Checks a string property. When mustInput is false nothing is validated, and the raw value is
     * just cast to String.
     */
    private String getStringValue(Map<String, Object> param, String property, boolean mustInput) throws KDBizException {
        Set<String> enumValues = DATA_TYPE.get(property);
        Object value = param.get(property);
        if(mustInput){
            // The allowed-value check runs first, so a missing baseDataType or bizType fails with
            // the not-matching message rather than the empty message. For these two properties a
            // value that passes is already a non-null String, so the later checks only apply to
            // properties absent from DATA_TYPE.
            if(enumValues != null && !enumValues.contains(value)){
                throw new KDBizException(String.format(ResManager.loadKDString("输入参数属性“%1$s”值不符合条件。","CategoryServiceImp_1","bd-pbd-mservice",new Object[0]),property));
            }
            if(value == null){
                throw new KDBizException(String.format(ResManager.loadKDString("输入参数属性“%1$s”不允许为空。","CategoryServiceImp_2","bd-pbd-mservice",new Object[0]),property));
            }
            if(!(value instanceof String)){
                throw new KDBizException(String.format(ResManager.loadKDString("输入参数属性“%1$s”数据值类型不合法。","CategoryServiceImp_3","bd-pbd-mservice",new Object[0]),property));
            }
        }
        return (String) value;
    }

    /**
     * Reads a property that must be a Long instance; an Integer such as 5 is rejected as an
     * illegal type rather than widened.
     */
    private Long getLongValue(Map<String, Object> param, String property, boolean mustInput) throws KDBizException {
        Object value = param.get(property);
        if(mustInput){
            if(value == null){
                throw new KDBizException(String.format(ResManager.loadKDString("输入参数属性“%1$s”不允许为空。","CategoryServiceImp_2","bd-pbd-mservice",new Object[0]),property));
            }
        }
        // This type check runs even when mustInput is false, so a missing optional value also
        // fails here.
        if(!(value instanceof Long)){
            throw new KDBizException(String.format(ResManager.loadKDString("输入参数属性“%1$s”数据值类型不合法。","CategoryServiceImp_3","bd-pbd-mservice",new Object[0]),property));
        }
        return (Long) value;
    }

    /**
     * Runs the single query for the current pass and files each row into one of the wrapper's four
     * strategy buckets. It then matches every request key against its own base data id and, in the
     * category pass, against each ancestor category.
     */
    private void matchStrategyInfo(CategoryParamWrapper wrapper, QFilter qFilter, Map<Long, BaseDataUseRelBit> relBitMap) {
        String baseProperty = wrapper.getProperty();
        String selectProperty = wrapper.getSelectExpress();
        Map<Long, List<Long>> supCtrlUnitIfIsUnCtrlUint = wrapper.getSupCtrlUnitIfIsUnCtrlUint();
        // An empty control-unit map means no requesting org resolved to any control unit, so
        // nothing can match.
        if(supCtrlUnitIfIsUnCtrlUint == null || supCtrlUnitIfIsUnCtrlUint.isEmpty()){
            return;
        }
        // The select always adds id, bitindex and createorg. Ordering by audit date descending
        // puts the newest rows first in each bucket list.
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                wrapper.getTargetEntity(), "id,bitindex,createorg,"+selectProperty, new QFilter[]{qFilter},
                "auditdate desc,ctrlstrategy desc")){
            for(Row row : dataSet){
                String ctrlstrategy = row.getString("ctrlstrategy");
                List<String> uniqueKeys = wrapper.getUniqueKeys();
                RowMeta rowMeta = dataSet.getRowMeta();
                Map<String,Object> resultValues = new HashMap<>();
                // Only unique keys that exist as columns of the result are used to build the row's
                // key.
                for(String uniqueKey : uniqueKeys){
                    Field field = rowMeta.getField(uniqueKey, false);
                    if(field != null) {
                        resultValues.put(uniqueKey, row.getString(uniqueKey));
                    }
                }
                CategoryParam param = new CategoryParam();
                param.setParam(resultValues);
                String uniqueKey = wrapper.buildUniqueKey(param);
                Map<String, Object> mapResult = wrapper.dealResult(row, dataSet);
                Map<String,Map<String,Object>> centralPurchaseMap = new HashMap<>();
                // 存储数据
                centralPurchaseMap.put(uniqueKey,mapResult);
                String key = null;
                // The bit index is kept with the row so that matchStrategyPriority can test it
                // against a control unit's use-relation bitmap.
                mapResult.put("bitindex", row.getInteger("bitindex"));
                List<Map<String, Map<String, Object>>> values = null;
                // Bucket keys: private ("7") and share-in-scope ("6") rows are keyed by creating
                // org and base data id, such as "200-5". Public ("5") rows and all other codes,
                // including "1" and "2", are keyed by base data id alone.
                if ("7".equals(ctrlstrategy)) {
                    //私有
                    key = row.getString("createorg") + "-" + row.getString(baseProperty);
                    values = this.getOrCreateValue(key, wrapper.getPrivacyMap());
                } else if("5".equals(ctrlstrategy)) {
                    //公开
                    key = row.getString(baseProperty);
                    values = this.getOrCreateValue(key, wrapper.getPublicMap());
                } else if("6".equals(ctrlstrategy)) {
                    //共享到范围
                    key = row.getString("createorg") + "-" + row.getString(baseProperty);
                    values = this.getOrCreateValue(key, wrapper.getShareInScopeMap());
                } else {
                    key = row.getString(baseProperty);
                    values = this.getOrCreateValue(key, wrapper.getResultIndexMap());
                }
                values.add(centralPurchaseMap);
            }
        }
        Map<String, List<CategoryParam>> materialToParam = wrapper.getMaterialToParam();
        Iterator<Map.Entry<String, List<CategoryParam>>> iterator = materialToParam.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, List<CategoryParam>> next = iterator.next();
            String key = next.getKey();
            List<CategoryParam> values = next.getValue();
            // Keys come from dealParam or bindMaterialAndCategory as "orgId-baseDataId", so the
            // split yields exactly two ids.
            String[] split = key.split("-");
            String orgId = split[0];
            String baseDataId = split[1];
            matchStrategyPriority(wrapper,orgId,baseDataId,values,relBitMap,supCtrlUnitIfIsUnCtrlUint);
            // Set only before the category pass. Ancestors are tried nearest first, after the
            // category itself, against the same request list.
            if(wrapper.getGroupLongNumMaps() != null){
                LinkedList<Long> categoryIds = wrapper.getGroupLongNumMaps().get(Long.valueOf(baseDataId));
                if(categoryIds != null){
                    for(Long categoryId : categoryIds){
                        matchStrategyPriority(wrapper,orgId,String.valueOf(categoryId),values,relBitMap,supCtrlUnitIfIsUnCtrlUint);
                    }
                }
            }
        }
    }

    /**
     * 获取使用组织所属的核算组织及其所有上级核算组织。
     * 管控视图树类型不为"16"时，使用组织自身即视为核算组织。
     * @param orgIds 使用组织id
     * @param entity 实体标识
     * @return 使用组织id到核算组织id列表的映射
     */
    private Map<Long, List<Long>> getSupCtrlUnitIfIsUnCtrlUint(Set<Long> orgIds, String entity) {
        // The control view configured for the entity decides whether control units need to be
        // resolved at all.
        DynamicObject ctrlView = BaseDataServiceHelper.getCtrlview(entity);
        Map<Long, List<Long>> unCuToAllParentCuMap = new HashMap<>();
        String treeType = ctrlView.getString("treetype");
        // For any tree type other than "16", each org maps to a list that holds only itself.
        if(!"16".equals(treeType)){
            for(Long tempOrgId : orgIds){
                putParentCu(unCuToAllParentCuMap, tempOrgId, tempOrgId);
            }
            return unCuToAllParentCuMap;
        }
        // 非CU组织集合
        Map<Long,String> unCuOrgLongNumberMap = new HashMap<>(orgIds.size());
        // 组织形态filter
        QFilter viewFilter = new QFilter("view.id", "=", ctrlView.getLong("id"));
        // 使用组织filter
        QFilter orgFilter = new QFilter("org.id", "in", orgIds);
        QFilter[] filters = new QFilter[]{viewFilter, orgFilter};
        String selectFields = "org.id, isctrlunit, level, longnumber";
        // Loads the requesting orgs' positions in this view's org structure, with their
        // control-unit flag, level and long number.
        Map<Object, DynamicObject> viewOrgArr = BusinessDataServiceHelper.loadFromCache(
                "bos_org_structure", selectFields, filters);
        // 先找核算组织
        // 把以非核算组织包含的长编码父级组织加载进来
        for(DynamicObject viewOrg : viewOrgArr.values()){
            Long tempOrgId = (Long) viewOrg.get("org.id");
            // A control unit or first-level org lists itself first, so parentCus.get(0) in
            // matchStrategyPriority is the org itself. For any other org the first entry is its
            // nearest control-unit ancestor, if it has one.
            if (viewOrg.getBoolean("isctrlunit") || viewOrg.getInt("level") == 1) {
                // 使用组织属于核算组织或为一级组织时，把自己放进去
                putParentCu(unCuToAllParentCuMap, tempOrgId, tempOrgId);
            }
            // 记录长编码，用于查找父级中的核算组织
            unCuOrgLongNumberMap.put(viewOrg.getLong("org.id"),viewOrg.getString("longnumber"));
        }

        // 遍历组织长编码的所有父级并加载
        if(CollectionUtils.isEmpty(unCuOrgLongNumberMap.values())){
            return unCuToAllParentCuMap;
        }
        // Long numbers join ancestor numbers with this separator, and every prefix is collected:
        // with separator "." the number "A.B.C" yields "A.B" and "A".
        String sep = OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep();
        Set<String> allLongNumberSet = new HashSet<>(orgIds.size());
        for(String longNumber : unCuOrgLongNumberMap.values()){
            while(longNumber.contains(sep)){
                longNumber = longNumber.substring(0,longNumber.lastIndexOf(sep));
                allLongNumberSet.add(longNumber);
            }
        }
        // A second cache load fetches all collected ancestors in the same view.
        QFilter longNumberFilter = new QFilter("longnumber", "in", allLongNumberSet);
        filters = new QFilter[]{viewFilter,longNumberFilter};
        Map<Object, DynamicObject>  allParentOrgArr = BusinessDataServiceHelper.loadFromCache(
                "bos_org_structure", selectFields, filters);
        Map<String, DynamicObject> parentOrgMap = new HashMap<>(allParentOrgArr.size());
        for(DynamicObject parentOrg : allParentOrgArr.values()){
            parentOrgMap.put(parentOrg.getString("longnumber"), parentOrg);
        }
        // 找父级中的核算组织（沿着父级向上寻找，遇到第一个不属于核算组织的即结束）
        Iterator<Map.Entry<Long, String>> unCuItr = unCuOrgLongNumberMap.entrySet().iterator();
        // Walks upward from the nearest parent and appends each control unit; the first ancestor
        // that is not a control unit, or is not found, ends the walk. For C under control unit B
        // under control unit A, C gets B then A. If B were not a control unit, a C that is neither
        // a control unit nor first-level would get no entry.
        while(unCuItr.hasNext()) {
            Map.Entry<Long, String> next = unCuItr.next();
            String longNumber = next.getValue();
            while (longNumber.contains(sep)) {
                longNumber = longNumber.substring(0, longNumber.lastIndexOf(sep));
                DynamicObject parentOrg = parentOrgMap.get(longNumber);
                if (null != parentOrg) {
                    if(parentOrg.getBoolean("isctrlunit")){
                        Long tempOrgId = (Long) parentOrg.get("org.id");
                        putParentCu(unCuToAllParentCuMap, next.getKey(),tempOrgId);
                    }else{
                        break;
                    }
                }else{
                    break;
                }
            }
        }

        return unCuToAllParentCuMap;
    }

    /**
     * Appends parentCu to tempOrgId's list, creating the list on first use. Call order is kept, so
     * the first entry is the one added first.
     */
    private void putParentCu(Map<Long, List<Long>> unCuToAllParentCuMap, Long tempOrgId,Long parentCu) {
        List<Long> parentCus = unCuToAllParentCuMap.get(tempOrgId);
        if(parentCus == null){
            parentCus = new LinkedList<>();
            unCuToAllParentCuMap.put(tempOrgId,parentCus);
        }
        parentCus.add(parentCu);
    }

    /**
     * Offers every stored row that this org may see for one base data id to the result service,
     * under the request key rowKey. Candidates come in the order private, use-relation bitmap,
     * share-in-scope, public, and only public ones are passed with the flag set to true.
     */
    private void matchStrategyPriority(CategoryParamWrapper wrapper, String orgId, String baseDataId,
                                       List<CategoryParam> values, Map<Long, BaseDataUseRelBit> relBitMap,
                                       Map<Long, List<Long>> supCtrlUnitIfIsUnCtrlUint) {
        String rowKey = orgId + "-" + baseDataId;
        // An org with no resolved control unit gets no candidates.
        List<Long> parentCus = supCtrlUnitIfIsUnCtrlUint.get(Long.valueOf(orgId));
        IStrategyResultService resultService = wrapper.getResultService();
        // Returns early when there is no result service or when no bucket holds anything.
        if (resultService == null || (wrapper.getPrivacyMap().isEmpty() && wrapper.getResultIndexMap().isEmpty() &&
                wrapper.getPublicMap().isEmpty() && wrapper.getShareInScopeMap().isEmpty())) {
            return;
        }
        if(parentCus != null && parentCus.size() > 0){
            List<Map<String, Map<String, Object>>> maps = null;
            //1 私有
            maps = wrapper.getPrivacyMap().get(parentCus.get(0) + "-" + baseDataId);
            if (maps != null) {
                Iterator<Map<String, Map<String, Object>>> iterator = maps.iterator();

                while(iterator.hasNext()) {
                    Map<String, Map<String, Object>> centralPurchaseMap = iterator.next();
                    resultService.dealMatchResult(rowKey, values, wrapper, centralPurchaseMap,false);
                }
            }
            //2 按使用关系位图匹配
            BaseDataUseRelBit baseDataUseRelBit = relBitMap.get(parentCus.get(0));
            if (baseDataUseRelBit != null) {
                RoaringBitmap bit = baseDataUseRelBit.getBit();
                maps = wrapper.getResultIndexMap().get(baseDataId);
                //选择使用组织 数据筛选
                if (maps != null) {
                    Iterator<Map<String, Map<String, Object>>> iterator = maps.iterator();

                    while(iterator.hasNext()) {
                        Map<String, Map<String, Object>> map = iterator.next();
                        Iterator<Map.Entry<String, Map<String, Object>>> entryIterator = map.entrySet().iterator();
                        while(entryIterator.hasNext()) {
                            Map.Entry<String, Map<String, Object>> entry = entryIterator.next();
                            Map<String, Object> value = entry.getValue();
                            Integer bitindex = (Integer)value.get("bitindex");
                            // A row qualifies when its bit index is set in the first control
                            // unit's bitmap.
                            if (bit.contains(bitindex)) {
                                resultService.dealMatchResult(rowKey, values, wrapper, map,false);
                            }
                        }
                    }
                }
            }
            //3 共享到范围
            if (wrapper.getShareInScopeMap().size() > 0) {
                // Unlike the private step, share-in-scope rows from any control unit in the chain
                // qualify.
                for(Long cus : parentCus) {
                    maps = wrapper.getShareInScopeMap().get(cus + "-" + baseDataId);
                    if (maps != null) {
                        Iterator<Map<String, Map<String, Object>>> iterator = maps.iterator();
                        while(iterator.hasNext()) {
                            Map<String, Map<String, Object>> centralPurchaseMap = iterator.next();
                            resultService.dealMatchResult(rowKey, values, wrapper, centralPurchaseMap,false);
                        }
                    }
                }
            }

            //4 公开
            maps = wrapper.getPublicMap().get(baseDataId);
            // Public rows are offered whenever the org has a control unit, provided the request
            // list is not empty.
            if (maps != null && values.size() > 0) {

                for (Map<String, Map<String, Object>> map : maps) {
                    resultService.dealMatchResult(rowKey, values, wrapper, map,true);
                }
            }
        }
    }

    /**
     * Returns the list for key, first creating and storing an empty one if needed, so that rows
     * can be appended in place.
     */
    private List<Map<String, Map<String, Object>>> getOrCreateValue(String key, Map<String, List<Map<String, Map<String, Object>>>> resultMap) {
        List<Map<String, Map<String, Object>>> values = resultMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            resultMap.put(key, values);
        }
        return values;
    }

    /**
     * Per-key alternative to bucket matching: it runs one query per request key through
     * getBaseDataCentralFilter, and dealDataSetWithStrategy picks one row per unique key before
     * the result service sees them. Keys that are blank, not of the form "orgId-baseDataId", with
     * an empty list or with a null first request are skipped.
     */
    private void matchNormalType(CategoryParamWrapper wrapper, String property) {
        Map<String, List<CategoryParam>> materialToParams = wrapper.getMaterialToParam();
        Iterator<Map.Entry<String, List<CategoryParam>>> iters = materialToParams.entrySet().iterator();
        IStrategyResultService resultService = wrapper.getResultService();
        if(resultService == null){
            return;
        }
        while(iters.hasNext()){
            Map.Entry<String, List<CategoryParam>> next = iters.next();
            String key = next.getKey();
            List<CategoryParam> values = next.getValue();
            if(StringUtils.isBlank(key)){
                continue;
            }
            String[] split = key.split("-");
            if(split.length !=2){
                continue;
            }
            boolean isPublic = false;
            if(values == null || values.size() <= 0){
                continue;
            }
            CategoryParam categoryParam = values.get(0);
            if(categoryParam == null){
                continue;
            }
            Long orgId = Long.valueOf(split[0]);
            Long baseDataId = Long.valueOf(split[1]);
            QFilter baseDataCentralFilter = getBaseDataCentralFilter(property,orgId,baseDataId,wrapper);
            if(baseDataCentralFilter == null){
                continue;
            }
            Map<String,Map<String,Object>> centralPurchaseMap = new HashMap<>(1024);
            String selectProperty = wrapper.getSelectExpress();
            try(DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    wrapper.getTargetEntity(), selectProperty, new QFilter[]{baseDataCentralFilter}, null)){
                isPublic = dealDataSetWithStrategy(centralPurchaseMap, dataSet,wrapper);
                resultService.dealMatchResult(key,values,wrapper,centralPurchaseMap,isPublic);
            }
        }
    }

    /**
	* @description 控制策略优先级：7 私有 优先于 1、2，再优先于 6 共享到范围，最后为 5 公开；
	* 	 优先级相同时，取审核日期最新的一条记录。
	* @param centralPurchaseMap 最终结果
	* @param dataSet 查询的数据集
	* @param wrapper 实体封装类
	* @return boolean 是否公开策略
	*/
    private boolean dealDataSetWithStrategy(Map<String, Map<String, Object>> centralPurchaseMap, DataSet dataSet,
                                            CategoryParamWrapper wrapper) {
        // These hold the strategy rank, code and audit date of the row that last took the else
        // branch below. One set of values is tracked for the whole data set, not one per unique
        // key.
        Integer ctrStrategy = null;
        String defaultStrategy = null;
        Date lastTime = null;
        for(Row row : dataSet){
            CategoryParam param = new CategoryParam();
            List<String> uniqueKeys = wrapper.getUniqueKeys();
            RowMeta rowMeta = dataSet.getRowMeta();
            Map<String,Object> resultValues = new HashMap<>();
            for(String uniqueKey : uniqueKeys){
                Field field = rowMeta.getField(uniqueKey, false);
                if(field != null) {
                    resultValues.put(uniqueKey, row.getString(uniqueKey));
                }
            }
            param.setParam(resultValues);
            String uniqueKey = wrapper.buildUniqueKey(param);
            String ctrlstrategy = row.getString("ctrlstrategy");
            Date auditdate = row.getDate("auditdate");
            // Rows whose code is outside CTL_STRATEGY_PRIORITY, or that have no audit date, are
            // ignored.
            Integer index = CTL_STRATEGY_PRIORITY.get(ctrlstrategy);
            if(index != null && auditdate != null){
                // A row replaces an existing entry unless the tracked rank is better, or equal
                // with a later audit date. Tracked "7" (0) against a row with "5" (3) gives -1, so
                // that row is skipped. Tracked "5" against a row with "7" gives 1, so that row
                // overwrites the entry, while the tracked values stay those of "5".
                if(centralPurchaseMap.containsKey(uniqueKey) && ctrStrategy != null){
                    int i = ctrStrategy.compareTo(index);
                    if(i<0 || (i == 0 && lastTime != null && lastTime.after(auditdate))){
                        continue;
                    }
                }else{
                    ctrStrategy = index;
                    defaultStrategy = ctrlstrategy;
                    lastTime = auditdate;
                }
                centralPurchaseMap.put(uniqueKey,wrapper.dealResult(row,dataSet));
            }
        }
        // True only when the last row that took the else branch had code "5"; with no qualifying
        // row it is false.
        return StringUtils.equals(defaultStrategy,"5");
    }

    /**
     * Builds the per-request filter: property equal to baseDataId, the platform's base data filter
     * of the target entity for orgId, status "C" and enable "1". A null wrapper gives a null
     * filter, which matchNormalType skips.
     */
    private QFilter getBaseDataCentralFilter(String property,Long orgId, Long baseDataId, CategoryParamWrapper wrapper) {
        QFilter qFilter = null;
        if(wrapper != null){
            qFilter = new QFilter(property, "=", baseDataId);
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(wrapper.getTargetEntity(), orgId);
            baseDataFilter.and(property,"=",baseDataId);
            if(baseDataFilter != null) {
                qFilter.and(baseDataFilter);
            }
            qFilter.and("status", "=", "C");
            qFilter.and("enable", "=", "1");
        }
        return qFilter;
    }

    /**
     * Links material requests to their categories within standardId. Every group found for a
     * requested material joins the returned category ids, and that material's requests for each
     * org are appended to categoryToParam under "orgId-groupId". For example, a request for org
     * 100 and material 5, with material 5 in group 9, also appears under "100-9".
     */
    private Collection<?> bindMaterialAndCategory(Map<String, List<CategoryParam>> categoryToParam,
                                                  Map<String, List<CategoryParam>> materialToParam,long standardId) {
        Map<Long, Set<Long>> materialToOrgMap = new HashMap<>();
        // Categories already requested directly are part of the returned collection too.
        Set<Object> categoryIds = getBaseDataIds(categoryToParam,null);
        Set<Object> materialIds = getBaseDataIds(materialToParam,materialToOrgMap);
        if(materialIds.size() >0) {
            QFilter qFilter = new QFilter("material", "in", materialIds);
            qFilter.and("standard.id", "=", standardId);
            try(DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "bd_materialgroupdetail", "group,group.number,material", new QFilter[]{qFilter}, null)){
                for(Row row : dataSet){
                    categoryIds.add(row.getLong("group"));
                    // materialToOrgMap tells which orgs asked about this material, so the requests
                    // are copied once for each such org.
                    Set<Long> orgIds = materialToOrgMap.get(row.getLong("material"));
                    if(orgIds == null){
                        continue;
                    }
                    for(Long orgId : orgIds){
                        List<CategoryParam> material = materialToParam.get(orgId + "-" + row.getString("material"));
                        if(material != null){
                            List<CategoryParam> params = categoryToParam.get(orgId + "-" + row.getString("group"));
                            if(params == null){
                                params = new ArrayList<>();
                                categoryToParam.put(orgId + "-" + row.getString("group"),params);
                            }
                            params.addAll(material);
                        }
                    }
                }
            }

        }
        return categoryIds;
    }

    /**
     * Collects the id part of every "orgId-baseDataId" key, skipping blank or malformed keys. When
     * materialToOrgMap is given it also records each id's requesting orgs: keys "100-5" and
     * "200-5" give ids {5} and map 5 to {100, 200}.
     */
    private Set<Object> getBaseDataIds(Map<String, List<CategoryParam>> materialToParam, Map<Long, Set<Long>> materialToOrgMap) {
        Set<Object> baseDataIds = new HashSet<>(1024);
        Iterator<Map.Entry<String, List<CategoryParam>>> iterator = materialToParam.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, List<CategoryParam>> next = iterator.next();
            String paramKey = next.getKey();
            if(StringUtils.isNotBlank(paramKey)){
                String[] param = paramKey.split("-");
                if(param.length == 2) {
                    String org = param[0];
                    String baseDataId = param[1];
                    Long dataId = Long.valueOf(baseDataId);
                    Long orgId = Long.valueOf(org);
                    baseDataIds.add(dataId);
                    if (materialToOrgMap != null) {
                        Set<Long> orgIds = materialToOrgMap.get(dataId);
                        if (orgIds == null) {
                            orgIds = new HashSet<>(next.getValue().size());
                            materialToOrgMap.put(dataId, orgIds);
                        }
                        orgIds.add(orgId);
                    }
                }
            }
        }
        return baseDataIds;
    }

    /**
     * Returns the ids plus every ancestor listed for them. Null or empty input gives an empty set,
     * which makes dealBaseDataInfo return without querying.
     */
    private Set<Object> mergeAllCategory(Set<Object> baseDataIds,Map<Long, LinkedList<Long>> groupLongNumMaps){
        Set<Object> queryDataIds = new HashSet<>();
        if(baseDataIds == null || baseDataIds.size() < 1){
            return queryDataIds;
        }
        queryDataIds.addAll(baseDataIds);
        if(groupLongNumMaps !=null ){
            for (Object baseDataId : baseDataIds) {
                LinkedList<Long> longs = groupLongNumMaps.get(baseDataId);
                if(longs != null){
                    queryDataIds.addAll(longs);
                }
            }
        }
        return queryDataIds;
    }

    /**
     * Finds each category's ancestors from its long number. The number is split on "!", the last
     * segment is dropped, and the rest are read from right to left, so "01!0101!010101" gives 0101
     * then 01. A second query turns those numbers into ids within the same standard and keeps that
     * order.
     */
    private Map<Long, LinkedList<Long>> getLongNumMapByCategory(Set<Object> categoryIds, Long standardId) {
        Map<Long, LinkedList<Long>> resultMap = new HashMap<>();
        Map<Long, LinkedList<String>> longNumbers = new HashMap<>();
        Set<String> numbers = new HashSet<>();
        QFilter qFilter = new QFilter("id", "in", categoryIds);
        qFilter.and("standard", "=", standardId);
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "bd_materialgroup", "id,number,longnumber", new QFilter[]{qFilter}, null)){
            for(Row row : dataSet){
                LinkedList<String> number = longNumbers.get(row.getLong("id"));
                if(number == null){
                    number = new LinkedList<>();
                    longNumbers.put(row.getLong("id"),number);
                }
                if(StringUtils.isNotBlank(row.getString("longnumber"))){
                    String[] longnumbers = row.getString("longnumber").split("!");
                    for(int i=longnumbers.length-1; i>=0; i--){
                        if(i != longnumbers.length-1){
                            number.add(longnumbers[i]);
                            numbers.add(longnumbers[i]);
                        }
                    }
                }
            }
        }
        // When no category has a multi-segment long number, the second query is skipped and the
        // result is empty.
        if(numbers.size()>0 ){
            Map<String, Long> categoryNumber = new HashMap<>();
            qFilter = new QFilter("number", "in", numbers);
            qFilter.and("standard", "=", standardId);
            try(DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "bd_materialgroup", "id,number", new QFilter[]{qFilter}, null)){
                for(Row row : dataSet){
                    categoryNumber.put(row.getString("number"),row.getLong("id"));
                }
            }
            Iterator<Map.Entry<Long, LinkedList<String>>> iterator = longNumbers.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<Long, LinkedList<String>> next = iterator.next();
                Long key = next.getKey();
                LinkedList<Long> longs = resultMap.get(key);
                if(longs == null){
                    longs = new LinkedList<>();
                    resultMap.put(key,longs);
                }
                LinkedList<String> value = next.getValue();
                for(String s : value){
                    // A number with no matching category in the standard adds a null to the list.
                    Long aLong = categoryNumber.get(s);
                    longs.add(aLong);
                }
            }
        }
        return resultMap;
    }

    /**
     * 匹配采购策略接口
     *
     * @param paramMap 接口参数：物料id或物料分类id、组织id、基础资料类型
     * @param entityKey 实体ID
     * @return 包含 success、error、data 的结果
     */
    @Override
    public Map<String, Object> matchPurChaseStrategy(List<Map<String, Object>> paramMap,String entityKey) {
        // Same two-pass flow as batchGetPurChaseOrg, run against the purchase strategy entity.
        Map<String, Object> resultMap = buildDefaultResult();
        Map<String,Map<String,Object>> dataMap = (Map<String, Map<String, Object>>) resultMap.get(DATA);
        Map<String,List<CategoryParam>> categoryToParam = new HashMap<>();
        Map<String,List<CategoryParam>> materialToParam = new HashMap<>();

        try{
            // bizType is optional here, because the type passed is not batchGetPurChaseOrg.
            Object[] result = dealParam(categoryToParam,materialToParam,paramMap,"matchPurChaseStrategy");
            Long standardId = PbdGroupStandardUtils.getMaterialGroupType(entityKey);
            if(result == null || result.length != 3){
                return resultMap;
            }
            // The unique key of each result is built from org, base data id and base data type.
            List<String> uniqueKeys = new ArrayList<>(1);
            uniqueKeys.add("orgId");
            uniqueKeys.add("baseDataId");
            uniqueKeys.add("baseDataType");
            // 输出的字段
            Map<String,String> extPropertyMap = new HashMap<>();
            // 扩展字段
            Map<String,String> resultProperty = new HashMap<>();
            // Here orgId maps to createorg, and isMal, coptype and paycond are read through the
            // schema reference.
            extPropertyMap.put("orgId","createorg");
            extPropertyMap.put("isMal","schema.ismalpurchase");
            extPropertyMap.put("coptype","schema.coptype");
            extPropertyMap.put("paycond","schema.paycond");
            extPropertyMap.put("baseDataType","type");
            resultProperty.put("isMal","isMal");
            extPropertyMap.put("ctrlstrategy", "ctrlstrategy");
            extPropertyMap.put("auditdate", "auditdate");
            if(result[0] instanceof HashSet && result[1] instanceof HashSet && result[2] instanceof HashSet){
                Set<Long> regOrgIds = (HashSet<Long>)result[0];
                Set<Object> categoryIds = (HashSet<Object>)result[1];
                Set<Object> materialIds = (HashSet<Object>)result[2];

                CategoryParamWrapper wrapper = new CategoryParamWrapper(uniqueKeys,extPropertyMap,resultProperty);
                wrapper.setTargetEntity("bd_purstrategy");
                wrapper.setResultService(new PurchaseStrategyResultService());
                Map<Long, List<Long>> supCtrlUnitIfIsUnCtrlUint = getSupCtrlUnitIfIsUnCtrlUint(regOrgIds, wrapper.getTargetEntity());
                wrapper.setSupCtrlUnitIfIsUnCtrlUint(supCtrlUnitIfIsUnCtrlUint);
                wrapper.setTargetEntity("bd_purstrategy");
                wrapper.setBaseDataIds(materialIds);
                wrapper.setMaterialToParam(materialToParam);
                extPropertyMap.put("baseDataId","material.id");
                wrapper.setProperty("baseDataId");
                wrapper.setSelectExpress(wrapper.wrapSelectExpress());
                // Material pass first, then the category pass with the material requests copied to
                // their categories, as in batchGetPurChaseOrg.
                dealBaseDataInfo(wrapper);
                categoryIds.addAll(bindMaterialAndCategory(categoryToParam,materialToParam,standardId));
                Map<Long,LinkedList<Long>> groupLongNumMaps = getLongNumMapByCategory(categoryIds,standardId);
                wrapper.setBaseDataIds(categoryIds);
                extPropertyMap.put("baseDataId","category.id");
                wrapper.setProperty("baseDataId");
                wrapper.setSelectExpress(wrapper.wrapSelectExpress());
                wrapper.setMaterialToParam(categoryToParam);
                wrapper.setGroupLongNumMaps(groupLongNumMaps);
                wrapper.setSupCtrlUnitIfIsUnCtrlUint(supCtrlUnitIfIsUnCtrlUint);
                dealBaseDataInfo(wrapper);
                dataMap.putAll(wrapper.getResultMap());
            }
        }catch (KDBizException e){
            buildFailResult(e.getMessage(),resultMap);
            log.error(e.getMessage());
        }
        return resultMap;
    }

    /**
     * Builds the query filter for one pass and hands it to matchStrategyInfo, together with the
     * control units' use-relation bitmaps.
     */
    private void dealBaseDataInfo(CategoryParamWrapper wrapper) {
        // Only rows with status "C" and enable "1" are considered.
        QFilter qFilter = new QFilter("status","=","C");
        qFilter.and("enable","=","1");
        Set<Object> queryDataIds = mergeAllCategory(wrapper.getBaseDataIds(),wrapper.getGroupLongNumMaps());
        if(queryDataIds == null || queryDataIds.size() == 0){
            return;
        }
        // The column is looked up through the current baseDataId mapping, so it is material.id in
        // the first pass and category.id in the second.
        qFilter.and(wrapper.getExtPropertyMap().get(wrapper.getProperty()),"in",queryDataIds);

        Map<Long, BaseDataUseRelBit> relBitMap = new HashMap<>(1);
        Map<Long, List<Long>> supCtrlUnitIfIsUnCtrlUint = wrapper.getSupCtrlUnitIfIsUnCtrlUint();
        // 找父级核算组织的bit
        List<Long> cuOrgs = new ArrayList<Long>();
        for(List<Long> value : supCtrlUnitIfIsUnCtrlUint.values()){
            cuOrgs.addAll(value);
        }
        // Bitmaps are loaded only for new-model entities. Any failure while loading them is
        // rethrown as KDBizException, so the public methods report it as a failed result.
        if (this.isNewModel(wrapper.getTargetEntity())) {
            try {
                relBitMap = BaseDataUseRelQueryEngine.getRelBitMapByOrgIds(cuOrgs, wrapper.getTargetEntity());
            } catch (Exception e) {
                throw new KDBizException(e.getMessage());
            }
        }
        IStrategyResultService resultService = wrapper.getResultService();
        // The requesting org ids plus 0L; this list drives the requesting-org filter and the
        // lookup of usable bit indexes.
        List<Long> orgIds = new ArrayList<Long>(supCtrlUnitIfIsUnCtrlUint.size());
        orgIds.addAll(supCtrlUnitIfIsUnCtrlUint.keySet());
        orgIds.add(0L);
        // Central purchase rows must name one of these orgs as the requesting org, or have no org
        // scheme.
        if(resultService instanceof PurchaseOrgResultService){
            QFilter orQfilter = new QFilter("entryentity.orgsch.entryentity.entryreqorg","in",orgIds).or("entryentity.orgsch","is null",null);
            qFilter.and(orQfilter);
        }
        // 使用组织可用的数据位
        Set<Integer> allUseBitByOrgIds = BaseDataUseRelQueryEngine.getAllUseBitByOrgIds(orgIds, wrapper.getTargetEntity());

        // A row passes if one of the control units created it, if its bit index is usable by a
        // requesting org, or if its strategy is "5"; finer visibility is decided later in
        // matchStrategyPriority.
        qFilter.and(new QFilter("createorg","in",cuOrgs)
                .or("bitindex","in",allUseBitByOrgIds)
                .or("ctrlstrategy","=","5"));
        matchStrategyInfo(wrapper,qFilter,relBitMap);
    }

    /**
     * Delegates to BaseDataCommonService; the answer decides whether use-relation bitmaps are
     * loaded.
     */
    private boolean isNewModel(String targetEntity) {
        return BaseDataCommonService.isNewModel(targetEntity);
    }
}
