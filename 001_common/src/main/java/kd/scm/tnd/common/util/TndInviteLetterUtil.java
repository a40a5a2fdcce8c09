package kd.scm.tnd.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 邀请函工具类
 */
public class TndInviteLetterUtil {

    /**
     * Whether one of the current user's suppliers has confirmed (cfmstatus "B") its invitation
     * letter of the project.
     */
    public static boolean isInviteLetterConfirm(long projectId) {
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("cfmstatus", "=", "B");
        qfilter.and("supplier", "in", BizPartnerUtil.getSupplierByUserOfBizPartner());
        return QueryServiceHelper.exists("tnd_inviteletter", qfilter.toArray());
    }
}
