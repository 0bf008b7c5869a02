/*
 * Stand-in for the attendance base module's attendance file query: the stored wtp_attfilebase
 * rows with the given ids.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFileByIds(String fields, Collection<?> ids) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(fields,
                new QFilter[]{new QFilter("id", "in", ids)}));
    }
}
