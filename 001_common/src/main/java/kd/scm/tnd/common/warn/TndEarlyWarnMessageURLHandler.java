/*
 * Builds the link attached to an early warning message so that the web client and the mobile
 * client both open the warned record. The link is the domain context URL followed by the
 * accountId, formId and pkId query parameters; formId is the warning's data source entity. When
 * the context holds no record, no link is set.
 */
package kd.scm.tnd.common.warn;

import kd.bos.context.RequestContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.url.UrlService;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

/**
 * 
 * 寻源预警信息中点按钮，动态获取地址，规则是访问地址+"accountId"+"formId"+"pkId"
 *
 */
public class TndEarlyWarnMessageURLHandler implements IPdsEarlyWarnHandler{

	@Override
	public void process(PdsEarlyWarnContext context) {
		if(context.getDynamicObject() == null)
			return;
		
		EarlyWarnMessageInfo messageInfo = new EarlyWarnMessageInfo();

        String billType = context.getEarlyWarnContext().getEarlyWarn().getDataSourceId();
        long pkValue = SrmCommonUtil.getPkValue(context.getDynamicObject());
        
		String clientUrl = UrlService.getDomainContextUrl();
	    String accountId = RequestContext.get().getAccountId();
	    StringBuilder url = new StringBuilder();
	    url.append(clientUrl);
	    // For example, account 1, entity tnd_quotebill and id 42 give
	    // ?accountId=1&formId=tnd_quotebill&pkId=42 after the domain URL.
	    url.append("?accountId=").append(accountId);
	    url.append("&formId=").append(billType);
	    url.append("&pkId=").append(pkValue);
	    messageInfo.setContentUrl(url.toString());
	    messageInfo.setMobContentUrl(url.toString());
        
	    context.setMessageInfo(messageInfo);
	}
	
}
