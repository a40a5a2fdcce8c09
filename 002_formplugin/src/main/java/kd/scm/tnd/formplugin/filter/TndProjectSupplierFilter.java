/*
 * Finds the projects the current supplier user was invited to in src_supplierinvite and applies
 * them to the signup or Q&A list. The invite query requires isinvite 1, a supplier among the
 * user's business-partner suppliers, and either no assigned supplier user or one of the current
 * user's supplier users. The context's paramMap then picks the target field: project for
 * tnd_question, id for any other number.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 招标-招投标-报名单据列表过滤
 */
public class TndProjectSupplierFilter implements IExtFilterPlugin<ExtFilterContext> {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		// 没有邀请的候选供应商不能进行答疑
        QFilter inviteFilter = new QFilter("isinvite", "=", "1");
        List <Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
        Object  suppliertype =  ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");           
        
        // The suppliertype parameter picks the path: when it is missing, empty or bd_supplier,
        // supplier.id is compared directly; any other value compares through supplier.supplier.id.
        if (suppliertype == null || "".equals(suppliertype) || "bd_supplier".equals(suppliertype.toString())) {
        	inviteFilter = inviteFilter.and("supplier.id", "in", supplierList);
        }else{
        	inviteFilter = inviteFilter.and("supplier.supplier.id", "in", supplierList);
        }      
        
        Set<Long> supplierUserIds= SupplierUtil.getSupplierUserIdsByCurrUserId();
        // An invite with no supplier user passes for every user; otherwise one of the current
        // user's supplier-user ids must be among its values.
        QFilter userFilter = new QFilter("supplieruser.fbasedataid","is null", 0L);
        userFilter.or("supplieruser.fbasedataid", "in", supplierUserIds);
        inviteFilter.and(userFilter);      
        DynamicObjectCollection projectObjs = QueryServiceHelper.query("src_supplierinvite", "billid", new QFilter[]{inviteFilter});
        
                
        List<Long> projectList=DynamicObjectUtil.col2ListId(projectObjs, "billid");
        Map<String, Object> paramMap= context.getParamMap();
        
        QFilter projectFilter= null;
        // With a null or empty paramMap, projectFilter stays null and the method returns an empty
        // map.
        if(!CollectionUtils.isEmpty(paramMap)) {
        	  Object number =paramMap.get("number");
              if(Objects.equals(number, "tnd_question")){
            	  projectFilter = new QFilter("project", "in", projectList);
              }else {
            	  projectFilter = new QFilter("id", "in", projectList);
              }
          
        }
        if(projectFilter == null) {
        	return Collections.EMPTY_MAP; 
        }
        
		// This filter passes a new StringBuilder to getQFilterMap where the other filters pass
		// null.
		return getQFilterMap(projectFilter, new StringBuilder());
	}
}
