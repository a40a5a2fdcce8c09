/*
 * Builds the PdsVieContext for one bidding screen. It reads project, bill and supplier ids from
 * the form's custom parameters. It then loads the bidding bill for bid name, organisation,
 * currency, reduction rules and pattern. Round and status come from the latest round record when
 * one exists. Tech scheme, refresh timers, autosave interval and submit type come from the form's
 * data entity. TndVieFactory.createVieContext calls this for every countdown or timeout refresh.
 */
package kd.scm.tnd.common.vie;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.BizLog;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 初始化上下文参数
 *
 */
public class TndVieInitContext implements ITndVieInitContext {

    private static final long serialVersionUID = 1L;

    @Override
    public PdsVieContext createVieContext(IFormView view) {
        // 配置初始竞技参数
        BizLog.log("### PdsVieContext createVieContext start");
        // The helper supplies the context instance; everything after this line only fills its
        // fields.
        PdsVieContext context = PdsVieHelper.getContextInstance();
        BizLog.log("### PdsVieContext PdsVieContext start:" + context);

        context.setView(view);
        Map<String, Object> paraMap = context.getView().getFormShowParameter().getCustomParams();
        context.setProjectId(PdsCommonUtils.object2Long(paraMap.get("projectid")));
        context.setBillId(PdsCommonUtils.object2Long(paraMap.get("billid")));
        context.setSupplierId(PdsCommonUtils.object2Long(paraMap.get("supplierid")));
        // String.valueOf turns a missing supplier name into the text "null" rather than a null
        // value.
        context.setSupplierName(String.valueOf(paraMap.get("suppliername")));

        // 获取竞技单信息
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
        context.setVieBillObj(vieBillObj);
        context.setReduceType(vieBillObj.getString("reducetype"));
        context.setReducePct(vieBillObj.getBigDecimal("reducepct"));
        String viePattern = vieBillObj.getString("viepattern");
        // A blank pattern falls back to "1", so later code always receives a non-blank pattern.
        context.setViePattern(StringUtils.isBlank(viePattern) ? "1" : viePattern);
        context.setBidName(context.getVieBillObj()
            .getString("bidname"));
        context.setOrgId(context.getVieBillObj()
            .getLong("org.id"));
        context.setLocCurrencyId(context.getVieBillObj()
            .getLong("currency.id"));

        // The same String.valueOf rule applies here: with no turns parameter, the context holds
        // the text "null".
        String turns = String.valueOf(paraMap.get("turns"));
        context.setTurns(turns);
        DynamicObject vieTurnsObj = PdsVieHelper.getLastVieTurnsObj(context.getVieBillObj(), turns);
        // With a round record, its round number and status win over the bill-level status.
        if (vieTurnsObj != null) {
            context.setVieturns(vieTurnsObj.getString("vieturns"));
            context.setBidStatus(vieTurnsObj.getString("turnsbidstatus"));
        } else {
            // 第一次竞技供应商进入不存在ViebillTurns数据
            context.setVieturns(VieTurnsEnums.VIE01.getValue());
            String bidStatus = context.getVieBillObj()
                .getString("bidstatus");
            if (StringUtils.isBlank(bidStatus)) {
                // A blank bill status with no round record becomes BEENEXAMINED.
                context.setBidStatus(SrcVieStatusEnums.BEENEXAMINED.getValue());
            } else {
                context.setBidStatus(bidStatus);
            }
        }


        // 实现方案：1-数据库，2-Redis缓存，3-队列缓存
        context.setVieTechScheme(context.getView().getModel().getDataEntity().getString("vietechscheme"));
        // 采购方超时
        context.setSrcRefreshTimes(context.getView().getModel().getDataEntity().getInt("srcrefreshtimes"));
        // The buyer-side and supplier-side refresh intervals are read as separate ints; a missing
        // value yields whatever getInt returns for it.
        context.setTndRefreshTimes(context.getView().getModel().getDataEntity().getInt("tndrefreshtimes"));

        // 自动提交
        context.setAutoSaveTimes(context.getView().getModel().getDataEntity().getInt("autosavetimes"));

        // Read last, so any handler run after context creation can rely on submit type, which
        // initSelectSrcentryIds branches on.
        context.setSubmitType(context.getView().getModel().getDataEntity().getString("submittype"));

        BizLog.log("### PdsVieContext createVieContext end:" + context.getTurns());

        return context;
    }

}
