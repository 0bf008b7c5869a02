/*
 * The README's example: plays the host platform's part for one operation. It reads a JSON file
 * {"entity", "operation", "variables", "store": {"<entity>": [rows]}, "data": [rows]}, saves the
 * store rows into the stand-in store, runs the operation on the data rows as the platform would,
 * and prints the result and then every entity's stored rows as JSON.
 */

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.DynamicObjectJsonConverter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RunOperation {

    public static void main(String[] args) throws Exception {
        // args[0] must be the path of the input JSON file, which is read as UTF-8; running with no
        // argument throws ArrayIndexOutOfBoundsException before anything is stored.
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        JSONObject store = input.getJSONObject("store");
        // The store section is optional, and each of its keys is an entity name whose row array is
        // converted and saved before the operation runs, so the operation's own queries can find
        // those rows.
        if (store != null) {
            store.keySet().forEach(entity -> new HRBaseServiceHelper(entity)
                    .updateDatas(DynamicObjectJsonConverter.toRows(entity, store.getJSONArray(entity).toJSONString())));
        }
        OperateOption option = new OperateOption();
        JSONObject variables = input.getJSONObject("variables");
        if (variables != null) {
            // Each variable is read with getString, so a number such as 3 arrives in the option as
            // the text "3".
            variables.keySet().forEach(name -> option.setVariableValue(name, variables.getString(name)));
        }
        String entity = input.getString("entity");
        // The data array is required here, because getJSONArray gives null when the key is absent
        // and calling toJSONString on that throws.
        OperationResult result = OperationServiceHelper.executeOperate(input.getString("operation"), entity,
                DynamicObjectJsonConverter.toRows(entity, input.getJSONArray("data").toJSONString()), option);

        Map<String, Object> output = new LinkedHashMap<>();
        output.put("success", result.isSuccess());
        output.put("message", result.getMessage());
        // Each error or validation info becomes an object with only the primary key value and the
        // message, in that key order.
        output.put("errors", result.getAllErrorOrValidateInfo().stream().map(info -> {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("id", info.getPkValue());
            error.put("message", info.getMessage());
            return error;
        }).collect(Collectors.toList()));
        output.put("successPkIds", result.getSuccessPkIds());
        // These are read after the run, so any variable the operation set on the option is printed
        // too.
        output.put("variables", option.getVariables());
        // WriteMapNullValue keeps keys whose value is null, so a null message is still printed as
        // "message": null.
        System.out.println(JSON.toJSONString(output, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));

        Map<String, Object> stored = new LinkedHashMap<>();
        // Every table in the memory store is printed, covering rows saved from the store section
        // and rows written by the operation.
        MemoryStore.tables().forEach((name, rows) -> stored.put(name, DynamicObjectJsonConverter.toJson(rows.values().stream().collect(Collectors.toList()))));
        System.out.println(JSON.toJSONString(stored, SerializerFeature.PrettyFormat));
    }
}
