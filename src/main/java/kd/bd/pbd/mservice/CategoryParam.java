/*
 * Holds one request entry as a map of field name to value, from which CategoryParamWrapper reads
 * the unique key fields.
 */
package kd.bd.pbd.mservice;

import java.util.Map;

/**
 * 一条请求参数。
 */
public class CategoryParam {

    private Map<String, Object> param;

    public CategoryParam() {
    }

    public CategoryParam(Map<String, Object> param) {
        this.param = param;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }
}
