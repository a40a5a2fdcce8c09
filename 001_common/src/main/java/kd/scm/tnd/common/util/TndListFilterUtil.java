package kd.scm.tnd.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;

/**
 * 招标列表过滤工具类: which projects the current user's suppliers take part in as confirmed.
 * An open tender (tendertype "2") or a project whose source type needs no invitation is confirmed
 * for everyone; otherwise the supplier must have confirmed its invitation letter.
 */
public class TndListFilterUtil {

    public static List<Long> getProjectByIsConfirm() {
        QFilter letterFilter = new QFilter("cfmstatus", "=", "B");
        letterFilter.and("supplier", "in", BizPartnerUtil.getSupplierByUserOfBizPartner());
        Set<Long> projectIds = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("tnd_inviteletter", "project.id", letterFilter.toArray())) {
            projectIds.add(row.getLong("project.id"));
        }
        QFilter openFilter = new QFilter("tendertype", "=", "2").or("srctypeid.isneedinvite", "=", false);
        for (DynamicObject row : QueryServiceHelper.query("tnd_project", "id", openFilter.toArray())) {
            projectIds.add(row.getLong("id"));
        }
        return new ArrayList<>(projectIds);
    }

    public static void isConfirm(DynamicObject project, SrcNodeStatusContext context) {
        context.setConfirm("2".equals(project.getString("tendertype"))
                || !project.getBoolean("srctypeid.isneedinvite")
                || TndInviteLetterUtil.isInviteLetterConfirm(project.getLong("id")));
    }
}
