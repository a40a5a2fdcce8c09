/*
 * Checks every invitation letter in the operation in turn, adding errors per entity instead of
 * stopping at the first. Each letter's saved cfmstatus must be "A". After that, for any operation
 * except refuse, a project stopbiddate earlier than the server's current time adds a deadline
 * error. Letters whose project has no stopbiddate pass once the status check succeeds.
 */
package kd.scm.tnd.opplugin.validator;

import java.text.SimpleDateFormat;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * @description
 * 邀请函接受时校验：投标(报名)截止时间是否已过
 */
public class TndInviteletterConfirmValidator extends AbstractValidator {

	/**
	 * Formats the deadline shown in the error text.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();

			// （1） 查询当前邀请函确认状态
			QFilter[] qFilters = new QFilter[] {
					new QFilter("id", "=", Long.parseLong(dataEntity.getPkValue().toString())) };
			// cfmstatus is read from the database by the letter's id, not from the in-memory
			// entity.
			DynamicObject billObj = QueryServiceHelper.queryOne("tnd_inviteletter", "cfmstatus", qFilters);
			// （2） 如果不是待确认的单据，则提示不能接受
			if (!Objects.equals("A", billObj.getString("cfmstatus"))) {
				addErrorMessage(extendedDataEntity,
						ResManager.loadKDString("只有待确认的单据才能接受/拒绝邀请", "TndInviteletterConfirmValidator_0",
								"scm-tnd-opplugin", new Object[0]));
				// A letter that fails the status check gets only this error; the date check is
				// skipped.
				continue;
			}
			// （3）如果是待确认的单据，则继续校验：如果投标截止时间已过，则提示不能接受
			DynamicObject project = dataEntity.getDynamicObject("project");
			if(project.getDate("stopbiddate") == null) {
				continue;
			}
			// 选择操作是拒绝不做该校验
			if (getOperateKey().equals("refuse")) {
				continue;
			}
			if (project.getDate("stopbiddate").before(TimeServiceHelper.now())) {
				addErrorMessage(extendedDataEntity,
						String.format(
								ResManager.loadKDString("投标截止时间(%1$s)已过，不允许操作!", "TndInviteletterConfirmValidator_1",
										"scm-tnd-opplugin", new Object[0]),
								sdf.format(project.getDate("stopbiddate"))));

			}

		}

	}

}
