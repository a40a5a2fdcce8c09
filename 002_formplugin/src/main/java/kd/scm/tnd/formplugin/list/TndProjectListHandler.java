/*
 * Fills the pending, done and closed task columns of tender project list rows from each project's
 * business node status. The rows are split into batches, and each batch runs as one async task on
 * a shared pool. Each task queries `tnd_project`, loads the flow config nodes for the project's
 * tender type (cached by tender type and invite flag), and runs a status handler for each node
 * into one `SrcNodeStatusContext` per project. The contexts are merged into a concurrent map keyed
 * by project id. After waiting for the batches, `setTaskStatusInfo` joins the task names by
 * business status and writes them into the rows.
 */
package kd.scm.tnd.formplugin.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusData;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndListFilterUtil;

/**
 * @Description 寻源项目业务状态列表扩展插件
 */
public class TndProjectListHandler implements IExtendPlugin {

    private static final long serialVersionUID = 1L;

    /**
     * Static, so every instance and every call submits its batch tasks to this one pool.
     */
    private static ExecutorService threadPool = ThreadPools
        .newCachedExecutorService("TndProjectListHandler", 10, 50);

    /**
     * Mutates and returns the same collection that was passed in. When no project yields a
     * context, the rows come back unchanged and keep whatever task columns they already had.
     */
    public DynamicObjectCollection handleNodeStatus(DynamicObjectCollection rows) {
        Map<Long, SrcNodeStatusContext> nodeStatusMap = new ConcurrentHashMap<>();
        getNodeStatusByThreads(nodeStatusMap, rows);
        if (null != nodeStatusMap && nodeStatusMap.size() != 0) {
            setTaskStatusInfo(rows, nodeStatusMap);

            return rows;
        } else {
            return rows;
        }
    }

    private void getNodeStatusByThreads(Map<Long, SrcNodeStatusContext> nodeStatusMap,
        DynamicObjectCollection rows) {
        // The rows are split with size 10, and each resulting sublist becomes one async task, so
        // several batches query and evaluate in parallel.
        List<List<DynamicObject>> splitList = PdsCommonUtils.splitList(rows, 10);

        CompletableFuture<?>[] futures = new CompletableFuture<?>[splitList.size()];
        for (int i = 0; i < splitList.size(); i++) {
            // Each sublist is wrapped in a collection of the first row's dynamic type so
            // `getNodeStatus` can treat it like the original rows.
            DynamicObjectCollection splitRows =
                new DynamicObjectCollection(rows.get(0).getDynamicObjectType(), null,
                    splitList.get(i));
            futures[i] =
                CompletableFuture.runAsync(() -> getNodeStatus(nodeStatusMap, splitRows),
                    threadPool);
        }

        try {
            // The 60-second limit covers all batches together, not each batch. Interruption, task
            // failure and timeout all fall through, and processing continues with whatever
            // contexts have been merged so far.
            CompletableFuture.allOf(futures).get(60, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // 捕获异常 do nothing
        }
    }

    private void getNodeStatus(Map<Long, SrcNodeStatusContext> nodeStatusMap,
        DynamicObjectCollection rows) {
        Set<Long> projectIds =
            rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        QFilter qfilter = new QFilter("id", "in", projectIds);
        // `tendertype` and `srctypeid.isneedinvite` are read by `getBizNodes`. The project row is
        // also passed whole to `TndListFilterUtil.isConfirm`.
        String selectFields = "id,tendertype,srctypeid.isneedinvite,srctypeid.id";
        DynamicObjectCollection projectObjs = QueryServiceHelper.query("tnd_project",
            selectFields, qfilter.toArray());

        if (null == projectObjs || projectObjs.size() == 0) {
            return;
        }

        // Results for a batch collect in a plain local map and are merged into the shared
        // concurrent map with one `putAll`.
        Map<Long, SrcNodeStatusContext> tempMap = new HashMap<>(projectObjs.size());
        for (DynamicObject projectObj : projectObjs) {
            // 处理单项目信息
            getProjectNodeStatus(projectObj, tempMap);
        }

        nodeStatusMap.putAll(tempMap);
    }

    private void getProjectNodeStatus(DynamicObject projectObj,
        Map<Long, SrcNodeStatusContext> nodeStatusMap) {

        List<DynamicObject> bizNodes = getBizNodes(projectObj);
        if (null == bizNodes || bizNodes.size() == 0) {
            return;
        }

        // A new context is built per project, so the supplier lookup in `createNodeStatusContext`
        // runs once per project on the pool thread.
        SrcNodeStatusContext context = createNodeStatusContext();
        context.setProjectId(projectObj.getLong("id"));
        context.setNodeList(new ArrayList<>());
        TndListFilterUtil.isConfirm(projectObj, context);

        // The handler factory reads the node object and sequence that were just set on the shared
        // context. The index is the node's position in the filtered list and still advances when
        // no handler exists for a node.
        int index = 0;
        for (DynamicObject bizNode : bizNodes) {
            context.setNodeObj(bizNode);
            context.setNodeSeq(index);
            SrcNodeStatusHandler nodeHandler =
                SrcNodeStatusHandlerFactory.getStrategyInstance(context);
            if (nodeHandler != null) {
                nodeHandler.nodeStatusHandle(context);
            }
            index++;
        }

        // The project is stored even if no handler ran, so its row later receives "" for pending
        // tasks and "--" for the other columns.
        nodeStatusMap.put(projectObj.getLong("id"), context);
    }

    /**
     * Returns the flow nodes for the project's tender type, or null when no flow config or no
     * nodes exist. Null results are not cached, so that lookup repeats for each such project.
     */
    private List<DynamicObject> getBizNodes(DynamicObject projectObj) {
        String tendertype = projectObj.getString("tendertype");
        if (tendertype == null || tendertype.trim().equals("")) {
            // A blank or missing tender type is treated as "1".
            tendertype = "1";
        }
        boolean isNeedInvite = projectObj.getBoolean("srctypeid.isneedinvite");
        QFilter srctypeFilter = new QFilter("issupplier", "=", '1');
        srctypeFilter.and("tendertype", "=", tendertype);
        StringBuilder key = new StringBuilder();
        // For tender type 1 without invitation, the key is
        // "TndProjectListHandler|pds_flowconfig|1|0". The cached list is shared by all projects
        // and threads that build the same key.
        key.append("TndProjectListHandler").append('|').append("pds_flowconfig").append('|')
            .append(tendertype).append('|').append(isNeedInvite ? "1" : "0");
        List<DynamicObject> bizNodeList = (List<DynamicObject>) PdsObjectPools.getInstance(key.toString());
        if (null != bizNodeList) {
            return bizNodeList;
        }
        DynamicObject tempObj = QueryServiceHelper.queryOne("pds_flowconfig", "id", srctypeFilter.toArray());
        if (null == tempObj) {
            return null;
        }
        // The full bill is loaded because the node entries under `entrynode` are read from it,
        // while the query above only fetched the id.
        DynamicObject flowConfigObj = BusinessDataServiceHelper
            .loadSingle(tempObj.getLong("id"), "pds_flowconfig");
        DynamicObjectCollection bizNodes = flowConfigObj.getDynamicObjectCollection("entrynode");
        if (null == bizNodes || bizNodes.size() == 0) {
            return null;
        }
        // 无需邀请时去掉编码为34的业务节点
        if (isNeedInvite) {
            bizNodeList = bizNodes;
        } else {
            bizNodeList = bizNodes.stream()
                .filter(e -> !e.getString("biznode.number").equals("34"))
                .collect(Collectors.toList());
        }
        PdsObjectPools.putInstance(key.toString(), bizNodeList);
        return bizNodeList;
    }

    public String getTaskNameByBizStatus(SrcNodeStatusContext context, List<String> bizStatusSet,
        boolean isTodoTask) {
        List<SrcNodeStatusData> tasks = context.getNodeList().stream()
            .filter(e -> bizStatusSet.contains(e.getBizStatus())).collect(Collectors.toList());
        if (null != tasks && tasks.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (SrcNodeStatusData task : tasks) {
                if (isTodoTask) {
                    sb.append(task.getEntityName()).append('|').append(task.getBillId());
                } else {
                    sb.append(task.getNodeName());
                }
                sb.append(',');
            }

            // Drops the trailing comma that the loop appends after the last entry.
            return sb.substring(0, sb.toString().lastIndexOf(','));
        } else {
            if (isTodoTask) {
                return "";
            }

            return "--";
        }
    }

    private void setTaskStatusInfo(DynamicObjectCollection rows,
        Map<Long, SrcNodeStatusContext> nodeStatusMap) {
        for (DynamicObject row : rows) {
            // The row primary key is converted to Long so it matches the project id keys written
            // by `getProjectNodeStatus`. Rows without a context are left untouched.
            SrcNodeStatusContext context =
                nodeStatusMap.get(PdsCommonUtils.object2Long(row.getPkValue()));
            if (null != context) {
                // 处理待处理单据
                String todoTask =
                    getTaskNameByBizStatus(context, Arrays.asList("A", "B"), true);
                row.set("todotask", todoTask);
                // 处理已处理单据
                String doneTask =
                    getTaskNameByBizStatus(context, Collections.singletonList("C"), false);
                row.set("donetask", doneTask);
                // 处理已结束单据
                String closeTask =
                    getTaskNameByBizStatus(context, Arrays.asList("D", "E"), false);
                row.set("closetask", closeTask);
            }
        }
    }

    /**
     * The supplier list comes from the current user's business partner, and the supplier type is
     * fixed to `bd_supplier` for the status handlers.
     */
    private SrcNodeStatusContext createNodeStatusContext() {
        SrcNodeStatusContext context = new SrcNodeStatusContext();
        List<Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
        context.setSupplierList(supplierList);
        context.setSupplierType("bd_supplier");
        return context;
    }

}
