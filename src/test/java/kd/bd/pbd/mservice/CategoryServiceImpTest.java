/*
 * Runs CategoryServiceImp against tables loaded once from the tables.json resource and checks its
 * answers by request key. Each test builds request maps with param and calls one service method
 * with entity bd_material. It then either unwraps data after asserting success or, through
 * assertFailure, expects a failure with its exact error text.
 */
package kd.bd.pbd.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bd.pbd.mservice.api.ICategoryService;
import standin.Tables;

class CategoryServiceImpTest {

    private final ICategoryService service = new CategoryServiceImp();

    /**
     * Tables.load must run before any test calls the service, so it is static and runs once for
     * the class.
     */
    @BeforeAll
    static void loadTables() throws IOException {
        try (InputStream in = CategoryServiceImpTest.class.getResourceAsStream("/tables.json")) {
            Tables.load(in);
        }
    }

    /**
     * Null arguments are put as entries with null values rather than left out, which is how the
     * failure cases send an empty orgId or baseDataType.
     */
    private static Map<String, Object> param(Object orgId, Object baseDataId, String bizType, String baseDataType) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", orgId);
        param.put("baseDataId", baseDataId);
        param.put("bizType", bizType);
        param.put("baseDataType", baseDataType);
        return param;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> data(Map<String, Object> result) {
        // The error entry serves as the assertion message, so a failed call shows the service's
        // own reason.
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("error")));
        return (Map<String, Map<String, Object>>) result.get("data");
    }

    private void assertFailure(String error, List<Map<String, Object>> params) {
        Map<String, Object> result = service.batchGetPurChaseOrg(params, "bd_material");
        assertEquals(Boolean.FALSE, result.get("success"));
        assertEquals(error, result.get("error"));
    }

    @Test
    void batchGetPurChaseOrgFindsMaterialCategoryAndFallbackLists() {
        // Answer keys join orgId, baseDataId, bizType and baseDataType with "-", so param(100L,
        // 200L, "2", "2") is answered under "100-200-2-2".
        Map<String, Map<String, Object>> data = data(service.batchGetPurChaseOrg(Arrays.asList(
                param(100L, 200L, "2", "2"), param(100L, 201L, "2", "2"), param(100L, 203L, "2", "2"),
                param(100L, 204L, "3", "2"), param(100L, 202L, "2", "2"), param(100L, 202L, "3", "2")), "bd_material"));
        assertEquals("500", data.get("100-200-2-2").get("orgId"));
        // 201 has no list of its own: its category 0101 inherits the list of its parent 01.
        assertEquals("501", data.get("100-201-2-2").get("orgId"));
        // org 0, then bizType "1"
        assertEquals("503", data.get("100-203-2-2").get("orgId"));
        assertEquals("504", data.get("100-204-3-2").get("orgId"));
        // a generic list answers the requesting org itself
        assertEquals("2", data.get("100-202-2-2").get("classtype"));
        // That org keeps the Long type it was sent with, while ids read from the tables come back
        // as text such as "500".
        assertEquals(100L, data.get("100-202-2-2").get("orgId"));
        // each entry matched in one pass holds its own answer
        assertNotSame(data.get("100-202-2-2"), data.get("100-202-3-2"));
    }

    @Test
    void batchGetPurChaseOrgGeneralFormTakesTheCallersKeysAndFields() {
        // With uniqueKeys orgId and baseDataId the only key is "100-200", and resultProperty
        // copies the aliased purchaseOrgId column into "purchaseOrg".
        Map<String, String> extPropertyMap = new HashMap<>();
        extPropertyMap.put("orgId", "entryentity.orgsch.entryentity.entryreqorg");
        extPropertyMap.put("purchaseOrgId", "entryentity.orgsch.entryentity.entryorg");
        Map<String, String> resultProperty = new HashMap<>();
        resultProperty.put("purchaseOrg", "purchaseOrgId");
        Map<String, Map<String, Object>> data = data(service.batchGetPurChaseOrg(
                Collections.singletonList(param(100L, 200L, "2", "2")), Arrays.asList("orgId", "baseDataId"),
                extPropertyMap, resultProperty, "bd_material"));
        assertEquals(Collections.singleton("100-200"), data.keySet());
        assertEquals("500", data.get("100-200").get("purchaseOrg"));
    }

    @Test
    void matchPurChaseStrategyFindsMaterialAndCategoryStrategies() {
        // bizType is not required here
        Map<String, Map<String, Object>> data = data(service.matchPurChaseStrategy(Arrays.asList(
                param(1110L, 210L, null, "2"), param(1110L, 201L, null, "2")), "bd_material"));
        // Strategy answers are keyed by orgId, baseDataId and baseDataType, as in "1110-210-2".
        assertEquals("A", data.get("1110-210-2").get("coptype"));
        assertEquals("1100", data.get("1110-210-2").get("orgId"));
        assertEquals("B", data.get("1110-201-2").get("coptype"));
    }

    @Test
    void privateBeatsUseRelationBitThenSharedThenPublic() {
        Map<String, Map<String, Object>> data = data(service.batchGetPurChaseOrg(Arrays.asList(
                param(100L, 205L, "2", "2"), param(101L, 205L, "2", "2"), param(102L, 205L, "2", "2"),
                param(103L, 205L, "2", "2")), "bd_material"));
        assertEquals("517", data.get("100-205-2-2").get("orgId"));
        assertEquals("512", data.get("101-205-2-2").get("orgId"));
        assertEquals("516", data.get("102-205-2-2").get("orgId"));
        assertEquals("515", data.get("103-205-2-2").get("orgId"));
    }

    @Test
    void controlUnitsUnderTreeType16AreTheOrgAndThoseUpItsLongNumber() {
        Map<String, Map<String, Object>> data = data(service.matchPurChaseStrategy(Arrays.asList(
                param(1100L, 210L, null, "2"), param(1200L, 210L, null, "2"), param(1200L, 201L, null, "2")), "bd_material"));
        // Org 1100 gets strategy A for material 210 while 1200 gets C, so strategies are matched
        // per org and not per material alone.
        assertEquals("A", data.get("1100-210-2").get("coptype"));
        // 1200's control unit is 1000: 210's private strategy of 1100 is not its own
        assertEquals("C", data.get("1200-210-2").get("coptype"));
        assertEquals("B", data.get("1200-201-2").get("coptype"));
    }

    @Test
    void badRequestsAnswerFailureWithTheirMessage() {
        // 10001 entries, one more than the limit the message states, must be refused.
        assertFailure("接口请求批量最大不超过1万。", Collections.nCopies(10001, param(100L, 200L, "2", "2")));
        // A null baseDataType fails the value check, while the null orgId below fails the
        // not-empty check instead.
        assertFailure("输入参数属性“baseDataType”值不符合条件。", Collections.singletonList(param(100L, 200L, "2", null)));
        // bizType "4" is refused, while "2" and "3" are accepted in the tests above.
        assertFailure("输入参数属性“bizType”值不符合条件。", Collections.singletonList(param(100L, 200L, "4", "2")));
        // An Integer orgId is refused by its type, so callers must send Long ids.
        assertFailure("输入参数属性“orgId”数据值类型不合法。", Collections.singletonList(param(100, 200L, "2", "2")));
        assertFailure("输入参数属性“orgId”不允许为空。", Collections.singletonList(param(null, 200L, "2", "2")));
    }
}
