/*
 * Base of the settings forms' save plug-ins that check must-input fields. It adds no validator of
 * its own: subclasses add a WtpMustInputValidator subclass, which runs the must-input check. It
 * holds the one wording of the must-input message, which names each missing field by its display
 * name (the field key when the field has none).
 */
package kd.wtc.wtp.opplugin.web.common.op;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * description: 必录校验操作插件
 */
public class WtpMustInputOp extends HRDataBaseOp {

    /**
     * 未填写字段的提示，例如：请填写“单位”、“时长”。
     *
     * @param dy 数据
     * @param propKeys 未填写的字段
     * @return 无字段时为空串
     */
    public String getErrorMsg(DynamicObject dy, List<String> propKeys) {
        if (WTCCollections.isEmpty(propKeys)) {
            return "";
        }
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        String names = propKeys.stream().map(key -> "“" + getDisplayName(properties, key) + "”")
                .collect(Collectors.joining(ResManager.loadKDString("、", "WtpMustInputOp_1", "wtc-wtp-opplugin")));
        return ResManager.loadKDString("请填写{0}。", "WtpMustInputOp_0", "wtc-wtp-opplugin", names);
    }

    private String getDisplayName(DataEntityPropertyCollection properties, String key) {
        IDataEntityProperty property = properties.get(key);
        if (property == null || property.getDisplayName() == null
                || HRStringUtils.isEmpty(property.getDisplayName().getLocaleValue())) {
            return key;
        }
        return property.getDisplayName().getLocaleValue();
    }
}
