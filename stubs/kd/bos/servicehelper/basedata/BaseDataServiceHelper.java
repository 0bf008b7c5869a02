/*
 * Stand-in for the host platform's base data service: the base data visible to an org are the
 * rows whose entry useorgentry has a row with useorg = that org.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("useorgentry.useorg", "=", orgId);
    }
}
