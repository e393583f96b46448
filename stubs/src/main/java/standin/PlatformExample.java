/*
 * Loads the tables file, reads the request's method, params and entity key, dispatches to one of
 * three CategoryServiceImp calls and prints the result as one UTF-8 JSON line; other methods throw
 * IllegalArgumentException.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;

import kd.bd.pbd.mservice.CategoryServiceImp;
import kd.bd.pbd.mservice.api.ICategoryService;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Plays the platform's part: loads the tables, creates the service, calls the requested method
 * and prints its answer as JSON.
 * Usage: PlatformExample TABLES.json REQUEST.json, the request being
 * {"method": ..., "entityKey": ..., "params": [...]} and, for the general form of
 * batchGetPurChaseOrg, "uniqueKeys", "extPropertyMap" and "resultProperty".
 */
public class PlatformExample {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(args[0]))) {
            Tables.load(in);
        }
        Map<String, Object> request = Tables.MAPPER.readValue(Paths.get(args[1]).toFile(), new TypeReference<Map<String, Object>>() {
        });
        Object method = request.get("method");
        List<Map<String, Object>> params = (List<Map<String, Object>>) request.get("params");
        String entityKey = (String) request.get("entityKey");
        ICategoryService service = new CategoryServiceImp();
        Map<String, Object> result;
        if ("matchPurChaseStrategy".equals(method)) {
            result = service.matchPurChaseStrategy(params, entityKey);
        } else if (!"batchGetPurChaseOrg".equals(method)) {
            throw new IllegalArgumentException("unknown method: " + method);
        } else if (request.containsKey("uniqueKeys")) {
            result = service.batchGetPurChaseOrg(params, (List<String>) request.get("uniqueKeys"),
                    (Map<String, String>) request.get("extPropertyMap"), (Map<String, String>) request.get("resultProperty"), entityKey);
        } else {
            result = service.batchGetPurChaseOrg(params, entityKey);
        }
        System.out.write((SerializationUtils.toJsonString(result) + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
        System.out.flush();
    }
}
