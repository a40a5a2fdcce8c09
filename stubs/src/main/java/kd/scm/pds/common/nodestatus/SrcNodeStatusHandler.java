// Replacement of the shared library's SrcNodeStatusHandler: the steps that turn a flow node's business rows into node statuses.
package kd.scm.pds.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

public abstract class SrcNodeStatusHandler {

    /** Filter, select fields and order, rows, then one SrcNodeStatusData per row on the context's node list. */
    public void nodeStatusHandle(SrcNodeStatusContext context) {
        context.setRows(null);
        getNodeStatusFilter(context);
        getNodeStatusFields(context);
        getNodeStatusRows(context);
        if (context.getRows() == null) {
            return;
        }
        String entityName = getBizObject(context);
        for (DynamicObject row : context.getRows()) {
            context.getNodeList().add(new SrcNodeStatusData(entityName, SrmCommonUtil.getPkValue(row),
                    getNodeName(context, row), getBizStatus(context, row)));
        }
    }

    protected abstract void getNodeStatusFilter(SrcNodeStatusContext context);

    protected abstract void getNodeStatusFields(SrcNodeStatusContext context);

    /** The node's business object queried with the context's filters, fields and order; none without filters. */
    protected void getNodeStatusRows(SrcNodeStatusContext context) {
        if (context.getFilters() == null) {
            context.setRows(null);
            return;
        }
        context.setRows(QueryServiceHelper.query(getBizObject(context), context.getSelectFields(),
                context.getFilters(), context.getOrderBy()));
    }

    protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
        return context.getNodeObj().getString("biznode.name");
    }

    protected abstract String getBizStatus(SrcNodeStatusContext context, DynamicObject row);

    static String getBizObject(SrcNodeStatusContext context) {
        return context.getNodeObj().getDynamicObject("biznode").getString("bizobject.number");
    }
}
