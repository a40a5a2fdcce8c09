// Replacement of the shared library's IQueryList: an open-API list query's filter, select set and order.
package kd.scm.pds.common.extplugin.openapi;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public interface IQueryList {
    QFilter getFilter(QueryContext context);

    Set<String> getSelectSet(QueryContext context);

    String getOrderBys(QueryContext context);
}
