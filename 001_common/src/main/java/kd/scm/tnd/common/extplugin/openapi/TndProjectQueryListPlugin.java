/*
 * Builds the open-API list query for tender projects. getFilter ORs the tnd_project and tnd_apply
 * extension filters, so a record passing either one is listed. It then ANDs in conditions built
 * from request parameters: start_date and end_date bound billdate, search_text matches the bill
 * number or bid name, and billstatus filters openstatus. The select fields and the descending
 * billdate-then-createtime order are fixed.
 */
package kd.scm.tnd.common.extplugin.openapi;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.openapi.IQueryList;
import kd.scm.pds.common.extplugin.openapi.QueryContext;

/**
 * 招标项目查询过滤
 */
public class TndProjectQueryListPlugin implements IQueryList {

    @Override
    public QFilter getFilter(QueryContext context) {
        QFilter inviteFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_project", null, null);
        QFilter openFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_apply", null, null);
        // or is called on inviteFilter itself, so the combined filter is that same object, and the
        // tnd_project filter must be non-null at this point.
        QFilter qfilter = inviteFilter.or(openFilter);
        if(context.isFilterByParams()) {
            QFilter paramfilter = buildQfilterByParams(context.getParamMap());
            // When a parameter filter exists it is ANDed onto the combined filter, so it restricts
            // both OR branches together.
            if (Objects.nonNull(qfilter) && Objects.nonNull(paramfilter)) {
                qfilter.and(paramfilter);
            }
            BizLog.log("###TndProjectQueryListPlugin getFilter:" + paramfilter);
        }
        return qfilter;
    }

    private QFilter buildQfilterByParams(Map<String, Object> paramMap) {
        QFilter qfilter = null;
        for(Map.Entry<String, Object> param : paramMap.entrySet()) {
            Object paramVal = param.getValue();
            String paramValStr = String.valueOf(paramVal);
            // An asterisk value means no restriction for that key.
            if ("*".equals(paramValStr)) {
                continue;
            }
            QFilter paramFilter = null;
            if ("start_date".equals(param.getKey())) {
                // Dates must be in yyyy-MM-dd HH:mm:ss form; both bounds include the given
                // instant.
                paramFilter = new QFilter("billdate", ">=", DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("end_date".equals(param.getKey())) {
                paramFilter = new QFilter("billdate", "<=", DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            }  else if ("search_text".equals(param.getKey())) {
                paramFilter = new QFilter("billno", "match", paramValStr);
                paramFilter.or("bidname", "match", paramValStr);
            } else if ("billstatus".equals(param.getKey())) {
                // The billstatus key is checked against openstatus: a List value becomes an in
                // condition that matches any listed status, and any other value needs an exact
                // match.
                if (paramVal instanceof List) {
                    paramFilter = new QFilter("openstatus", "in", paramVal);
                } else {
                    paramFilter = new QFilter("openstatus", "=", paramVal);
                }
            }
            // Unrecognised keys add no condition.
            if(null == paramFilter) {
                continue;
            }
            // The first condition becomes the root and later ones are ANDed on, so null comes back
            // when no key applies.
            if(null == qfilter) {
                qfilter = paramFilter;
            } else {
                qfilter.and(paramFilter);
            }
        }
        return qfilter;
    }

    @Override
    public Set<String> getSelectSet(QueryContext context) {
        // Selects both the org and sourcetype references and their ids; the names are trimmed into
        // a set.
        String selectFields = "id,billno,openstatus,bidname,billdate,org,sourcetype,org.id,sourcetype.id";
        String[] selectArray = selectFields.split(",");
        Set<String> selectSet = new HashSet<>(selectArray.length);
        for (String field : selectArray) {
            selectSet.add(field.trim());
        }
        return selectSet;
    }

    @Override
    public String getOrderBys(QueryContext context) {
        // createtime is not in the select set but still serves as the tiebreaker after billdate.
        return "billdate desc, createtime desc";
    }
}
