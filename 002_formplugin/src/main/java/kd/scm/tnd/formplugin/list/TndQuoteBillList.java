/*
 * List plugin for quote bills. It hides the `tblviehall` control when opened under the "src" app
 * and otherwise limits the list to projects returned by `TndListFilterUtil.getProjectByIsConfirm`.
 * After a successful "viehall" operation, it opens the online bidding page for the single selected
 * bill.
 */
package kd.scm.tnd.formplugin.list;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.common.plugin.AbstractTndListPlugin;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.tnd.common.util.TndListFilterUtil;

public class TndQuoteBillList extends AbstractTndListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if ("src".equals(getView().getFormShowParameter().getAppId())) {
            getView().setVisible(Boolean.FALSE, "tblviehall");
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        if (!"src".equals(getView().getFormShowParameter().getAppId())) {
            // The project restriction applies only when the app is not "src", the same condition
            // under which the bidding hall control stays visible.
            List<Long> projectIds = TndListFilterUtil.getProjectByIsConfirm();
            QFilter projectFilter = new QFilter("project", "in", projectIds);
            e.getQFilters().add(projectFilter);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (Objects.equals(operateKey, "viehall")) {
            if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                return;
            }
            // Builds the page parameters from the one selected row. A null map leads to the tip
            // asking for a valid electronic bidding project, and no page opens.
            Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(ListSelectUtils.selectOne(this.getView()));
            if (paraMap != null) {
                OpenFormUtils.openDynamicPage(this.getView(), "tnd_vie_online", ShowType.MainNewTabPage, paraMap, null);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择有效的电子竞价项目。",
                        "TndQuoteBillList_1",
                        "scm-tnd-formplugin", new Object[0]));
            }
        }
    }
}
