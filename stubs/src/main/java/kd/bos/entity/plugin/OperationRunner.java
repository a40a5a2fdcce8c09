// Stand-in for the host platform's operation service (stub only): runs an operation plug-in's steps in the platform's order.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public final class OperationRunner {
    private OperationRunner() {
    }

    /**
     * Prepares the fields, then runs before (a cancel stops here with its message), begin transaction and after.
     * The bills are handed over as given, so they must already hold the fields the plug-in lists.
     */
    public static OperationResult run(AbstractOperationServicePlugIn plugin, String opKey, DynamicObject... bills) {
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        List<ExtendedDataEntity> entities = new ArrayList<>();
        for (DynamicObject bill : bills) {
            entities.add(new ExtendedDataEntity(bill));
        }
        BeforeOperationArgs before = new BeforeOperationArgs(opKey, entities);
        plugin.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            return new OperationResult(false, before.getCancelMessage());
        }
        plugin.beginOperationTransaction(new BeginOperationTransactionArgs(opKey, bills));
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(opKey, bills));
        return new OperationResult(true, null);
    }
}
