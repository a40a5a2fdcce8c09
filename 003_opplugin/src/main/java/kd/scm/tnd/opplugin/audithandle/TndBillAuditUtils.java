/*
 * Shared helpers for the audit handlers, all reading and filling a TndBillAuditContext.
 * getQuoteBillInfo walks the bill's purchase-list components and stores entry, earlier-round
 * entry, material and package ids in the context. getNegId_QuoteMap and getNegEntryRows then load
 * purchase-list rows by those ids. writeBackNegotiateData copies the configured fields from a
 * quote row onto its earlier-round row, or clears them on unaudit. Write-back field lists are
 * cached per component key in the context; purchase-list component keys are cached in
 * PdsObjectPools per owning record.
 */
package kd.scm.tnd.opplugin.audithandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.pds.common.util.TemplateUtil;

public class TndBillAuditUtils {
	/**
	 * 计算参与或取消次数
	 *
	 * @param context
	 * @param billObj
	 * @return
	 */
	public static int calcBidCount(TndBillAuditContext context, DynamicObject billObj) {
		// Example: a bidcount of 3 becomes 4 on audit and 2 on unaudit. A bidcount of 0 on unaudit
		// drops to -1 and is clamped to 0 below.
		int bidCount = billObj.getInt("bidcount");
		if (context.isAudit()) {
			// 参与加1
			bidCount++;
		} else {
			// 放弃减1
			bidCount--;
		}
		// 次数不能小于0
		if (bidCount < 0) {
			bidCount = 0;
		}
		return bidCount;
	}

	/**
	 * 获取投标/报价单中的采购目录分录和包件分录id，供后续查询相关的投标/报价单使用
	 *
	 * @param context
	 */
	public static void getQuoteBillInfo(TndBillAuditContext context) {
		DynamicObject billObj = context.getBillObj();
		// 采购目录分录id
		Set<Long> entryIds = new HashSet<>(16);
		// 采购目录下级分录id,做了多次谈判的目录下，表示上一级的id
		Set<Long> srcEntryIds = new HashSet<>(16);
		// 物料id
		Set<Long> purlistIds = new HashSet<>(16);
		// 包id
		Set<Long> packageIds = new HashSet<>(8);

		// Without a template, the method returns before setting any id set, so the context keeps
		// whatever it held before.
		DynamicObject template = billObj.getDynamicObject("template");
		if (null == template) {
			return;
		}
		List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(billObj);
		// Only template components that are also purchase-list components of the owning record are
		// scanned; for tender, quote and negotiation bills, the owning record is the project.
		Set<String> purlistCompKeyList = getPurlistCompKeySet(billObj);
		DynamicObject compObj = null;
		for (String compKey : compKeyList) {
			if (!purlistCompKeyList.contains(compKey)) {
				continue;
			}
			QFilter filter = TemplateUtil.getComponentQfilter(String.valueOf(billObj.getPkValue()), context.getEntityName(), compKey);
			StringBuilder selectFields = new StringBuilder();
			selectFields.append("id");
			selectFields.append(',');
			selectFields.append("entryentity");
			selectFields.append('.');
			selectFields.append("purlist");
			selectFields.append(',');
			selectFields.append("entryentity");
			selectFields.append('.');
			selectFields.append("package");
			selectFields.append(',');
			selectFields.append("entryentity");
			selectFields.append('.');
			selectFields.append("srcentryid");
			// Only the id and the entry's purlist, package and srcentryid fields are loaded. A
			// component with no record for this bill is skipped.
			compObj = BusinessDataServiceHelper.loadSingle(compKey, selectFields.toString(), new QFilter[]{filter});
			if (null == compObj) {
				continue;
			}
			//记录下组件key与组件对应的关系
			context.getCompKey_compObjMap().put(compKey, compObj);

			DynamicObjectCollection rows = null;
			try {
				// A component without an entryentity collection throws here and is skipped instead
				// of failing the audit.
				rows = compObj.getDynamicObjectCollection("entryentity");
			} catch (Exception e) {
				// 组件上取不到采购目录分录时跳过该组件
				continue;
			}
			for (DynamicObject row : rows) {
				entryIds.add(row.getLong("id"));
				if (!StringUtils.isBlank(row.getString("srcentryid"))) {
					try {
						// srcentryid is read as text, and a value that does not parse is dropped:
						// "12a" is ignored, while "12" adds 12.
						long srcEntryId = Long.parseLong(row.getString("srcentryid"));
						srcEntryIds.add(srcEntryId);
					} catch (Exception e) {
					}
				}
				purlistIds.add(SrmCommonUtil.getPkValue(row.getDynamicObject("purlist")));
				packageIds.add(SrmCommonUtil.getPkValue(row.getDynamicObject("package")));
			}
		}

		// All four sets are replaced even when no component matched, so later queries run against
		// empty sets.
		context.setEntryIds(entryIds);
		context.setSrcEntryIds(srcEntryIds);
		context.setPurlistIds(purlistIds);
		context.setPackageIds(packageIds);

	}

	/**
	 * 查询报价单的采购目录分录，按上一轮分录id建立映射
	 *
	 * @param context
	 */
	public static void getNegId_QuoteMap(TndBillAuditContext context) {
		QFilter qfilter = new QFilter("id", "in", context.getEntryIds());
		qfilter.and("srcentryid", "is not null", "");
		String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", false);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", selectFields, qfilter.toArray());
		if (rows.length == 0) {
			return;
		}

		// Rows are grouped by the parsed srcentryid and the first row of each group is kept. So if
		// two quote rows both point to earlier row 5, only the first one loaded is mapped to 5.
		Map<Long, DynamicObject> negId_QuoteMap = Arrays.asList(rows).stream()
				.filter(e -> !StringUtils.isBlank(e.getString("srcentryid")))
				.collect(Collectors.groupingBy(e -> Long.parseLong(e.getString("srcentryid")), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		context.setNegId_QuoteMap(negId_QuoteMap);
	}

	/**
	 * 获取采购目录清单组件key
	 *
	 * @param billObj
	 * @return
	 */
	private static Set<String> getPurlistCompKeySet(DynamicObject billObj) {
		// 投标、报价、谈判单据取其所属项目
		if ("tnd_tenderbill".equals(billObj.getDataEntityType().getName())
				|| "tnd_quotebill".equals(billObj.getDataEntityType().getName())
				|| "src_negotiatebill".equals(billObj.getDataEntityType().getName())) {
			// From here on, the cache key and the lookup use the project, so all bills of one
			// project share one cached key set.
			billObj = billObj.getDynamicObject("project");
		}
		// The key is the entity name and the id joined by an underscore; an entity named X with id
		// 100 gives X_100.
		String key = billObj.getDataEntityType().getName() + '_' + billObj.getString("id");
		return getPurlistCompKeySet(billObj, key);
	}

	/**
	 * 获取采购目录清单组件key
	 *
	 * @param billObj
	 * @return
	 */
	private static Set<String> getPurlistCompKeySet(DynamicObject billObj, String key) {
		// 通过对象池查询是否已经缓存了采购目录组件Key，避免重复查询
		Object compKeyObj = PdsObjectPools.getInstance(key);
		// An empty cached set counts as a miss, so the keys are queried again.
		if (compKeyObj != null) {
			Set<String> purListCompKeySet = (Set<String>) compKeyObj;
			if (purListCompKeySet.size() > 0) {
				return purListCompKeySet;
			}
		}

		Set<String> purListCompKeySet = new HashSet<>(4);
		// 采购目录组件key
		DynamicObject srcType = billObj.getDynamicObject("srctype");
		// Without a sourcing type, an empty set is returned and nothing is cached.
		if (null == srcType) {
			return purListCompKeySet;
		}
		// 获取采购目录
		DynamicObject purlistObj = BusinessDataServiceHelper.loadSingle(billObj.getPkValue(), "src_purlist");

		List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(purlistObj);
		purListCompKeySet.addAll(compKeyList);
		PdsObjectPools.putInstance(key, purListCompKeySet);
		return purListCompKeySet;
	}

	/**
	 * 获取需要回写的字段
	 *
	 * @param context
	 * @param compKey
	 * @param compEntryKey
	 * @return
	 */
	public static List<String> getWriteBackFieldList(TndBillAuditContext context, String compKey, String compEntryKey) {
		// The component configuration is read once per component key for the lifetime of this
		// context.
		List<String> writebackFieldList = (List<String>) context.getCompKey_compConfigMap().get(compKey);
		if (null == writebackFieldList) {
			writebackFieldList = PdsCompConfigUtil.getPros(context.getBillObj(), compKey, "entryentity", "iswriteback", true);
			// A null configuration is cached as an empty list. The special fields are then not
			// added, and write-back does nothing for that component.
			if (null == writebackFieldList) {
				writebackFieldList = new ArrayList<>();
			} else {
				addSpecialWriteBackField(writebackFieldList);
			}
			context.getCompKey_compConfigMap().put(compKey, writebackFieldList);
		}
		return writebackFieldList;
	}

	/**
	 * 对于部分特殊的需要回写的字段额外添加
	 *
	 * @param writebackFieldList
	 */
	private static void addSpecialWriteBackField(List<String> writebackFieldList) {
		// quotedate is added when missing, and taxrate is added whenever taxitem is configured.
		if (!writebackFieldList.contains("quotedate")) {
			writebackFieldList.add("quotedate");
		}
		if (writebackFieldList.contains("taxitem")) {
			writebackFieldList.add("taxrate");
		}
	}

	/**
	 * 回写数据
	 *
	 * @param context
	 * @param row
	 * @param writebackFieldList
	 */
	public static void writeBackNegotiateData(TndBillAuditContext context, DynamicObject row, List<String> writebackFieldList) {
		long key = row.getLong("id");
		// The row's id is looked up in the map that keys quote rows by the earlier-round id they
		// point to. Rows with no linked quote row are left unchanged.
		DynamicObject quoteRow = (DynamicObject) context.getNegId_QuoteMap().get(key);
		if (quoteRow == null) {
			return;
		}
		for (int i = 0; i < writebackFieldList.size(); i++) {
			// 附件字段不回写
			if (!"purlistentry_supfj".equals(writebackFieldList.get(i))) {
				try {
					// Audit copies each field's value from the quote row. Unaudit sets each field
					// to null and does not restore any earlier value.
					if (context.isAudit()) {
						row.set(writebackFieldList.get(i), quoteRow.get(writebackFieldList.get(i)));
					} else {
						row.set(writebackFieldList.get(i), null);
					}
				} catch (Exception e) {
					// 若清单上没有这个字段，就直接做下一个字段的设值
				}
			}
		}
	}

	/**
	 * 获取那些目录分录数据
	 *
	 * @param context
	 * @param writebackFieldList
	 * @return
	 */
	public static DynamicObject[] getNegEntryRows(TndBillAuditContext context, List<String> writebackFieldList) {
		QFilter qfilter = new QFilter("id", "in", context.getSrcEntryIds());
		String selectFields = getSelectFields(writebackFieldList);
		return BusinessDataServiceHelper.load("src_purlistf7", selectFields, qfilter.toArray());
	}

	/**
	 * 获取分录查询字段
	 *
	 * @param writebackFieldList
	 * @return
	 */
	private static String getSelectFields(List<String> writebackFieldList) {
		// The set drops duplicates: a list of price and quotedate yields price, quotedate,
		// entrystatus and isdiscarded. The join order follows the hash set and is not fixed.
		Set<String> fieldsSet = new HashSet<>(writebackFieldList.size() + 4);
		fieldsSet.addAll(writebackFieldList);
		// 增加需要更新的字段
		fieldsSet.add("entrystatus");
		fieldsSet.add("isdiscarded");
		fieldsSet.add("quotedate");
		return String.join(",", fieldsSet);
	}

}
