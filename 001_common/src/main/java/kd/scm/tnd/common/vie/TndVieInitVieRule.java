/*
 * Fills the read-only rule area of a bidding page from the bidding bill held in the context.
 * Labels get localized texts, some page model fields get flags, and the entry grid gets column
 * headers that depend on the bid pattern and the bid direction. process runs the setters in a
 * fixed order. setBidtime also stores the duration on the context, and the remaining bid count is
 * refreshed through PdsVieHelper before the submit-type label is set. Each step is protected, so a
 * subclass can replace one step and keep the rest.
 */
package kd.scm.tnd.common.vie;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.logging.BizLog;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class TndVieInitVieRule implements ITndVieInitStatic {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        BizLog.log("###Statrt TndVieInitVieRule process");

        // Every step looks up its controls by key on the view, so the page is expected to contain
        // the labels and the entryentity grid used below.
        setOpendate(context);
        setBidtime(context);
        setDelaytime(context);
        setOpenRank(context);
        setTendency(context);
        setViePattern(context);
        setVieType(context);
        setVieTurns(context);

        setVieTaxType(context);
        PdsVieHelper.setRestofBidCount(context);
        setOtherRule(context);
    }

    //公开时间
    protected void setOpendate(PdsVieContext context) {
        Date openDate = context.getVieBillObj().getDate("opendate");
        String openDateStr = DateUtil.date2str(openDate, null);
        Label opendateLable = (Label) context.getView().getControl("opendate");
        opendateLable.setText(openDateStr);
    }

    //竞单时长
    protected void setBidtime(PdsVieContext context) {
        int bidTime = context.getVieBillObj().getInt("bidtime");
        // The bill stores minutes, but the context keeps seconds, so a bid time of 30 becomes
        // 1800.
        context.setBidtimes(bidTime * 60);
        Label bidtimeLable = (Label) context.getView().getControl("bidtime");
        // The label still shows the value in minutes, as it was read from the bill.
        bidtimeLable.setText(MessageFormat.format(ResManager.loadKDString("{0}分钟", "TndVieInitVieRule_0", "scm-tnd-common"), bidTime));
    }

    //拍卖时长延时
    protected void setDelaytime(PdsVieContext context) {
        int delaytime = context.getVieBillObj().getInt("delaytime");
        Label delaytimeLable = (Label) context.getView().getControl("delaytime");
        // The delay is shown in seconds as stored, without any conversion.
        delaytimeLable.setText(MessageFormat.format(ResManager.loadKDString("{0}秒", "TndVieInitVieRule_1", "scm-tnd-common"), delaytime));
    }

    //是否公开排名
    protected void setOpenRank(PdsVieContext context) {
        Label open2Lable = (Label) context.getView().getControl("open2");
        boolean isOpenRank = context.getVieBillObj().getBoolean("open2");
        if (isOpenRank) {
            open2Lable.setText(ResManager.loadKDString("公开排名", "TndVieInitVieRule_2", "scm-tnd-common"));
        } else {
            open2Lable.setText(ResManager.loadKDString("不公开排名", "TndVieInitVieRule_3", "scm-tnd-common"));
        }
        // The label text and the isopenrank model field both follow the same bill flag.
        context.getView().getModel().setValue("isopenrank", isOpenRank);
    }

    // 竞价趋势
    protected void setTendency(PdsVieContext context) {
        Label tendencyLable = (Label) context.getView().getControl("tendency");
        String tendency = context.getVieBillObj().getString("tendency");
        // Codes 1, 2 and 3 mean price down only, price up only, and either way. Any other value
        // leaves the label text unchanged.
        if (tendency.equals("1")) {
            tendencyLable.setText(ResManager.loadKDString("只允许降价", "TndVieInitVieRule_4", "scm-tnd-common"));
        } else if (tendency.equals("2")) {
            tendencyLable.setText(ResManager.loadKDString("只允许加价", "TndVieInitVieRule_5", "scm-tnd-common"));
        } else if (tendency.equals("3")) {
            tendencyLable.setText(ResManager.loadKDString("允许加价或降价", "TndVieInitVieRule_6", "scm-tnd-common"));
        }
    }

    // 竞价方式
    protected void setViePattern(PdsVieContext context) {
        String viePattern = context.getViePattern();
        // The helper picks the titles from the pattern and the bill's tax type. The viepattern,
        // viefrom and vieto keys of the returned map are read below.
        Map<String, String> viePatternTitleMap = PdsVieHelper.getViePatternTitle(viePattern, context.getVieBillObj().getString("taxtype"));
        Label viePatternLable = (Label) context.getView().getControl("labviepattern");
        viePatternLable.setText(viePatternTitleMap.get("viepattern"));
        context.getView().getModel().setValue("viepattern", viePattern);
        EntryGrid entryGrid = (EntryGrid) context.getView().getControl("entryentity");
        Map<String, Object> map = new HashMap<>();
        // Column headers are set as a map from locale to text, and only the zh_CN entry is filled.
        map.put("zh_CN", viePatternTitleMap.get("viefrom"));
        entryGrid.setColumnProperty("viefrom", "header", map);
        // A new map is built for the second column, so the two headers do not share one instance.
        map = new HashMap<>();
        map.put("zh_CN", viePatternTitleMap.get("vieto"));
        entryGrid.setColumnProperty("vieto", "header", map);
        String isRegionControl = context.getVieBillObj().getString("isregioncontrol");
        // Only the code 1 turns range control on. Any other value, null included, writes false.
        if ("1".equals(isRegionControl)){ //区间管控
            context.getView().getModel().setValue("isregioncontrol", true);
        }else{
            context.getView().getModel().setValue("isregioncontrol", false);
        }
    }

    //拍卖类型
    protected void setVieType(PdsVieContext context) {
        Label vieTypeLable = (Label) context.getView().getControl("vietype");
        String vieType = context.getVieBillObj().getString("vietype");
        String vieratio = "";
        String viediffer = "";
        // Type A is a reverse auction with downward ratio and difference headers, and type B is a
        // forward auction with upward ones. For any other type the label is left unchanged and
        // both headers are set to empty strings.
        if (vieType.equals("A")) {
            vieTypeLable.setText(ResManager.loadKDString("降价(反向拍卖)", "TndVieInitVieRule_7", "scm-tnd-common"));
            vieratio = ResManager.loadKDString("↓ 下调比率(%)", "TndVieInitVieRule_17", "scm-tnd-common");
            viediffer = ResManager.loadKDString("↓ 下调价差", "TndVieInitVieRule_18", "scm-tnd-common");
        } else if (vieType.equals("B")) {
            vieTypeLable.setText(ResManager.loadKDString("加价(正向拍卖)", "TndVieInitVieRule_8", "scm-tnd-common"));
            vieratio = ResManager.loadKDString("↑ 上浮比率(%)", "TndVieInitVieRule_19", "scm-tnd-common");
            viediffer = ResManager.loadKDString("↑ 上浮价差", "TndVieInitVieRule_20", "scm-tnd-common");
        }
        EntryGrid entryGrid = (EntryGrid) context.getView().getControl("entryentity");
        Map<String, Object> map = new HashMap<>();
        map.put("zh_CN", vieratio);
        entryGrid.setColumnProperty("vieratio", "header", map);
        map = new HashMap<>();
        map.put("zh_CN", viediffer);
        entryGrid.setColumnProperty("viediffer", "header", map);
    }

    //报价轮次
    protected void setVieTurns(PdsVieContext context) {
        // Two different round values are shown: the quote rounds from getTurns and the bidding
        // rounds from getVieturns, each named by its own enum.
        String turns = context.getTurns();
        String turnsName = QuoteTurnsEnums.getTurnsName(turns);
        Label turnsLable = (Label) context.getView().getControl("labturns");
        turnsLable.setText(turnsName);
        String vieturns = context.getVieturns();
        String vieTurnsName = VieTurnsEnums.getTurnsName(vieturns);
        Label vieTurnsLable = (Label) context.getView().getControl("labvieturns");
        vieTurnsLable.setText(vieTurnsName);
        BizLog.log("###Statrt TndVieInitVieRule setVieTurns:" + turns);
    }

    //要价设置
    protected void setVieTaxType(PdsVieContext context) {
        // The tax type comes from the helper instead of a direct field read, and it is written to
        // the model before the price properties below are set from it.
        String taxType = PdsVieHelper.getTaxType(context.getVieBillObj());
        String decisionType = context.getVieBillObj().getString("decisiontype"); // 定标规则
        context.getView().getModel().setValue("taxtype", taxType);
        Label taxTypeLable = (Label) context.getView().getControl("labtaxtype");
        // Code 1 means entering tax-inclusive prices and code 2 tax-exclusive prices. Any other
        // value falls through to the tax-included-in-price text.
        if ("1".equals(taxType)) {
            taxTypeLable.setText(ResManager.loadKDString("录入含税价", "TndVieInitVieRule_9", "scm-tnd-common"));
        } else if ("2".equals(taxType)) {
            taxTypeLable.setText(ResManager.loadKDString("录入未税价", "TndVieInitVieRule_10", "scm-tnd-common"));
        } else {
            taxTypeLable.setText(ResManager.loadKDString("价内税(含税)", "TndVieInitVieRule_11", "scm-tnd-common"));
        }

        // 设置录入要价及定标价的价格属性，含税价格、未税价格等
        PdsCommonUtils.setPriceProByTaxType(taxType, decisionType, context.getView(), true);

        // Currency and tax item are made mandatory in the entry grid whatever tax type was chosen.
        EntryGrid entry = (EntryGrid) context.getView().getControl("entryentity");
        entry.setMustInput("currency", Boolean.TRUE);
        entry.setMustInput("taxitem", Boolean.TRUE);
    }


    // 其他规则
    protected void setOtherRule(PdsVieContext context) {

        // Unlike the other steps, the submit type is read from the page model's data entity, not
        // from the bidding bill.
        String submitType = context.getView().getModel().getDataEntity().getString("submittype");
        Label labSubminType = (Label) context.getView().getControl("labsubmintype");
        // Code 1 submits all entries together and code 2 submits the selected entries with
        // multi-select. Any other value, null included, shows single-select submission.
        if("1".equals(submitType)){
            labSubminType.setText(ResManager.loadKDString("所有分录一起提交", "TndVieInitVieRule_21", "scm-tnd-common"));
        }else if("2".equals(submitType)){
            labSubminType.setText(ResManager.loadKDString("提交选中分录(多选)", "TndVieInitVieRule_22", "scm-tnd-common"));
        }else{
            labSubminType.setText(ResManager.loadKDString("提交选中分录(单选)", "TndVieInitVieRule_23", "scm-tnd-common"));
        }
    }

}
