// Replacement of the shared library's PdsQuestionFacade: checks that the selected questions can be replied to.
package kd.scm.pds.common.question;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsQuestionFacade {

    /**
     * params "billid" holds the selected question ids: at least one, each stored in the entity and not yet
     * replied to (empty "replycontent").
     */
    public static PdsQuestionContext replySelectVerify(String entity, Map<String, Object> params) {
        PdsQuestionContext context = new PdsQuestionContext();
        Object ids = params == null ? null : params.get("billid");
        if (!(ids instanceof List) || ((List<?>) ids).isEmpty()) {
            return fail(context, ResManager.loadKDString("请选择要回复的数据。", "PdsQuestionFacade_0", "scm-pds-common"));
        }
        List<?> billIds = (List<?>) ids;
        for (Object id : billIds) {
            DynamicObject row = QueryServiceHelper.queryOne(entity, "id,billno,replycontent",
                    new QFilter("id", "=", id).toArray());
            if (row == null) {
                return fail(context, ResManager.loadKDString("所选数据已不存在，请刷新后再试。", "PdsQuestionFacade_1", "scm-pds-common"));
            }
            String reply = row.getString("replycontent");
            if (reply != null && !reply.trim().isEmpty()) {
                return fail(context, String.format(ResManager.loadKDString("%1$s已回复，不能再次回复。", "PdsQuestionFacade_2", "scm-pds-common"),
                        row.getString("billno")));
            }
        }
        return context;
    }

    private static PdsQuestionContext fail(PdsQuestionContext context, String message) {
        context.setSucced(false);
        context.getMessage().append(message);
        return context;
    }
}
