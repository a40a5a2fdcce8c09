/*
 * Round-trips an enrolment detail model through Java serialization and checks that every value set
 * comes back equal. It also checks that the duplicate package id was dropped by the set before
 * writing, and that the unset reply date stays null. Finally it reads, by reflection, the
 * class-level ApiModel annotation and the position declared on packageSet's ApiParam.
 */
package kd.scm.tnd.webapi.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

class TndEnrollDetailModelTest {
    @Test
    void enrolmentDetailsSurviveSerialisation() throws Exception {
        TndEnrollDetailModel model = new TndEnrollDetailModel();
        model.setEndDate(new Date(1000L));
        model.setSupId(700L);
        model.setLinkman("Li");
        model.setEnrollstatus("E");
        model.setPackageSet(new HashSet<>(Arrays.asList(1L, 2L, 1L)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(model);
        }
        // The read-back is a new object, so the equality checks below show the values survived the
        // byte copy.
        TndEnrollDetailModel read = (TndEnrollDetailModel) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new Date(1000L), read.getEndDate());
        assertEquals(700L, read.getSupId());
        assertEquals("Li", read.getLinkman());
        assertEquals("E", read.getEnrollstatus());
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), read.getPackageSet());
        assertNull(read.getReplyDate());

        assertNotNull(TndEnrollDetailModel.class.getAnnotation(ApiModel.class));
        // position 6 is read from the ApiParam annotation on the packageSet field.
        assertEquals(6, TndEnrollDetailModel.class.getDeclaredField("packageSet").getAnnotation(ApiParam.class).position());
    }
}
