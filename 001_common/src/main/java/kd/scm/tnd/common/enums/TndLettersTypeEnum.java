/*
 * Maps each letter type to a stored code and a localized display name. The constants load their
 * names through ResManager once, when the enum class initializes. fromVal reloads a name on each
 * call and resolves it from the code string alone. toString returns the code rather than the name,
 * so string concatenation yields the stored value.
 */
package kd.scm.tnd.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum TndLettersTypeEnum {

    WIN (getWin(), "1"),
    BACKUP (getBackup(), "2"),
    FAIL (getFail(), "3"),
    INVITE (getInvite(), "4"),
    CULTIVATE (getCultivate(),"5"),
    NOTRECOMMEND(getNotrecommend(),"6"),
    PREWIN(getPrewin(), "9"),
    /**
     * UNKNOW carries code 0; codes 7 and 8 have no constant.
     */
    UNKNOW(getUnkown(), "0")
    ;

    private final String val;
    private final String name;

    /**
     * Arguments come name first, then code, which is the reverse of the field declaration order.
     */
    TndLettersTypeEnum(String name, String val) {
        this.name = name;
        this.val = val;
    }

    /**
     * Each getter loads a localized string by resource key from scm-tnd-common. They are static so
     * the enum constant initializers can call them.
     */
    private static String getWin() {return ResManager.loadKDString("中标通知书", "TndLettersTypeEnum_0", "scm-tnd-common", new Object[0]);}
    private static String getBackup() {return ResManager.loadKDString("候选通知书", "TndLettersTypeEnum_1", "scm-tnd-common", new Object[0]);}
    private static String getFail() {return ResManager.loadKDString("感谢信", "TndLettersTypeEnum_2", "scm-tnd-common", new Object[0]);}
    private static String getInvite() {return ResManager.loadKDString("邀请函", "TndLettersTypeEnum_3", "scm-tnd-common", new Object[0]);}
    private static String getCultivate() {return ResManager.loadKDString("培养通知书", "TndLettersTypeEnum_4", "scm-tnd-common", new Object[0]);}
    private static String getNotrecommend() {return ResManager.loadKDString("不推荐", "TndLettersTypeEnum_5", "scm-tnd-common", new Object[0]);}
    private static String getPrewin() {return ResManager.loadKDString("预中标通知书", "TndLettersTypeEnum_6", "scm-tnd-common", new Object[0]);}
    private static String getUnkown() {return ResManager.loadKDString("未知", "TndLettersTypeEnum_7", "scm-tnd-common", new Object[0]);}


    public String getName() {
        return name;
    }

    public String getVal() {
        return val;
    }

    @Override
    public String toString () {
        // Yields the code, e.g. WIN prints as 1.
        return val;
    }

    /**
     * Returns a display name, not an enum constant; any unmatched code, such as 7 or an empty
     * string, falls to the unknown name. A null argument makes the string switch throw
     * NullPointerException.
     */
    public static String fromVal(String val) {
        switch(val) {
            case "1": return TndLettersTypeEnum.getWin();
            case "2": return TndLettersTypeEnum.getBackup();
            case "3": return TndLettersTypeEnum.getFail();
            case "4": return TndLettersTypeEnum.getInvite();
            case "5": return TndLettersTypeEnum.getCultivate();
            case "6": return TndLettersTypeEnum.getNotrecommend();
            case "9": return TndLettersTypeEnum.getPrewin();
            default:
                return TndLettersTypeEnum.getUnkown();
        }

    }

}
