/*
 * Restricts the guarantee-audit service list by its project field, matching it against the ids of
 * every src_paymanage record whose billstatus equals the audited status value. getQFilter builds
 * the condition from getProjectIds, which runs one query each time the filter is asked for.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 招标-保函审核页面 服务单据列表过滤
 */
public class TndPaymangeAuditFilter implements IExtFilterPlugin<ExtFilterContext> {
    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        QFilter qFilter= new QFilter("project", "in", getProjectIds());
        return getQFilterMap(qFilter,null);
    }

    private Set<Long> getProjectIds() {
        QFilter qFilter= new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        DynamicObjectCollection dynamicObjects=
                QueryServiceHelper.query("src_paymanage","id",qFilter.toArray());
        // The set drops repeated ids, and an empty query result gives an empty set rather than
        // null.
        return dynamicObjects.stream().map(e->e.getLong("id")).collect(Collectors.toSet());
    }
}
