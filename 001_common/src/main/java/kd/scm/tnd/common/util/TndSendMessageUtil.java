/*
 * Notifies a project's creator that a supplier accepted or declined an invitation letter. It loads
 * the letter and picks the confirm or decline wording. It then formats the content from the
 * project's bid name and number and the supplier's name. Finally it sends a portal message by user
 * id and a template-based message by user number.
 */
package kd.scm.tnd.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.util.MessageUtil;

public class TndSendMessageUtil {

    /**
     * 应标后发送消息给项目负责人
     * @param inviteLetterid 应标单id
     * @param type 标记类型 confirm应标，其他为拒标
     */
    public static void sendApplyMessage(Object inviteLetterid, String type) {
        // The id goes through toString and Long.parseLong, so a non-numeric value throws. An id
        // with no record returns without sending anything.
        DynamicObject inviteLetter = BusinessDataServiceHelper.loadSingle(Long.parseLong(inviteLetterid.toString()), "tnd_inviteletter");
        if(inviteLetter == null){
            return;
        }
        String contenttype = "";
        String title = "";
        // Any type other than "confirm", including null, gets the decline wording.
        if ("confirm".equals(type)) {
            contenttype = ResManager.loadKDString("应标", "TndSendMessageUtil_0", "scm-tnd-common", new Object[0]);
            title = ResManager.loadKDString("供应商应标反馈", "TndSendMessageUtil_1","scm-tnd-common", new Object[0]);
        } else {
            contenttype = ResManager.loadKDString("拒标", "TndSendMessageUtil_2", "scm-tnd-common", new Object[0]);
            title = ResManager.loadKDString("供应商拒标反馈", "TndSendMessageUtil_3", "scm-tnd-common", new Object[0]);
        }

        DynamicObject prObject = inviteLetter.getDynamicObject("project");
        DynamicObject supplier = inviteLetter.getDynamicObject("supplier");

        List<Long> userIdList = new ArrayList<>();
        // Only the project creator is notified; the id list and the number list each hold that one
        // user, one list per channel.
        userIdList.add(prObject.getLong("creator.id"));

        List<String> userNumList = new ArrayList<>();
        userNumList.add(prObject.getString("creator.number")); // 用户列表

        String proName = prObject.getString("bidname");
        String billno = prObject.getString("billno");
        String supname = supplier.getString("name");
        StringBuilder content = new StringBuilder();
        content.append(String.format(ResManager.loadKDString("招标项目名称:%1$s(招标项目编号：%2$s)，供应商（ %3$s）%4$s,请知悉", "TndSendMessageUtil_4", "scm-tnd-common", new Object[0]), proName, billno, supname, contenttype));
        //发送门户消息
        MessageUtil.sendPortalMsg(title, content.toString(), userIdList);
        //发送协同消息
        String templatecode = (String) ParamUtil.getParamObj("0DUM2+6E41IA", "applysendpur");
        // The template code comes from an application parameter, and these four values travel with
        // it to fill the message.
        Map<String, String> paramMap = new HashMap<>(8);
        paramMap.put("bidname", proName); // 项目名称
        paramMap.put("billno", billno); // 项目编号
        paramMap.put("supplier", supname); // 供应商
        paramMap.put("contenttype", contenttype); // 概要内容
        MessageUtil.sendSfimMessage(userNumList, templatecode, title, paramMap);
    }
}
