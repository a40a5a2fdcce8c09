// Replacement of the shared library's SrcNodeStatusHandlerFactory: the handler registered for a flow node's business object.
package kd.scm.pds.common.nodestatus;

import java.util.List;

import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class SrcNodeStatusHandlerFactory {

    /** The first handler registered under "nodestatus.<business object number>", or null. */
    public static SrcNodeStatusHandler getStrategyInstance(SrcNodeStatusContext context) {
        List<SrcNodeStatusHandler> handlers = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle("nodestatus." + SrcNodeStatusHandler.getBizObject(context), null);
        return handlers.isEmpty() ? null : handlers.get(0);
    }
}
