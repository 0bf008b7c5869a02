/*
 * Reads the action type of a message subscriber (reference actiontype) and tells whether it is the
 * preset confirm-entry action type.
 */
package kd.wtc.wtp.business.coordination.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class CoordinationHelper {

    /**
     * Id of the preset confirm-entry action type.
     */
    private static final long CONFIRM_ENTRY_ACTION_TYPE_ID = 1L;

    private static final CoordinationHelper INSTANCE = new CoordinationHelper();

    private CoordinationHelper() {
    }

    public static CoordinationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The id of the subscriber's actiontype, 0 when it has none.
     */
    public long getActionTypeId(DynamicObject msgSubscriber) {
        return WTCDynamicObjectUtils.getBaseDataId(msgSubscriber, "actiontype");
    }

    public boolean actionTypeIsConfirmEntry(long actionTypeId) {
        return actionTypeId == CONFIRM_ENTRY_ACTION_TYPE_ID;
    }
}
