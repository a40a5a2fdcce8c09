// Replacement of the shared library's PdsFlowConfigUtils: questions on a project's sourcing flow configuration.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PdsFlowConfigUtils {

    /**
     * Whether the flow of the bill's project (the bill's "project", or the bill itself) has a node whose
     * biznode number is nodeValue. The flow is the project's "srctype" (or "srctypeid"), a pds_flowconfig whose
     * "entrynode" rows name their "biznode". False for a null bill or a project without flow.
     */
    public static boolean existsSpecificNode(DynamicObject bill, String nodeValue) {
        if (bill == null) {
            return false;
        }
        DynamicObject project = bill.get("project") == null ? bill : bill.getDynamicObject("project");
        if (project == null) {
            return false;
        }
        Object flow = project.get("srctype") != null ? project.get("srctype") : project.get("srctypeid");
        long flowId = PdsCommonUtils.object2Long(flow);
        DynamicObject flowConfig = flowId == 0 ? null : BusinessDataServiceHelper.loadSingle(flowId, "pds_flowconfig");
        if (flowConfig == null) {
            return false;
        }
        for (DynamicObject node : flowConfig.getDynamicObjectCollection("entrynode")) {
            if (nodeValue.equals(node.getString("biznode.number"))) {
                return true;
            }
        }
        return false;
    }
}
