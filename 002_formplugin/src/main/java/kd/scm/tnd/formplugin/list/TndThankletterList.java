/*
 * Restricts the thank-letter list to the supplier entries that belong to the current user's
 * supplier and whose letter type is FAIL.
 */
package kd.scm.tnd.formplugin.list;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.tnd.common.enums.TndLettersTypeEnum;

/**
 * @Description 感谢信list
 */
public class TndThankletterList extends TndCoreList {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 仅显示当前供应商、通知类型为3的分录
        QFilter filter = new QFilter("supplierentry.supplier.supplier", "=",
            SrmCommonUtil.getPkValue(SupplierUtil.getSupplier()));
        filter = filter.and("supplierentry.supletterstype", "=", TndLettersTypeEnum.FAIL.getVal());
        // The matching entry ids are read from `pds_noticesupplier` first, and the list is then
        // filtered by id against that set, so only those entries remain.
        DynamicObjectCollection noticesupCols = QueryServiceHelper
            .query("pds_noticesupplier", "supplierentry.id", new QFilter[] {filter});
        Set<Long> supplierentryIdSet =
            noticesupCols.stream().map((row) -> row.getLong("supplierentry.id"))
                .collect(Collectors.toSet());
        List<QFilter> qFilters = e.getQFilters();
        QFilter statusFilter = new QFilter("id", "in", supplierentryIdSet);
        qFilters.add(statusFilter);
    }
}
