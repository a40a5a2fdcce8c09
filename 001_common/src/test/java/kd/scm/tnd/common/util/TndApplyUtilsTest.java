/*
 * Checks TndApplyUtils, TndInviteLetterUtil and TndListFilterUtil against saved rows. It covers
 * enrolment status from enrolment, invitation and reply date, the aptitude lookup, and which
 * projects count as confirmed, both as a list and per project. The current user's suppliers are
 * expected to include SUPPLIER and not OTHER_SUPPLIER: project 13's letter from SUPPLIER counts,
 * while project 15's from OTHER_SUPPLIER does not.
 */
package kd.scm.tnd.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static kd.scm.tnd.testdata.TestData.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.tnd.testdata.TestData;

class TndApplyUtilsTest {
    @BeforeEach
    void setUp() {
        TestData.reset();
    }

    /**
     * The end date passed is always null, so replyDate alone is the deadline. A null replyDate
     * would leave no deadline and give ENROLLED for an enrolled, uninvited supplier.
     */
    private String enrollStatus(long projectId, Date replyDate) {
        List<Long> suppliers = Collections.singletonList(SUPPLIER);
        List<Long> projects = Collections.singletonList(projectId);
        Set<Long> enrollIds = TndApplyUtils.getEnrollIds(suppliers, projects);
        Set<Long> inviteIds = TndApplyUtils.getInviteIds(suppliers, projects);
        return TndApplyUtils.getEnrollStatus(row("tnd_apply", projectId), enrollIds, inviteIds, replyDate, null);
    }

    @Test
    void enrolStatusFollowsEnrolmentInvitationAndReplyDate() {
        Date future = hoursFromNow(1);
        Date past = hoursFromNow(-1);
        // Project 1 is enrolled only by OTHER_SUPPLIER, and getEnrollIds filters by supplier, so
        // SUPPLIER is UNENROLL.
        save(row("src_enrollsupplier", 0, "billid", 1L, "supplier", OTHER_SUPPLIER));
        assertEquals(EnrollStatusEnums.UNENROLL.getValue(), enrollStatus(1L, future));

        // The invite row has isinvite "0" and is not counted. The status therefore turns only on
        // the reply date: one hour ahead gives ENROLLED, one hour past gives UNINVITED.
        save(row("src_enrollsupplier", 0, "billid", 2L, "supplier", SUPPLIER),
                row("src_supplierinvite", 0, "billid", 2L, "supplier", SUPPLIER, "isinvite", "0"));
        assertEquals(EnrollStatusEnums.ENROLLED.getValue(), enrollStatus(2L, future));
        assertEquals(EnrollStatusEnums.UNINVITED.getValue(), enrollStatus(2L, past));

        // Because the invitation is checked before the deadline, isinvite "1" gives INVITED even
        // though the reply date has passed.
        save(row("src_enrollsupplier", 0, "billid", 3L, "supplier", SUPPLIER),
                row("src_supplierinvite", 0, "billid", 3L, "supplier", SUPPLIER, "isinvite", "1"));
        assertEquals(EnrollStatusEnums.INVITED.getValue(), enrollStatus(3L, past));
    }

    @Test
    void aptitudeRecordsOfTheSuppliers() {
        // The result holds tnd_aptitude record ids, not supplier ids, so its size counts matching
        // records. A second SUPPLIER record would make it 2.
        save(row("tnd_aptitude", 0, "supplier", OTHER_SUPPLIER));
        assertEquals(0, TndApplyUtils.isSupplierAptitude(Collections.singletonList(SUPPLIER)).size());
        save(row("tnd_aptitude", 0, "supplier", SUPPLIER));
        assertEquals(1, TndApplyUtils.isSupplierAptitude(Collections.singletonList(SUPPLIER)).size());
    }

    @Test
    void confirmationByOpenTenderSourceTypeOrConfirmedLetter() {
        DynamicObject needInvite = row("pds_flowconfig", 0, "isneedinvite", true);
        DynamicObject noInvite = row("pds_flowconfig", 0, "isneedinvite", false);
        save(needInvite, noInvite);
        // Project 11 is an open tender even though its source type needs an invitation. Project
        // 12's source type needs none. Projects 13 to 15 rely on letters: 13 is confirmed (B) by
        // SUPPLIER, 14 is only A, and 15 is confirmed by OTHER_SUPPLIER.
        save(row("tnd_project", 11L, "tendertype", "2", "srctypeid", needInvite),
                row("tnd_project", 12L, "tendertype", "1", "srctypeid", noInvite),
                row("tnd_project", 13L, "tendertype", "1", "srctypeid", needInvite),
                row("tnd_project", 14L, "tendertype", "1", "srctypeid", needInvite),
                row("tnd_project", 15L, "tendertype", "1", "srctypeid", needInvite));
        save(row("tnd_inviteletter", 0, "project", 13L, "supplier", SUPPLIER, "cfmstatus", "B"),
                row("tnd_inviteletter", 0, "project", 14L, "supplier", SUPPLIER, "cfmstatus", "A"),
                row("tnd_inviteletter", 0, "project", 15L, "supplier", OTHER_SUPPLIER, "cfmstatus", "B"));
        // Declares tnd_inviteletter.project as a reference to tnd_project, so the "project.id"
        // field that getProjectByIsConfirm selects can be read from letters saved with a bare id.
        MemoryStore.registerReference("tnd_inviteletter", "project", "tnd_project");

        assertTrue(TndInviteLetterUtil.isInviteLetterConfirm(13L));
        assertFalse(TndInviteLetterUtil.isInviteLetterConfirm(14L));
        assertFalse(TndInviteLetterUtil.isInviteLetterConfirm(15L));
        List<Long> confirmed = TndListFilterUtil.getProjectByIsConfirm();
        // The list is sorted first because getProjectByIsConfirm adds letter projects before open
        // ones, so 13 would otherwise come before 11 and 12.
        assertEquals(Arrays.asList(11L, 12L, 13L), confirmed.stream().sorted().collect(java.util.stream.Collectors.toList()));

        for (long projectId = 11L; projectId <= 15L; projectId++) {
            // The selected fields include srctypeid.isneedinvite, which isConfirm reads. For
            // project 13 it also runs the letter query, so both paths must agree on every project.
            DynamicObject project = kd.bos.servicehelper.QueryServiceHelper.queryOne("tnd_project",
                    "id,tendertype,srctypeid.isneedinvite,srctypeid.id",
                    new kd.bos.orm.query.QFilter("id", "=", projectId).toArray());
            SrcNodeStatusContext context = new SrcNodeStatusContext();
            TndListFilterUtil.isConfirm(project, context);
            assertEquals(confirmed.contains(projectId), context.isConfirm(), "project " + projectId);
        }
    }
}
