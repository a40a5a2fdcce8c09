/*
 * Runs the pluggable audit and unaudit work for tender and quote bills. onPreparePropertys makes
 * sure the fields the handlers read are loaded. Inside the operation transaction, each bill gets
 * its own TndBillAuditContext holding the bill and the operation key, and every registered
 * ITndBillAuditHandler processes that context. After the transaction, each bill gets an
 * ExtPluginContext, which is passed to every registered ITndBillAfterAuditHandler.
 */
package kd.scm.tnd.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.tndaudit.ITndBillAfterAuditHandler;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;

/**
 * 招标投单据审核时的相关处理
 *
 */
public class TndTenderQuoteBillAuditOp extends AbstractOperationServicePlugIn {
	
	/**
	 * Fields not listed here may be absent from the loaded bills, so any field a handler reads
	 * must be added here. The tplentry sub-fields load the template entry rows.
	 */
	@Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fields = args.getFieldKeys();
        // 项目号
        fields.add("project");
        // 供应商类型
        fields.add("suppliertype");
        // 供应商id
        fields.add("supplier");
        // 开标方式
        fields.add("opentype");
        // 单据模板
        fields.add("template");
        // IP
        fields.add("supplierip");
        // 参与竞争性谈判
        fields.add("iscompete");
        // 是否完成
        fields.add("isfinish");
        // 第几轮
        fields.add("turns");
        // 业务状态
        fields.add("bizstatus");
        //单据日期
        fields.add("billdate");
        //投标截止日期
        fields.add("deadline");
        //已投标
        fields.add("istender");
        //已报价
        fields.add("isquote");
        
        //单据模板分录
        fields.add("tplentry");
        //单据编号
        fields.add("number");
        //组件key
        fields.add("tplentry.tmp_component");
        //单据标识
        fields.add("tplentry.tmp_bizobject");
        //组件id
        fields.add("tplentry.tmp_template");
        //原始单据模板id
        fields.add("tplentry.srctplid");
    }
    
	@Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		
		DynamicObject[] billObjs = args.getDataEntities();
        for (DynamicObject billObj : billObjs) {
        	// A fresh context per bill keeps handler results, such as collected ids and the
        	// per-component field cache, from leaking between bills.
        	TndBillAuditContext context = new TndBillAuditContext();
        	context.setBillObj(billObj);
        	context.setOperationKey(args.getOperationKey());
        	doAuditOperation(context);
        }
    }
	
	@Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] billObjs = args.getDataEntities();
        for (DynamicObject billObj : billObjs) {
        	ExtPluginContext context = new ExtPluginContext();
        	// The context is filled with src_compare and the project id only when the project's
        	// open type is "9". For any other open type, the after-audit handlers receive an empty
        	// context.
        	String openType = billObj.getString("project.opentype");
        	if ("9".equals(openType)) {
        		context.setEntityId("src_compare");
        		context.setProjectId(SrmCommonUtil.getPkValue(billObj.getDynamicObject("project")));
        	}
        	afterAuditHandle(context);
        }
    }
	
	/**
	 * 在审核后处理 
	 * @param context
	 */
	private void afterAuditHandle(ExtPluginContext context) {
		// Handlers are looked up by the interface's simple name, with a null second argument, each
		// time a bill is processed.
		List<IExtPluginHandler> extPluginInstances = ExtPluginFactory.getInstance()
				.getExtPluginInstancesSingle(ITndBillAfterAuditHandler.class.getSimpleName(), null);
        for (IExtPluginHandler extPluginHandler : extPluginInstances) {
        	extPluginHandler.process(context);
        }
	}
	
	/**
	 * 产生审核或反审核的操作
	 * @param context
	 */
	private void doAuditOperation(TndBillAuditContext context) {
		// All handlers receive the same context object, so values one handler stores there are
		// visible to the handlers that run after it.
		List<ITndBillAuditHandler> extPluginInstances = ExtPluginFactory.getInstance()
					.getExtPluginInstancesSingle(ITndBillAuditHandler.class.getSimpleName(), null);
            for (ITndBillAuditHandler extPluginHandler : extPluginInstances) {
            	extPluginHandler.process(context);
            }
	}

}
