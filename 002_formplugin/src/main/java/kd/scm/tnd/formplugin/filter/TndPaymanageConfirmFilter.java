/*
 * Limits the guarantee-confirmation service list to bills whose project is among the ids returned
 * by TndListFilterUtil.getProjectByIsConfirm, and passes that single condition to getQFilterMap
 * with no extra text.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.tnd.common.util.TndListFilterUtil;

/**
 * 招标-保函确认页面 服务单据列表过滤
 */
public class TndPaymanageConfirmFilter implements IExtFilterPlugin<ExtFilterContext> {
    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        QFilter qfilter =new QFilter("project", "in",TndListFilterUtil.getProjectByIsConfirm());
        return getQFilterMap(qfilter, null);
    }

}
