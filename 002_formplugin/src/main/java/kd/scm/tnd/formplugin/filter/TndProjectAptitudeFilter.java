/*
 * Narrows the supplier prequalification application list when TndApplyUtils.isSupplierAptitude
 * reports entries for the suppliers linked to the current user through the business partner.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.tnd.common.util.TndApplyUtils;

/**
 * 招标-供应商资格预审申请单据列表过滤
 */
public class TndProjectAptitudeFilter implements IExtFilterPlugin<ExtFilterContext> {

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		QFilter qfilter = null;
		
		List <Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
        
        // A non-empty result replaces the null filter with id = 0; otherwise null goes to
        // getQFilterMap and this method builds no condition.
        if(TndApplyUtils.isSupplierAptitude(supplierList).size()>0) {
        	qfilter = new QFilter("id", "=", 0L);
        }

		return getQFilterMap(qfilter, null);
	}
}
