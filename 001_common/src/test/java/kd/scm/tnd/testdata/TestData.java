package kd.scm.tnd.testdata;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.util.MessageUtil;

/**
 * Test data through the stand-in store: a fresh store with a current user who belongs to the
 * business partner of supplier {@link #SUPPLIER}.
 */
public final class TestData {
    public static final long USER = 7L, PARTNER = 70L, SUPPLIER = 700L, OTHER_SUPPLIER = 800L;
    private static final long HOUR = 3600_000L;

    private TestData() {
    }

    /** Empties the store and the object pools, and makes {@link #USER} the current user of {@link #SUPPLIER}. */
    public static void reset() {
        MemoryStore.clear();
        PdsObjectPools.clear();
        MessageUtil.getSentMessages().clear();
        RequestContext.get().setCurrUserId(USER);
        RequestContext.get().setAccountId(null);
        RequestContext.get().setLoginIP(null);
        save(row("bos_bizpartneruser", 0, "user", USER, "bizpartner", PARTNER, "isadmin", true, "enable", "1"));
        save(row("bd_supplier", SUPPLIER, "bizpartner", PARTNER, "name", "Supplier A", "number", "S001"));
        save(row("bd_supplier", OTHER_SUPPLIER, "bizpartner", 71L, "name", "Supplier B", "number", "S002"));
    }

    /** An object of the entity with the given id (0: none yet) and name/value pairs. */
    public static DynamicObject row(String entity, long id, Object... values) {
        DynamicObject obj = new DynamicObject(entity);
        if (id != 0) {
            obj.set("id", id);
        }
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    /** Saves the objects as the platform would; each gets its id written back. */
    public static void save(DynamicObject... objs) {
        SaveServiceHelper.save(objs);
    }

    /** Now plus the given hours (negative: in the past). */
    public static Date hoursFromNow(long hours) {
        return new Date(System.currentTimeMillis() + hours * HOUR);
    }
}
