/*
 * Checks that a supplier's reply to an invitation letter reaches the project creator twice. The
 * first message goes to the portal with a title and content. The second goes on the sfim channel,
 * addressed by the creator's user number, with the template from the system parameter as its
 * content. setUp stores the creator, the project, that parameter and letter 30, which ties
 * supplier A to the project.
 */
package kd.scm.tnd.common.util;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.MessageUtil;
import kd.scm.pds.common.util.MessageUtil.SentMessage;

class TndSendMessageUtilTest {
    @BeforeEach
    void setUp() {
        reset();
        DynamicObject creator = row("bos_user", 11L, "number", "U11");
        DynamicObject project = row("tnd_project", 5L, "bidname", "Bridge", "billno", "P-5", "creator", creator);
        save(creator, project, row("bos_sysparameter", 0, "appid", "0DUM2+6E41IA", "key", "applysendpur", "value", "TPL1"),
                row("tnd_inviteletter", 30L, "supplier", row("bd_supplier", SUPPLIER), "project", project));
    }

    @Test
    void confirmAndRefusalReachTheProjectCreatorOnBothChannels() {
        TndSendMessageUtil.sendApplyMessage(30L, "confirm");
        // The letter id given as a string reaches the same letter 30.
        TndSendMessageUtil.sendApplyMessage("30", "refuse");
        // Letter 31 is never stored, so this call adds nothing and the count stays at four: a
        // portal and an sfim message for each reply on letter 30.
        TndSendMessageUtil.sendApplyMessage(31L, "confirm");
        List<SentMessage> sent = MessageUtil.getSentMessages();
        assertEquals(4, sent.size());
        SentMessage portal = sent.get(0);
        SentMessage sfim = sent.get(1);
        assertEquals("portal", portal.channel);
        assertEquals(Collections.singletonList(11L), portal.receivers);
        assertEquals("供应商应标反馈", portal.title);
        assertTrue(portal.content.contains("Bridge") && portal.content.contains("P-5")
                && portal.content.contains("Supplier A") && portal.content.contains("应标"), portal.content);
        assertEquals("sfim", sfim.channel);
        assertEquals(Collections.singletonList("U11"), sfim.receivers);
        assertEquals("TPL1", sfim.content);
        assertEquals("应标", sfim.params.get("contenttype"));
        assertEquals("Supplier A", sfim.params.get("supplier"));
        // Indexes 2 and 3 are the refusal's portal and sfim messages, so the title and the
        // contenttype parameter switch to the refusal wording.
        assertEquals("供应商拒标反馈", sent.get(2).title);
        assertEquals("拒标", sent.get(3).params.get("contenttype"));
    }
}
