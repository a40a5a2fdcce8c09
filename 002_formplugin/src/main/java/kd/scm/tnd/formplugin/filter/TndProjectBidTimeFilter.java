/*
 * Keeps only projects whose bid deadline stopbiddate has not yet passed or has not been set.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 招标-投标截止时间未到或未设置的项目过滤
 */
public class TndProjectBidTimeFilter implements IExtFilterPlugin<ExtFilterContext> {

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		// The comparison is against TimeServiceHelper.now(), so a deadline equal to now still
		// passes; the or branch keeps projects with no deadline.
		QFilter qfilter = new QFilter("stopbiddate", ">=", TimeServiceHelper.now()).or("stopbiddate", "is null", "");

		return getQFilterMap(qfilter, null);
	}
}
