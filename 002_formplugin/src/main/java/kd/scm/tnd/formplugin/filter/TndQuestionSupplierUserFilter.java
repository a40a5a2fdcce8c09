/*
 * Lets a Q&A bill through when its supplieruser field is empty or holds one of the current user's
 * supplier-user ids from SupplierUtil.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 招标-答疑单据按供应商用户过滤
 */
public class TndQuestionSupplierUserFilter implements IExtFilterPlugin<ExtFilterContext> {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		Set<Long> supplierUserIds= SupplierUtil.getSupplierUserIdsByCurrUserId();
        // TndProjectSupplierFilter builds the same two-branch condition on the same field to pick
        // invites.
        QFilter userFilter = new QFilter("supplieruser.fbasedataid","is null", 0L);
        userFilter.or("supplieruser.fbasedataid", "in", supplierUserIds);
		return getQFilterMap(userFilter, null);
	}
}
