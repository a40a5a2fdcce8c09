/*
 * Fills a new tender-document upload form with rows copied from the attachment record of the
 * parent tender bill, tagged with that bill's project and supplier. afterCreateNewData reads the
 * parent bill and calls copyDataFromBidDoc. For merged projects, copyDataFromBidDoc keeps only
 * rows whose package the supplier was invited to, using getSupplierPackageIdSet.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * <pre>
 * 功能描述: 上传投标文件
 * </pre>
 */
public class TndBidDocUploadEdit extends AbstractBillPlugIn {

    /**
     * This field name links an attachment record to its parent bill or project. Its value is
     * matched as a string.
     */
    public static final String PARENTID = "parentid";

    /**
     * Rows are copied only when the parent view is a tnd_tenderbill whose supplier id is positive.
     * Any other parent, or no parent at all, leaves the new form empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView parentView = getView().getParentView(); //投标单

        if (Objects.isNull(parentView)) {
            return;
        }

        String entityId = parentView.getEntityId();
        if (entityId.equals("tnd_tenderbill")) {
            DynamicObject obj = parentView.getModel().getDataEntity();
            long billId = PdsCommonUtils.object2Long(obj.getPkValue());
            long projectId = obj.getLong("project.id");
            boolean isSplitBidDoc = obj.getBoolean("issplitdoc");
            long supplierId = obj.getLong("supplier.id");

            //初始化招标附件
            if (supplierId > 0L) {
                copyDataFromBidDoc(billId, projectId, supplierId, isSplitBidDoc);
            }
        }
    }

    /**
     * 从招标附件表复制数据
     *
     * @param billId 父单据主键
     */
    private void copyDataFromBidDoc(long billId, long projectId, long supplierId, boolean isSplitBidDoc) {
        // When split documents are off, rows are always read from the shared src_biddoc_src entity
        // instead of this form's own entity.
        String compKey = this.getView().getEntityId();
        // 若为启用分标, 则表示有分标附件
        if (!isSplitBidDoc) { // 若未启用分标, 则附件直接操作统一附件实体
            if (!compKey.equals("src_biddoc_src")) {
                compKey = "src_biddoc_src";
            }
        }

        // This matches a record whose parent id is the bill id, or whose own id is the bill id.
        QFilter qFilter = new QFilter(PARENTID, "=", String.valueOf(billId)).or("id", "=", billId);
        String entityId = this.getView().getEntityId();
        // The package set is looked up only when this form's entity is src_biddoc_tnd. Otherwise
        // it stays null, which switches off package filtering below.
        HashSet<Long> packageIdSet = null;
        if (StringUtils.equals("src_biddoc_tnd", entityId)) {
            packageIdSet = getSupplierPackageIdSet(projectId, supplierId);
        }

        // The first load fetches only the id of the matching record. The second load reads the
        // full record, including its entry rows.
        DynamicObject tempObj = BusinessDataServiceHelper.loadSingle(compKey, "id", new QFilter[]{qFilter});

        if (tempObj == null) {
            return;
        }

        DynamicObject compObj = BusinessDataServiceHelper.loadSingle(tempObj.getPkValue(), compKey);

        if (compObj == null) {
            return;
        }

        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");

        if (rows == null || rows.size() == 0) {
            return;
        }
        final IFormView view = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        // Existing entry rows are removed first, so the batch create below replaces the entry
        // contents instead of appending to them.
        model.deleteEntryData("entryentity");
        EntryGrid entryGrid = view.getControl("entryentity");
        List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
        TableValueSetter ts = new TableValueSetter();

        DynamicObject projectInfo = BusinessDataServiceHelper.loadSingle("src_project", "id,managetype", new QFilter[]{new QFilter("id", "=", projectId)});
        // If the project record is not found, the code falls back to "1". That value never equals
        // "2", so every row is copied without package filtering.
        String managetype = "1"; //单项目
        if (projectInfo != null) {
            managetype = projectInfo.getString("managetype");
        }
        String supType = SupplierUtil.getSupType(null);
        // i counts only the rows actually copied, so the target rows stay numbered 0, 1, 2 and so
        // on with no gaps when rows are skipped.
        int i = 0;
        for (DynamicObject row : rows) {
            if (StringUtils.equals("2", managetype)) {
                //合并项目下，才需要根据分包过滤上传附件
                long packageId = SrmCommonUtil.getPkValue(row.getDynamicObject("package"));
                //招标附件行须有分包，且当前供应商有该分包范围（无分包范围数据时不过滤）
                if (packageId != 0 && (packageIdSet == null || packageIdSet.size() <= 0 || packageIdSet.contains(packageId))) {
                    for (String pro : properties) {
                        if (pro.equals("package") || pro.equals("packfiletype") || pro.equals("isneedbiddoc") || pro.equals("entrystatus")) {
                            if (row.get(pro) instanceof DynamicObject) {
                                ts.set(pro, row.getDynamicObject(pro).getPkValue(), i);
                            } else {
                                ts.set(pro, row.get(pro), i);
                            }
                        }
                        // Project, supplier type, supplier and bill type "2" are set on every
                        // copied row. Of the source row's values, only package, packfiletype,
                        // isneedbiddoc and entrystatus are copied, and only when the grid contains
                        // them. Reference values are stored by their primary key.
                        ts.set("project", projectId, i);
                        ts.set("suppliertype", supType, i);
                        ts.set("supplier", supplierId, i);
                        ts.set("billtype", "2", i);
                    }

                    i++;
                }
            } else {
                for (String pro : properties) {
                    if (pro.equals("package") || pro.equals("packfiletype") || pro.equals("isneedbiddoc") || pro.equals("entrystatus")) {
                        if (row.get(pro) instanceof DynamicObject) {
                            ts.set(pro, row.getDynamicObject(pro).getPkValue(), i);
                        } else {
                            ts.set(pro, row.get(pro), i);
                        }
                    }
                    ts.set("project", projectId, i);
                    ts.set("suppliertype", supType, i);
                    ts.set("supplier", supplierId, i);
                    ts.set("billtype", "2", i);
                }

                i++;
            }
        }
        model.batchCreateNewEntryRow("entryentity", ts);


    }

    /**
     * 获取供应商对应的包范围
     *
     * @param projectId  项目id
     * @param supplierId 供应商id
     * @return 分包id集合
     */
    private HashSet<Long> getSupplierPackageIdSet(long projectId, long supplierId) {
        // The invitation record is found by parent id or own id equal to the project, as in
        // copyDataFromBidDoc. The method returns null when there is no record or no supplier rows.
        // It returns an empty set when nothing matches, and the caller treats both cases as no
        // filter.
        QFilter qFilter = new QFilter(PARENTID, "=", String.valueOf(projectId)).or("id", "=", projectId);
        DynamicObject tempObj = BusinessDataServiceHelper.loadSingle("src_supplier_invite", "entrysupplier,entrysupplier.package,entrysupplier.suppliertype,entrysupplier.supplier,entrysupplier.isinvite", new QFilter[]{qFilter});
        if (tempObj == null) {
            return null;
        }
        DynamicObjectCollection biddocSrcRows = tempObj.getDynamicObjectCollection("entrysupplier");
        if (biddocSrcRows == null || biddocSrcRows.size() == 0) {
            return null;
        }
        HashSet<Long> packageIdSet = new HashSet<>();
        for (DynamicObject biddocSrcRow : biddocSrcRows) {
            String supType = biddocSrcRow.getString("suppliertype");
            DynamicObject bdSup = SupplierUtil.getBdSupplier(biddocSrcRow.getDynamicObject("supplier"), supType);
            long biddocSupplier = SrmCommonUtil.getPkValue(bdSup);
            // Each row's supplier is first resolved through its supplier type to a base supplier,
            // and then compared with the tender bill's supplier id. Only rows marked as invited
            // that have a package add that package.
            if (supplierId == biddocSupplier && biddocSrcRow.getBoolean("isinvite")) {
                DynamicObject packageInfo = biddocSrcRow.getDynamicObject("package");
                if (packageInfo != null) {
                    packageIdSet.add(SrmCommonUtil.getPkValue(biddocSrcRow.getDynamicObject("package")));
                }
            }
        }

        return packageIdSet;
    }
}
