/*
 * Queries bd_materialgroupstandard for rows whose entity field equals the key and returns the
 * first row's id as a Long.
 */
package kd.bd.pbd;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PbdGroupStandardUtils {

    /**
     * 获取实体对应的物料分类标准id，没有时为0。
     */
    public static Long getMaterialGroupType(String entityKey) {
        QFilter qFilter = new QFilter("entity", "=", entityKey);
        try(DataSet dataSet = QueryServiceHelper.queryDataSet(PbdGroupStandardUtils.class.getName(),
                "bd_materialgroupstandard", "id", new QFilter[]{qFilter}, null)){
            for(Row row : dataSet){
                // The return inside the loop still closes the data set through try-with-resources.
                // No order is given, so with several matches the id is that of whichever row the
                // query yields first.
                return row.getLong("id");
            }
        }
        return 0L;
    }
}
