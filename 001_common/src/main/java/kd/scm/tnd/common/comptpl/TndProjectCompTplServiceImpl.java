/*
 * Decides what the project's component template shows to a supplier-side user. getCompParams adds
 * the cached "data" value and the bill number to the parameters of the sourcing task component.
 * isShowComponent hides a component when isEmpty finds that it is a purchase-list component or the
 * bid document query and existsCompData finds no matching rows; all other components are left to
 * the parent. The purchase-list component keys are read once from the src_purlist template and
 * cached in purListCompList.
 */
package kd.scm.tnd.common.comptpl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;

import org.apache.commons.lang3.StringUtils;

public class TndProjectCompTplServiceImpl extends PdsCompTplServiceImpl {
    

    /**
     * 获取参数
     */
    @Override
    public Map<String, Object> getCompParams(String compKey) {
        if (StringUtils.equals("tnd_project_task", compKey)) { // 寻源任务组件
            Map<String, Object> dataMap = super.getCompParams(compKey);
            // The value comes from the page cache, so it is whatever an earlier step stored under
            // "data", or null if nothing did.
            dataMap.put("data", getPageCache().get("data"));
            dataMap.put("billno", getModel().getValue("billno"));
            return dataMap;
        } else {
            return super.getCompParams(compKey);
        }
    }

    /**
     * 处理组件显示与否
     */
    @Override
    public boolean isShowComponent(String compKey) {
        if (this.isEmpty(compKey)) {
            return false;
        }
        return super.isShowComponent(compKey);
    }
    
    /**
     * 处理组件显示与否
     */
    public boolean isEmpty(String compKey) {
        // Components outside the two checked groups always count as non-empty, so only the parent
        // decides whether they show.
        boolean isEmpty = false;
        if (this.isPurListComp(compKey) || "tnd_biddoc_query".equals(compKey)) { // 寻源项目的采购清单、招标文件详情查询组件
            // 判断组件是否存在数据
            if (this.existsCompData(compKey)) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    private boolean existsCompData(String compKey) {
        DynamicObject projectObj = this.getModel().getDataEntity();
        // The project's primary key is the filter value in every branch below.
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        QFilter qfilter = null;
        boolean exists = false;
        switch (compKey) {
            case "src_purlist_item": // 采购清单项列表（不走默认标识的过滤方式）
                // 当前项目且供应商为当前用户关联供应商的采购清单项
                qfilter = new QFilter("itementity.itemproject", "=", projectId);
                qfilter.and("itementity.itemsupplier", "in", SupplierUtil.getAllSupIdByBizPartnerAndSupType());
                // exists only tests whether a row matches; nothing is loaded.
                exists = QueryServiceHelper.exists(compKey, qfilter.toArray());
                break;
            case "tnd_biddoc_query": // 招标文件详情
                qfilter = new QFilter("project", "=", projectId);
                qfilter.and("packfiletype", "=", BidDocTypeEnums.SYN_DOC.getValue());
                exists = QueryServiceHelper.exists("src_biddoctplf7", qfilter.toArray());
                break;
            default:
                // 《寻源流程配置》采购清单报价时，是否显示采购清单配置
                long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctypeid"));
                boolean isShowPurlistBeforePublish =
                    ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                        sourceFlowId, "isShowPurlistBeforePublish", false));
                if (isShowPurlistBeforePublish) {
                    return true;
                }
                // 寻源项目视角下至少有一笔采购清单（供应商是当前登录用户关联的供应商）
                qfilter = new QFilter("project", "=", projectId);
                qfilter.and("supplier", "in", BizPartnerUtil.getSupplierByUserOfBizPartner());
                // With the flag off, the component shows only if at least one purchase list row
                // belongs to this project and to a supplier linked to the current user.
                exists = QueryServiceHelper.exists("src_purlistf7", qfilter.toArray());
        }
        return exists;
    }

    private List<String> purListCompList = null;

    /**
     * 是否是采购清单模板上的组件
     */
    private boolean isPurListComp(String compKey) {
        // Loaded lazily on the first call and reused for the life of this service instance. The
        // src_purlist record is loaded with the current entity's primary key.
        if (null == purListCompList) {
            DynamicObject obj = getModel().getDataEntity();
            DynamicObject purListObj =
                BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "src_purlist");
            purListCompList = TemplateUtil.getCompKeyListByTplEntry(purListObj);
        }
        if (purListCompList.contains(compKey)) {
            return true;
        }
        return false;
    }

}
