package kd.bos.servicehelper.basedata;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bd.engine.BaseDataUseRelQueryEngine;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Tables;

/**
 * Stand-in for the platform's base data service, over the in-memory tables of {@link Tables}.
 */
public class BaseDataServiceHelper {

    /** The control view of an entity from table "ctrlview" (fields id, treetype); empty when none. */
    public static DynamicObject getCtrlview(String entityName) {
        List<Map<String, Object>> rows = Tables.select("ctrlview", new QFilter("entity", "=", entityName));
        return new DynamicObject(rows.isEmpty() ? new HashMap<>() : rows.get(0));
    }

    /** Base data an org may use: created by it, assigned to one of its use bits, or public. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId)
                .or("bitindex", "in", BaseDataUseRelQueryEngine.getAllUseBitByOrgIds(Collections.singletonList(orgId), entityName))
                .or("ctrlstrategy", "=", "5");
    }
}
