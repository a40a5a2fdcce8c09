// Replacement of the shared library's BizPartnerUtil: business partners, their suppliers and their users, from stored data.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * Data: bos_bizpartneruser rows (user, bizpartner, isadmin, enable) link users to business partners;
 * bd_supplier rows name their partner in "bizpartner".
 */
public class BizPartnerUtil {

    /** Suppliers of the business partners the current user belongs to. */
    public static List<Long> getSupplierByUserOfBizPartner() {
        Set<Long> partnerIds = queryIds("bos_bizpartneruser", "bizpartner",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()));
        return new ArrayList<>(queryIds("bd_supplier", "id", new QFilter("bizpartner", "in", partnerIds)));
    }

    /** The supplier's business partner, 0 when it has none. */
    public static long getBizPartnerBySupplier(long supplierId) {
        DynamicObject row = QueryServiceHelper.queryOne("bd_supplier", "bizpartner",
                new QFilter("id", "=", supplierId).toArray());
        return row == null ? 0L : PdsCommonUtils.object2Long(row.get("bizpartner"));
    }

    /** Users who are enabled administrators of the given business partners. */
    public static Set<Long> getEnableAdminSupUserIdsByBizPartner(Set<Long> partnerIds) {
        QFilter filter = new QFilter("bizpartner", "in", partnerIds).and("isadmin", "=", true).and("enable", "=", "1");
        return queryIds("bos_bizpartneruser", "user", filter);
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
