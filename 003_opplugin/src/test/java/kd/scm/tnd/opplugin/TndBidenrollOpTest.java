/*
 * Runs the enrolment op's submit over batches of bills. A batch of two new enrolments succeeds and
 * writes one enrolment row per bill. A batch that includes an already enrolled project fails with
 * the already-enrolled message.
 */
package kd.scm.tnd.opplugin;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.OperationRunner;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class TndBidenrollOpTest {
    @Test
    void enrolsEachBillAndCancelsOnAFailingOne() {
        reset();
        OperationResult result = OperationRunner.run(new TndBidenrollOp(), "submit",
                row("tnd_bidenroll", 0, "project", 1L, "supplier", SUPPLIER, "suppliertype", "bd_supplier"),
                row("tnd_bidenroll", 0, "project", 2L, "supplier", SUPPLIER));
        assertTrue(result.isSuccess());
        assertEquals(2, QueryServiceHelper.query("src_enrollsupplier", "billid",
                new QFilter("supplier", "=", SUPPLIER).toArray()).size());

        // Project 1 was enrolled by the first run, so this batch fails.
        result = OperationRunner.run(new TndBidenrollOp(), "submit",
                row("tnd_bidenroll", 0, "project", 3L, "supplier", SUPPLIER),
                row("tnd_bidenroll", 0, "project", 1L, "supplier", SUPPLIER));
        assertFalse(result.isSuccess());
        assertEquals("已报名成功, 无需再次报名", result.getMessage());
    }
}
