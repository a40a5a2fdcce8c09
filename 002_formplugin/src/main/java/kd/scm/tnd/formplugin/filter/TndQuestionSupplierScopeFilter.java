/*
 * Lets a Q&A bill through when its supplierscope multi-value field is empty or holds one of the
 * suppliers linked to the current user through the business partner.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 招标-答疑单据按供应商范围过滤
 */
public class TndQuestionSupplierScopeFilter implements IExtFilterPlugin<ExtFilterContext> {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		List <Long> supplierIds= BizPartnerUtil.getSupplierByUserOfBizPartner();
		// The is-null branch keeps bills with no scope set, and the or branch adds bills naming a
		// current supplier.
		QFilter supplierFilter = new QFilter("supplierscope.fbasedataid","is null", 0L);
        supplierFilter.or("supplierscope.fbasedataid", "in", supplierIds);

		return getQFilterMap(supplierFilter, null);
	}
}
