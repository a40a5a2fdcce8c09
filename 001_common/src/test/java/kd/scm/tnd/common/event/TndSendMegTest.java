/*
 * Checks whom TndClarifySendMeg and TndPaymentSendMeg notify and which bill link they build for
 * src_question and tnd_payment events. setUp saves project 5 with creator user 11, three members
 * with roles SYS001, SYS008 and SYS009, bid-open scorers 14 and 12, and one question and one
 * payment on project 5. It also saves one question and one payment with no project, which yield
 * empty recipient lists.
 */
package kd.scm.tnd.common.event;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;

class TndSendMegTest {
    @BeforeEach
    void setUp() {
        reset();
        DynamicObject[] roles = {row("pds_bizrole", 0, "number", "SYS001"), row("pds_bizrole", 0, "number", "SYS008"),
                row("pds_bizrole", 0, "number", "SYS009")};
        save(roles);
        DynamicObject men = row("src_project_man", 0, "parentid", "5");
        for (int i = 0; i < 3; i++) {
            // Member i gets roles[i], with users 12 for SYS001, 13 for SYS008 and 11 for SYS009;
            // user 11 is also the creator.
            men.getDynamicObjectCollection("entryentity").add(row("entryentity", 0, "bizrole", roles[i],
                    "bidder", row("bos_user", i == 2 ? 11L : 12L + i)));
        }
        DynamicObject config = row("src_bidopen_config", 0, "parentid", "5");
        DynamicObject scoring = row("entryentity", 0);
        scoring.getDynamicObjectCollection("scorer").add(row("scorer", 0, "fbasedataid", 14L));
        scoring.getDynamicObjectCollection("scorer").add(row("scorer", 0, "fbasedataid", 12L));
        config.getDynamicObjectCollection("entryentity").add(scoring);
        save(row("src_project", 5L, "creator", row("bos_user", 11L)), men, config,
                row("src_question", 20L, "project", 5L), row("src_question", 21L),
                row("tnd_payment", 30L, "project", 5L), row("tnd_payment", 31L));
    }

    private static EntityEvent event(String entity, String id) {
        return new EntityEvent(entity, Collections.singletonList(id));
    }

    @Test
    void clarifyGoesToCreatorMembersAndScorers() {
        TndClarifySendMeg plugin = new TndClarifySendMeg();
        // The clarify result is creator 11, member 12 and scorer 14. User 13, the only SYS008
        // member, is left out. Users 11 and 12 are each reached twice but listed once.
        assertEquals(Arrays.asList(11L, 12L, 14L), plugin.calculateUserIds(event("src_question", "20")).get("20"));
        assertEquals(Collections.emptyList(), plugin.calculateUserIds(event("src_question", "21")).get("21"));
        assertEquals(UrlService.getDomainContextUrl() + "?formId=src_question&pkId=20",
                plugin.buildBillUrl(event("src_question", "20")).get("20"));
    }

    @Test
    void paymentGoesToCreatorAndMembersInPaymentRoles() {
        TndPaymentSendMeg plugin = new TndPaymentSendMeg();
        // The payment result is creator 11 and members 12 and 13; scorer 14 is not included. The
        // link uses formId src_payment, although the event entity is tnd_payment.
        assertEquals(Arrays.asList(11L, 12L, 13L), plugin.calculateUserIds(event("tnd_payment", "30")).get("30"));
        assertEquals(Collections.emptyList(), plugin.calculateUserIds(event("tnd_payment", "31")).get("31"));
        assertEquals(UrlService.getDomainContextUrl() + "?formId=src_payment&pkId=30",
                plugin.buildBillUrl(event("tnd_payment", "30")).get("30"));
    }
}
