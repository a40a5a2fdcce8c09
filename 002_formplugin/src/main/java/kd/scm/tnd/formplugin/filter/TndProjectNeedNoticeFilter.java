/*
 * Narrows the signup list to tnd_apply records with tendertype 2 that either use a source type not
 * needing a notice or are the srcbillid of an audited src_sourcenotice open to the current user's
 * suppliers. The first query collects those source bill ids, the second feeds them into the
 * project query, and the ids it returns become an id-in condition.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 招标-报名单据列表过滤
 */
public class TndProjectNeedNoticeFilter implements IExtFilterPlugin<ExtFilterContext> {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		List <Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
		// 已审核寻源公告中供应商范围不限定或包含当前供应商的来源单据
        QFilter billFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        // A supscope other than 2 admits any supplier; with scope 2 one of the current suppliers
        // must appear in entryentity.supplier.
        QFilter scopeFilter = new QFilter("supscope", "!=", "2");
        scopeFilter.or("entryentity.supplier", "in", supplierList);
        DynamicObjectCollection canBidBillIds = QueryServiceHelper.query("src_sourcenotice", "srcbillid",
                billFilter.and(scopeFilter).toArray());
        Set<Long> projectIdSet = canBidBillIds.stream().map(e -> e.getLong("srcbillid")).collect(Collectors.toSet());

        // 寻源类型为不需要报名的，或在上述公告范围内的项目
        QFilter tentypeFilter = new QFilter("tendertype", "=", "2");
        // Projects whose source type has isneednotice 0 pass even without any matching notice.
        QFilter noticeFilter = new QFilter("srctype.isneednotice", "=", "0");
        noticeFilter.or("id", "in", projectIdSet);
        // canBidBillIds is reused for the second result; its first contents are already copied
        // into projectIdSet.
        canBidBillIds = QueryServiceHelper.query("tnd_apply", "id", tentypeFilter.and(noticeFilter).toArray());
        Set<Long> projectIds = canBidBillIds.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
                
        QFilter qfilter = new QFilter("id", "in", projectIds);

		return getQFilterMap(qfilter, null);
	}
}
