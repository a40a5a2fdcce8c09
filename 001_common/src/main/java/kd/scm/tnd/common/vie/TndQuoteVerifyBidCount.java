/*
 * Rejects a quote when the rounds allowed on the vie bill are used up by the count held on the
 * form.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * Description: 验证项目报价轮次
 */
public class TndQuoteVerifyBidCount implements ITndQuoteVerify {

    @Override
    public void verifyData(PdsVieContext context) {
        // 原报价轮数
        int bidCount = context.getVieBillObj().getInt("bidcount");
        // 已报价轮数
        int hasBidCount = context.getView().getModel().getDataEntity().getInt("bidcount");
        // 剩余
        int restBidcount = bidCount - hasBidCount;
        // A bill bidcount of 0 or less means no limit. For example, 3 allowed and 3 used leaves 0,
        // so verification fails.
        if (bidCount > 0 && restBidcount <= 0) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(ResManager.loadKDString("您的报价次数已经用完，无法再次报价了！", "TndQuoteVerifyBidCount_0", "scm-tnd-common", new Object[0]));
        }
    }
}
