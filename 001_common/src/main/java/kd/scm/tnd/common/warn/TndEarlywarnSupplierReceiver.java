/*
 * Chooses who receives an early warning about a bill: the supplier users stored on the bill plus
 * the enabled admin users of the business partner linked to the bill's supplier. Only the first
 * record in the context is used, and its id reloads the bill with just the suppliertype, supplier
 * and supplieruser fields.
 */
package kd.scm.tnd.common.warn;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

public class TndEarlywarnSupplierReceiver implements IPdsEarlyWarnHandler {
    @Override
    public void process(PdsEarlyWarnContext context) {
        // With no records there is nothing to address, so no receivers are set.
        if (context.getDynamicObjects() == null || context.getDynamicObjects().length == 0) {
            return;
        }
        QFilter qFilter = new QFilter("id", "=", context.getDynamicObjects()[0].get("id"));

        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(context.getEarlyWarnContext().getEarlyWarn().getDataSourceId()
                , "suppliertype,supplier,supplieruser", qFilter.toArray());

        // Collecting into a set means a user found in both groups is listed only once in the list
        // handed to the context.
        Set<Long> receiverSet = new HashSet<>();
        // 供应商管理员、负责人
        Set<Long> supUserSet = SupplierUtil.getSupplierUserIdSet(billObj, "supplieruser");
        receiverSet.addAll(supUserSet); 
        // 商务伙伴管理员
        long bizPartnerId = BizPartnerUtil.getBizPartnerBySupplier(SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier")));
        // The single partner id is wrapped in a set because the admin lookup takes a set of
        // partners.
        Set<Long> bizPartnerSet = new HashSet<>(1);
        bizPartnerSet.add(bizPartnerId);
        receiverSet.addAll(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizPartnerSet));
        
        context.setReceiverIds(receiverSet.stream().collect(Collectors.toList()));
    }
}
