/*
 * On the tender document query form, fills the component entry from the src_biddoctplf7 template,
 * using only the selected project's synchronized tender documents.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * <pre>
 * 功能描述: 招标文件查询，加载项目的同步招标文件
 * </pre>
 */
public class TndBidDocDownloadEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String entityId = this.getView().getEntityId();
        if (entityId.equals("tnd_biddoc_query")) {
            // id and seq are excluded, so the copied rows do not keep the template rows' own key
            // and sequence.
            Set<String> excFields = new HashSet<>();
            excFields.add("id");
            excFields.add("seq");
            QFilter qfilter = new QFilter("project", "=", this.getModel().getDataEntity().getLong("projectf7.id"))
                    .and("packfiletype", "=", BidDocTypeEnums.SYN_DOC.getValue()); // 只加载同步招标文件
            TemplateUtil.loadCompEntryData(getView(), "src_biddoctplf7", qfilter, excFields, "");
        }
    }
}
