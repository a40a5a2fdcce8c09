/*
 * Reacts to a field change on the quote view. A change to vieratio or viediffer recomputes prices
 * through TndVieFacade. Any other field moves the grid selection to the changed row and passes the
 * change to the supplied ICal.
 */
package kd.scm.tnd.common.vie;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * Description: 字段值发生改变（查看报价单界面）
 */
public class TndQuotePropertyChange implements IExtendPlugin {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(IFormView currView, PropertyChangedArgs args, ICal cal) {
        String fieldKey = args.getProperty().getName();
        ChangeData[] changes = args.getChangeSet();
        // A null first change means there is nothing to react to.
        if (changes[0] == null) {
            return;
        }
        if ("vieratio".equals(fieldKey) || "viediffer".equals(fieldKey)) {
            String vieType = currView.getModel().getDataEntity().getString("viebill.vietype");
            // The boolean passed to calculatePrice is TRUE only when the bill's vietype is "A";
            // the viepattern value is passed through unchanged.
            if (vieType.equals("A")) {
                TndVieFacade.calculatePrice(currView, currView.getModel().getDataEntity().getString("viepattern"), Boolean.TRUE);
            } else {
                TndVieFacade.calculatePrice(currView, currView.getModel().getDataEntity().getString("viepattern"), Boolean.FALSE);
            }
        } else {
            int rowIndex = args.getChangeSet()[0].getRowIndex();
            int currRowIndex = currView.getModel().getEntryCurrentRowIndex("entryentity");
            // 焦点跳转
            if (rowIndex >= 0 && currRowIndex != rowIndex) {
                EntryGrid grid = currView.getControl("entryentity");
                grid.selectRows(rowIndex, true);
            }
            cal.proChanged(currView.getModel(), "entryentity", fieldKey);
        }
    }
}
