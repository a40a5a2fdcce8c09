/*
 * Event-service plugin for payment bills that picks notification recipients and builds the bill
 * link. From the first business key it loads the payment's project. It then collects the project
 * creator and the bidder on each project-staff row whose role number is SYS001, SYS008 or SYS009,
 * and removes duplicates. The link opens the src_payment form by that id.
 */
package kd.scm.tnd.common.event;

import java.util.ArrayList;
import java.util.Arrays;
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
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 付款单事件
 */
public class TndPaymentSendMeg implements IEventServicePlugin {


    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        // Only the first business key is handled; other keys in the event get no entry.
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        userIdMaps.put(billId, this.getUserIds(billId));
        return userIdMaps;
    }

    private List<Long> getUserIds(String billId) {
        List<Long> userIds = new ArrayList<>(16);
        // Queries tnd_payment whatever entity raised the event, reading just the project
        // reference.
        DynamicObject payObj = QueryServiceHelper.queryOne("tnd_payment", "project", new QFilter[]{new QFilter("id", "=", Long.parseLong(billId))});
        long projectId = payObj.getLong("project");
        // A payment with no project yields an empty list.
        if (projectId == 0L){
            return userIds;
        }
        // 寻源项目
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");

        // 项目-创建人
        userIds.add(projectObj.getLong("creator.id"));

        // 项目人员
        DynamicObject projectManObj = TemplateUtil.getCompData(projectObj, "src_project_man");
        // Returning here skips the distinct step, but at this point only the creator is in the
        // list, so no duplicate can exist.
        if (Objects.isNull(projectManObj)) {
            return userIds;
        }
        DynamicObjectCollection rows = projectManObj.getDynamicObjectCollection("entryentity");
        // A row counts only if its role number is one of the three listed, e.g. a row with role
        // SYS002 is skipped.
        userIds.addAll(rows.stream()
                .filter(row -> bizRoleNumber().contains(row.getString("bizrole.number")))
                .map(row -> row.getLong("bidder.id"))
                .collect(Collectors.toList()));
        return userIds.stream().distinct().collect(Collectors.toList());
    }

    private List<String> bizRoleNumber() {
        return Arrays.asList("SYS001", "SYS008", "SYS009");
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
        url.append("src_payment");
        url.append("&pkId=");
        // Parsing normalizes the key, so leading zeros are dropped from pkId.
        url.append(Long.parseLong(billId));
        return url.toString();
    }
}
