/*
 * Checks TndLettersTypeEnum.fromVal: each constant's code maps back to its name, "9" gives 预中标通知书,
 * an unlisted code such as "7" gives UNKNOW's name, a null code throws NullPointerException, and
 * WIN prints as its code "1".
 */
package kd.scm.tnd.common.enums;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TndLettersTypeEnumTest {
    @Test
    void codesGiveTheirNamesAndUnknownCodesTheUnknownName() {
        for (TndLettersTypeEnum type : TndLettersTypeEnum.values()) {
            assertEquals(type.getName(), TndLettersTypeEnum.fromVal(type.getVal()), type.name());
        }
        assertEquals("预中标通知书", TndLettersTypeEnum.fromVal("9"));
        assertEquals(TndLettersTypeEnum.UNKNOW.getName(), TndLettersTypeEnum.fromVal("7"));
        assertEquals("1", String.valueOf(TndLettersTypeEnum.WIN));
        assertThrows(NullPointerException.class, () -> TndLettersTypeEnum.fromVal(null));
    }
}
