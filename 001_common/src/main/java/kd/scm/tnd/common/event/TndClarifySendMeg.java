/*
 * Event-service plugin that works out who receives a raised entity event and which form link goes
 * with it. calculateUserIds and buildBillUrl each take the first business key as the bill id. The
 * recipient lookup reads the bill's project and gathers the project creator, the bidder on each
 * project-staff row whose role number is SYS001, and every scorer listed in the bid-opening
 * configuration rows, then drops duplicates. The link opens the src_question form with that id.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 招标答疑消息：计算接收人及单据链接
 */
public class   TndClarifySendMeg implements IEventServicePlugin {


    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        // Only the first business key is used, so any further keys get no map entry.
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        userIdMaps.put(billId, this.getUserIds(billId, ((EntityEvent) evt).getEntityNumber()));
        return userIdMaps;
    }

    private List<Long> getUserIds(String billId, String entityNumber) {
        List<Long> userIds = new ArrayList<>(16);
        // Reads only the project field from the event's own entity, so any entity with a project
        // field works; parseLong throws NumberFormatException on a non-numeric key.
        DynamicObject obj = QueryServiceHelper.queryOne(entityNumber, "project", new QFilter[]{new QFilter("id", "=", Long.parseLong(billId))});
        long projectId = obj.getLong("project");
        // A bill without a project yields an empty list, and the project is never loaded.
        if (projectId == 0L){
            return userIds;
        }
        // 寻源项目
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");

        // 项目-创建人
        userIds.add(projectObj.getLong("creator.id"));

        // 项目人员
        DynamicObject projectManObj = TemplateUtil.getCompData(projectObj, "src_project_man");
        // The staff component may be absent, in which case only the creator and the scorers are
        // gathered.
        if (Objects.nonNull(projectManObj)) {
            DynamicObjectCollection rows = projectManObj.getDynamicObjectCollection("entryentity");
            userIds.addAll(rows.stream()
                    .filter(row -> bizRoleNumber().contains(row.getString("bizrole.number")))
                    .map(row -> row.getLong("bidder.id"))
                    .collect(Collectors.toList()));
        }

        // 开标评分条件
        DynamicObject configObj = TemplateUtil.getCompData(projectObj, "src_bidopen_config");
        if (Objects.nonNull(configObj)) {
            DynamicObjectCollection confRows = configObj.getDynamicObjectCollection("entryentity");
            // Each config row can hold several scorers in a multi-value field, and all of their
            // ids are added.
            confRows.forEach(row -> userIds.addAll(MultiBasedataUtils.getBasedataIdSet(row, "scorer")));
        }
        // Removes repeats while keeping first-seen order, e.g. a creator who is also a scorer
        // appears once.
        return userIds.stream().distinct().collect(Collectors.toList());
    }

    private List<String> bizRoleNumber() {
        // Only role SYS001 qualifies here, unlike the three roles the payment plugin accepts.
        return Collections.singletonList("SYS001");
    }

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(8);
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        urlMaps.put(billId, this.getUrl(billId));
        return urlMaps;
    }

    protected String getUrl(String billId) {
        StringBuilder url = new StringBuilder();
        String domainContextUrl = UrlService.getDomainContextUrl();
        url.append(domainContextUrl);
        url.append("?formId=");
        url.append("src_question");
        url.append("&pkId=");
        // The key is parsed before appending, so a key of 00123 becomes pkId=123.
        url.append(Long.parseLong(billId));
        return url.toString();
    }
}
