// Replacement of the shared library's CheckPermission4OrgUtils: whether the current user holds a permission item on a bill's organisation.
package kd.scm.pds.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CheckPermission4OrgUtils {

    /**
     * Granted permissions are perm_userpermitem rows (user, entity, permitem, org). A bill with an "org" needs a
     * grant on that org; one without needs any grant of the item on the entity.
     */
    public static boolean checkPermission4Org(String entity, String billId, String appId, String permItem) {
        DynamicObject bill = QueryServiceHelper.queryOne(entity, "org",
                new QFilter("id", "=", PdsCommonUtils.object2Long(billId)).toArray());
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and("entity", "=", entity).and("permitem", "=", permItem);
        long orgId = bill == null ? 0L : PdsCommonUtils.object2Long(bill.get("org"));
        if (orgId != 0) {
            filter.and("org", "=", orgId);
        }
        return QueryServiceHelper.exists("perm_userpermitem", filter.toArray());
    }
}
