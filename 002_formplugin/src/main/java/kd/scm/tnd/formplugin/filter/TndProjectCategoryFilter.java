/*
 * Builds the signup list filter from two lookups: the categories of the current user's suppliers
 * whose auditstatus is 1, then the projects with src_purlistf7 entries in those categories at the
 * to-quote status. getQFilter feeds getCategorySet into getProjectSet and restricts id to the
 * resulting project set. Both helpers are protected, so a subclass can replace either step.
 */
package kd.scm.tnd.formplugin.filter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 招标-招投标-报名单据列表过滤
 */
public class TndProjectCategoryFilter implements IExtFilterPlugin<ExtFilterContext> {

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		Set<Long> categorySet = getCategorySet();
		Set<Long> projectSet = getProjectSet(categorySet);
		 
        QFilter qfilter = new QFilter("id", "in", projectSet);
        
        return getQFilterMap(qfilter, null);
	}
	
	/**
	 * Reads category.id from srm_supcategory rows whose supplier.supplier.id is one of the user's
	 * business-partner suppliers, and returns null rather than an empty set when nothing matches.
	 */
	protected Set<Long> getCategorySet() {
        // 品类
        List <Long> supplierList = BizPartnerUtil.getSupplierByUserOfBizPartner();
        QFilter categoryFilter = new QFilter("supplier.supplier.id", "in", supplierList);
        categoryFilter.and("auditstatus", "=", "1");
        String selectFields = "category.id";
        DynamicObjectCollection categorys = QueryServiceHelper.query("srm_supcategory", selectFields, categoryFilter.toArray());
        if (categorys == null || categorys.size() == 0) {
            return null;
        }
        return categorys.stream().map(e -> e.getLong("category.id")).collect(Collectors.toSet());
    }

    protected Set<Long> getProjectSet(Set<Long> categorySet) {
        // A null or empty category set skips the query and returns null, so getQFilter then builds
        // its id-in condition with null.
        if (categorySet != null && categorySet.size() != 0) {
            QFilter projectFilter = new QFilter("category.id", "in", categorySet);
            // Only entries whose entrystatus equals the to-quote value count, so a category match
            // at any other status adds no project.
            projectFilter.and("entrystatus", "=", ProjectStatusEnums.TOQUOTE.getValue());
            String selectFields = "project.id";
            DynamicObjectCollection projectCollections = QueryServiceHelper.query("src_purlistf7", selectFields, projectFilter.toArray());
            if (projectCollections == null || projectCollections.size() == 0) {
                return null;
            }
            // Several matching entries of one project collapse into one id in the set.
            return projectCollections.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        } else {
            return null;
        }
    }

}
