/*
 * Builds the open-API list query for registrations. The query combines the configured tnd_apply
 * extension filter, optional conditions from request parameters, a fixed field set and a
 * date-descending order. buildQfilterByParams ANDs together conditions for the recognised keys
 * start_date, end_date and search_text, and getFilter attaches the result to the extension filter.
 */
package kd.scm.tnd.common.extplugin.openapi;

import java.util.HashSet;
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
 * @Description: 报名列表查询参数拼接
 */
public class TndApplyQueryListPlugin implements IQueryList {

    @Override
    public QFilter getFilter(QueryContext context) {
        QFilter qFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_apply", null, null);
        // Parameter conditions are attached only when an extension filter exists; if it is null,
        // the parameter filter is logged but not applied, and null is returned.
        if(context.isFilterByParams()) {
            QFilter paramfilter = buildQfilterByParams(context.getParamMap());
            if (Objects.nonNull(qFilter) && Objects.nonNull(paramfilter)) {
                qFilter.and(paramfilter);
            }
            BizLog.log("###TndApplyQueryListPlugin getFilter:" + paramfilter);
        }
        return qFilter;
    }

    private QFilter buildQfilterByParams(Map<String, Object> paramMap) {
        QFilter qfilter = null;
        for(Map.Entry<String, Object> param : paramMap.entrySet()) {
            Object paramVal = param.getValue();
            String paramValStr = String.valueOf(paramVal);
            // An asterisk value means no restriction for that key, so it adds nothing.
            if ("*".equals(paramValStr)) {
                continue;
            }
            QFilter paramFilter = null;
            if ("start_date".equals(param.getKey())) {
                // Dates must be in yyyy-MM-dd HH:mm:ss form; start_date and end_date bound
                // billdate inclusively.
                paramFilter = new QFilter("billdate", ">=", DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("end_date".equals(param.getKey())) {
                paramFilter = new QFilter("billdate", "<=", DateUtil.string2date(paramValStr, "yyyy-MM-dd HH:mm:ss"));
            } else if ("search_text".equals(param.getKey())) {
                // The search text matches either the bill number or the bid name.
                paramFilter = new QFilter("billno", "match", paramValStr);
                paramFilter.or("bidname", "match", paramValStr);
            }
            // Unrecognised keys produce no condition and are ignored.
            if(null == paramFilter) {
                continue;
            }
            // The first condition becomes the root and later ones are ANDed onto it, so a map with
            // only asterisks or unknown keys returns null.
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
        // Names are split on commas and trimmed, and the set collapses any repeat.
        String selectFields = "id,billno,billstatus,auditdate,modifytime,createtime,parentid,lastupdatetime,billdate,bizstatus," +
                "suppliertype,bidname,replydate,tendertype,purdecision,enrollstatus,stopbiddate,ismultipackage,tieredtype,applytime,org.name";
        String[] selectArray = selectFields.split(",");
        Set<String> selectSet = new HashSet<>(selectArray.length);
        for (String field : selectArray) {
            selectSet.add(field.trim());
        }
        return selectSet;
    }

    @Override
    public String getOrderBys(QueryContext context) {
        // Newest bill date first, with ties broken by newest creation time.
        return "billdate desc, createtime desc";
    }
}
