/*
 * Fails verification unless the context's bid status equals BIDDING; on failure it also
 * re-initialises the view through TndVieFacade.initVieDynamic.
 */
package kd.scm.tnd.common.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * Description: 验证项目状态
 */
public class TndQuoteVerifyBidStatus implements ITndQuoteVerify{

    @Override
    public void verifyData(PdsVieContext context) {
        if (!context.getBidStatus().equals(SrcVieStatusEnums.BIDDING.getValue())) {
            context.setVerify(Boolean.FALSE);
            context.setMessage(ResManager.loadKDString("该项目已被采购方暂停/结束，不能再提交报价了！", "TndQuoteVerifyBidStatus_0", "scm-tnd-common", new Object[0]));
            // The reset runs only on the failure path, after the message is set.
            TndVieFacade.initVieDynamic(context);
        }
    }
}
