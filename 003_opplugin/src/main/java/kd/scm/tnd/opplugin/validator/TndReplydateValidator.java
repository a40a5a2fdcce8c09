/*
 * Rejects a tender registration once the linked project's registration deadline (replydate) is
 * earlier than the server's current time. In that case it marks the validator data failed, with a
 * message that shows the deadline. If the project row or the deadline is missing, the check passes
 * without changing the success flag.
 */
package kd.scm.tnd.opplugin.validator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 描述：判断招标工作台报名操作校验器
 *
 */
public class TndReplydateValidator implements ISrcValidator {
    private static final long serialVersionUID = 1L;

    @Override
    public void validate(SrcValidatorData context) {
        // 获取源单数据。
        DynamicObject billObj = context.getBillObj();
        // 按项目ID查询报名截止时间
        try {
            // Reads only the replydate column of the src_project_base row whose id is the bill's
            // project key. If this lookup throws, billObj still holds the source bill.
            QFilter qfilter = new QFilter("id", "=", SrmCommonUtil.getPkValue(billObj.getDynamicObject("project")));
            billObj = QueryServiceHelper.queryOne("src_project_base", "replydate", qfilter.toArray());
        } catch (Exception e) {
        }
        // A null result from the lookup skips the check. Success is left as the caller set it,
        // since this class never sets it to true.
        if (null == billObj) {
            // 源单数据为空，不需要校验，通过。
            return;
        }
        Date replydate = billObj.getDate("replydate");
        if (Objects.isNull(replydate)) {
            return;
        }
        // 当前时间在报名截止时间之后不允许让参与（报名）
        if (replydate.before(TimeServiceHelper.now())) {
            context.setSucced(false);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            context.setMessage(String.format(ResManager.loadKDString("报名截止时间(%1$s)已过，不允许继续投标报名。", "TndReplydateValidator_0", "scm-tnd-opplugin", new Object[0]), sdf.format(replydate)));
            return;
        }
    }
}
