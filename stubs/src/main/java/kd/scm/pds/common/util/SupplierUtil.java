// Replacement of the shared library's SupplierUtil: the current user's suppliers and supplier users, from stored data.
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.ParamUtil;

/**
 * Supplier users are bos_bizpartneruser rows (user, bizpartner). Bills name suppliers of the supplier type set in
 * the tender parameter "suppliertype" (bd_supplier by default); another type's supplier names its bd_supplier in
 * "supplier".
 */
public class SupplierUtil {

    private static final String BD_SUPPLIER = "bd_supplier";
    private static final String TND_APP_ID = "0DUM2+6E41IA";

    /** Suppliers of the current user's business partners, as the supplier type's ids. */
    public static Set<Long> getAllSupIdByBizPartnerAndSupType() {
        List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
        String supType = getSupType(null);
        if (BD_SUPPLIER.equals(supType)) {
            return new LinkedHashSet<>(supplierIds);
        }
        return queryIds(supType, "id", new QFilter("supplier", "in", supplierIds));
    }

    /** The supplier user records of the current user. */
    public static Set<Long> getSupplierUserIdsByCurrUserId() {
        return queryIds("bos_bizpartneruser", "id", new QFilter("user", "=", RequestContext.get().getCurrUserId()));
    }

    /** The users of the supplier user records named in the bill's multi-select field. */
    public static Set<Long> getSupplierUserIdSet(DynamicObject bill, String field) {
        Set<Long> userIds = new LinkedHashSet<>();
        if (bill != null) {
            Set<Long> supUserIds = MultiBasedataUtils.getBasedataIdSet(bill, field);
            userIds.addAll(queryIds("bos_bizpartneruser", "user", new QFilter("id", "in", supUserIds)));
        }
        return userIds;
    }

    /** The current user's first supplier, null when there is none. */
    public static DynamicObject getSupplier() {
        List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner();
        return supplierIds.isEmpty() ? null : BusinessDataServiceHelper.loadSingle(supplierIds.get(0), BD_SUPPLIER);
    }

    /** The supplier type of the tender parameters (appId null) or of the application; bd_supplier when unset. */
    public static String getSupType(String appId) {
        Object supType = ParamUtil.getParamObj(appId == null ? TND_APP_ID : appId, "suppliertype");
        return supType == null || supType.toString().trim().isEmpty() ? BD_SUPPLIER : supType.toString();
    }

    /** The field path that holds a bd_supplier id for bills of this supplier type. */
    public static String getSupProBySupType(String supType) {
        return supType == null || BD_SUPPLIER.equals(supType) ? "supplier" : "supplier.supplier";
    }

    /** The bd_supplier behind a supplier of the given type. */
    public static DynamicObject getBdSupplier(DynamicObject supplier, String supType) {
        if (supplier == null || supType == null || BD_SUPPLIER.equals(supType)) {
            return supplier;
        }
        DynamicObject typed = BusinessDataServiceHelper.loadSingle(supplier.getPkValue(), supType);
        return typed == null ? null : typed.getDynamicObject("supplier");
    }

    private static Set<Long> queryIds(String entity, String field, QFilter filter) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, field, filter.toArray())) {
            ids.add(PdsCommonUtils.object2Long(row.get(field)));
        }
        ids.remove(0L);
        return ids;
    }
}
