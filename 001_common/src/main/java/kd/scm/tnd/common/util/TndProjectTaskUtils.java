/*
 * Parses to-do strings into name-to-number maps and opens the page behind a task. openProjectTask
 * checks in a fixed order: a missing id or entity name, then whether the record exists, then
 * organisation view permission. Each failed check stops the method, either silently or with a tip.
 * Only after all checks pass does it pick the page, calling isOpenVieHall first for quote bills
 * and getProjectQFilter for encrypted supplier details. Every page it opens is a new main tab with
 * a close callback tagged tnd_project_task. getProjetTaskOpSet stands apart and returns a fixed
 * list of eight entity names.
 */
package kd.scm.tnd.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.CheckPermission4OrgUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 招采协同中心待办任务工具类
 */
public class TndProjectTaskUtils {

	/**
	 * 待办任务转换
	 * 
	 * @param todoTaskStr
	 *            待办任务
	 * @return 待办任务
	 */
	public static Map<String, Long> getTodoTaskMap(String todoTaskStr) {
		Map<String, Long> todoTaskMap = new HashMap<>();
		// Input is comma-separated name|number pairs; for example "a|1,b|22" gives {a=1, b=22}. A
		// string of five characters or fewer gives an empty map. A repeated name keeps its last
		// number. A pair without a bar, or with a non-numeric number, throws. Null input throws at
		// the length call.
		if (todoTaskStr.length() > 5) {
			String[] todoTasks = todoTaskStr.split("\\,");
			for (String todoTask : todoTasks) {
				String[] myTasks = todoTask.split("\\|");
				todoTaskMap.put(myTasks[0], Long.valueOf(myTasks[1]));
			}
		}
		return todoTaskMap;
	}

	/**
	 * 标签页跳转
	 * 
	 * @param view
	 *            视图
	 * @param callbackClassName
	 *            回调类
	 * @param entityName
	 *            标识
	 * @param billId
	 *            单据id
	 */
	public static void openProjectTask(final IFormView view, String callbackClassName, final String entityName,
			final long billId, final String biztype) {

		// A zero id or a null name returns silently. The null check also keeps isOpenVieHall,
		// which calls equals on the name, from failing.
		if (billId == 0 || null == entityName) {
			return;
		}

		// Runs before the permission check, so a record that no longer exists gets this tip
		// instead of a permission one.
		if (!QueryServiceHelper.exists(entityName, billId)) {
			view.showTipNotification(ResManager.loadKDString("采购方已撤销此单据，请刷新后再试。", "TndProjectTaskUtils_1", "scm-tnd-common", new Object[0]));
			return;
		}
		
		boolean isPermission = CheckPermission4OrgUtils.checkPermission4Org(entityName,
				String.valueOf(billId), "47150e89000000ac", "0DUMFA=HL9S1");
		if (!isPermission) {
			
			// The entity's display name from metadata fills the %1$s slot of the localised tip.
			MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityName);
			view.showTipNotification(String.format(ResManager.loadKDString("无%1$s的查看权限，请联系管理员", "TndProjectTaskUtils_0", "scm-tnd-common", new Object[0]), mainEntityType.getDisplayName().getLocaleValue()));
			return ;
		}

		if (isOpenVieHall(entityName, billId)) {
			Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(billId);
			// A null parameter map opens nothing and shows no tip, and no other branch is tried.
			if (paraMap != null) {
				OpenFormUtils.openDynamicPage(view, "tnd_vie_online", ShowType.MainNewTabPage, paraMap,
						new CloseCallBack(callbackClassName, "tnd_project_task"));
			}
		}
		// 业务类型或供应商加密明细：打开列表页
		else if ("biztype".equals(biztype) || "tnd_supencryptdetail".equals(entityName)) {
			// For encrypted supplier details, billId is a detail record id, and the list is
			// narrowed to rows of that record's project. Other entities reaching this branch
			// through biztype open an unfiltered list.
			if ("tnd_supencryptdetail".equals(entityName)) {
				OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, null, getProjectQFilter(billId),
						new CloseCallBack(callbackClassName, "tnd_project_task"));
				return;
			}
			OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, null, null,
					new CloseCallBack(callbackClassName, "tnd_project_task"));
		}

		else {
			// Any other entity opens the single bill in edit status.
			OpenFormUtils.openBillPage(view, entityName, billId,
					BillOperationStatus.EDIT, ShowType.MainNewTabPage, null,
					new CloseCallBack(callbackClassName, "tnd_project_task"));
		}

	}

	/**
	 * 判断打开是单据界面还是竞价大厅
	 * 
	 * @param entityName 标识
	 * @param billId 单据id
	 * @return 判断结果
	 */
	public static boolean isOpenVieHall(String entityName, long billId) {

		// Only tnd_quotebill can open the hall; every other entity returns false without a query.
		if (!entityName.equals("tnd_quotebill")) {

			return false;
		}

		// 判断是否竞价或拍卖
		List<String> sourcetypeList = new ArrayList<>(2);
		sourcetypeList.add(SourceTypeEnums.VIE.getValue());
		sourcetypeList.add(SourceTypeEnums.ELECTRONIC_AUCTION.getValue());

		// All conditions must hold on the same record: the project's source type is one of the two
		// enum values, the bill is submitted, iscompete is "1" and isfinish is "0".
		QFilter qFilter = new QFilter("id", QCP.equals, billId)
				.and("project.sourcetype.number", QCP.in, sourcetypeList)
				.and("billstatus", QCP.equals, BillStatusEnum.SUBMIT.getVal()).and("iscompete", QCP.equals, "1")
				.and("isfinish", QCP.equals, "0");

		return QueryServiceHelper.exists(entityName, qFilter.toArray());
	}

	/**
	 * 有权限控制的待办任务集合
	 * 
	 * @return 待办任务集合
	 */
	public static Set<String> getProjetTaskOpSet() {

		// Builds a new set on each call, so callers can change it without affecting later calls.
		Set<String> taskOpSet = new HashSet<>(8);

		taskOpSet.add("tnd_apply");
		taskOpSet.add("tnd_inviteletter");
		taskOpSet.add("tnd_payment");
		taskOpSet.add("tnd_question");
		taskOpSet.add("tnd_tenderbill");
		taskOpSet.add("tnd_quotebill");
		taskOpSet.add("tnd_winnotice");
		taskOpSet.add("tnd_supencryptdetail");

		return taskOpSet;
	}

	/**
	 * Reads the project id of the given detail record and returns a filter on the project field.
	 * openProjectTask has already confirmed the record exists before calling this.
	 */
	private static QFilter getProjectQFilter(Object entryId) {
		QFilter qFilter = new QFilter("id", QCP.equals, PdsCommonUtils.object2Long(entryId));
		DynamicObject row = QueryServiceHelper.queryOne("tnd_supencryptdetail", "project.id", qFilter.toArray());
		long projectId = row.getLong("project.id");
		return new QFilter("project", QCP.equals, projectId);
	}
}
