// Replacement of the shared library's PdsEarlyWarnContext: the warned bills and warning, and the message and receivers set for it.
package kd.scm.pds.common.warn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;

public class PdsEarlyWarnContext {
    private DynamicObject[] dynamicObjects;
    private final WarnContext earlyWarnContext = new WarnContext();
    private EarlyWarnMessageInfo messageInfo;
    private List<Long> receiverIds;

    /** The first warned bill, null when there is none. */
    public DynamicObject getDynamicObject() {
        return dynamicObjects == null || dynamicObjects.length == 0 ? null : dynamicObjects[0];
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject... dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public WarnContext getEarlyWarnContext() {
        return earlyWarnContext;
    }

    public EarlyWarnMessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(EarlyWarnMessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public List<Long> getReceiverIds() {
        return receiverIds;
    }

    public void setReceiverIds(List<Long> receiverIds) {
        this.receiverIds = receiverIds;
    }

    /** The running warning's context. */
    public static class WarnContext {
        private final EarlyWarn earlyWarn = new EarlyWarn();

        public EarlyWarn getEarlyWarn() {
            return earlyWarn;
        }
    }

    /** The warning scheme: its data source is the warned bills' entity. */
    public static class EarlyWarn {
        private String dataSourceId;

        public String getDataSourceId() {
            return dataSourceId;
        }

        public void setDataSourceId(String dataSourceId) {
            this.dataSourceId = dataSourceId;
        }
    }
}
