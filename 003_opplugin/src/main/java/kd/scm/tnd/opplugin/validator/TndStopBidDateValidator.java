/*
 * Rejects a tender registration once the linked project's bid-stop date (stopbiddate) is earlier
 * than the server's current time. It sets the failure flag and a message that shows the deadline.
 * If the project row or the date is missing, it returns without touching the success flag.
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
 * 在当前日期大于截止时间，不允许操作投标报名
 */
public class TndStopBidDateValidator implements ISrcValidator {
    private static final long serialVersionUID = 1L;

    @Override
    public void validate(SrcValidatorData validatorData) {
        // 获取源单数据。
        DynamicObject billObj = validatorData.getBillObj();
        try {
            // Fetches only the stopbiddate column from the src_project row keyed by the bill's
            // project primary key. If this throws, billObj keeps the source bill and stopbiddate
            // is read from it instead.
            QFilter qfilter = new QFilter("id", "=", SrmCommonUtil.getPkValue(billObj.getDynamicObject("project")));
            billObj = QueryServiceHelper.queryOne("src_project", "stopbiddate", qfilter.toArray());
        } catch (Exception e) {
        }
        // A null from queryOne means there is no project to compare against, so validation passes.
        if (null == billObj) {
            // 源单数据为空，不需要校验，通过。
            return;
        }
        Date stopBidDate = billObj.getDate("stopbiddate");
        if (Objects.isNull(stopBidDate)) {
            return;
        }

        // This is a strict comparison: a stop date exactly equal to now is allowed. Example:
        // stopbiddate 2:00:00 PM and now 2:00:05 PM fails.
        if(stopBidDate.before(TimeServiceHelper.now())) {
            validatorData.setSucced(false);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The localized template receives the deadline, formatted to seconds, as its single
            // argument.
            validatorData.setMessage(String.format(ResManager.loadKDString("投标截止时间(%1$s)已过，不允许继续投标报名。",
                    "TndStopBidDateValidator_0", "scm-tnd-opplugin",
                    new Object[0]), sdf.format(stopBidDate)));
            return;
        }
    }
}
