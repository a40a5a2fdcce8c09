/*
 * Checks the bid-document download and upload edit plugins. Download fills the query form's entry
 * from the chosen project's stored document templates. Upload is opened beneath a tender bill view
 * and copies that bill's bid-document rows into a new entry. Whether those rows are narrowed to
 * the supplier's invited packages depends on the project's managetype.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.testdata.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;

class TndBidDocEditTest {
    @BeforeEach
    void setUp() {
        reset();
    }

    @Test
    void downloadLoadsTheProjectsSynchronisedDocuments() {
        // Project 5 has templates of types 1 and 2, and project 6 one of type 1. Only project 5's
        // type-1 row "a" is expected, with a null id because it is a new entry row.
        save(row("src_biddoctplf7", 0, "project", 5L, "packfiletype", "1", "docname", "a"),
                row("src_biddoctplf7", 0, "project", 5L, "packfiletype", "2", "docname", "b"),
                row("src_biddoctplf7", 0, "project", 6L, "packfiletype", "1", "docname", "c"));
        DynamicObject query = row("tnd_biddoc_query", 1L, "projectf7", row("src_project", 5L));
        TndBidDocDownloadEdit plugin = new TndBidDocDownloadEdit();
        plugin.setView(new FormView("tnd_biddoc_query", new FormDataModel(query)));
        plugin.afterBindData(null);
        DynamicObjectCollection rows = query.getDynamicObjectCollection("entryentity");
        assertEquals(1, rows.size());
        assertEquals("a", rows.get(0).getString("docname"));
        assertNull(rows.get(0).get("id"));
    }

    /**
     * The parent tender view and the entry grid control are both set up before afterCreateNewData,
     * which builds the rows this helper returns.
     */
    private DynamicObjectCollection upload(String managetype) {
        save(row("src_project", 5L, "managetype", managetype));
        DynamicObject tender = row("tnd_tenderbill", 10L, "project", row("src_project", 5L), "issplitdoc", true,
                "supplier", row("bd_supplier", SUPPLIER));
        FormView parent = new FormView("tnd_tenderbill", new FormDataModel(tender));
        DynamicObject upload = new DynamicObject("src_biddoc_tnd");
        FormView view = new FormView("src_biddoc_tnd", new FormDataModel(upload));
        view.setParentView(parent);
        view.addControl("entryentity", new EntryGrid("entryentity", "package", "packfiletype", "docname"));
        TndBidDocUploadEdit plugin = new TndBidDocUploadEdit();
        plugin.setView(view);
        plugin.afterCreateNewData(null);
        return upload.getDynamicObjectCollection("entryentity");
    }

    @Test
    void uploadCopiesBidDocumentRowsInThePackageScopeOfTheSupplier() {
        // Document 10 has rows for packages 1 and 2 plus a third row with no package. The
        // invitation for project 5 lists SUPPLIER on packages 1 to 3 but marks only package 1 as
        // invited.
        DynamicObject doc = row("src_biddoc_tnd", 0, "parentid", "10");
        DynamicObject invite = row("src_supplier_invite", 0, "parentid", "5");
        for (long pack = 1; pack <= 3; pack++) {
            doc.getDynamicObjectCollection("entryentity").add(row("entryentity", 0, "package",
                    pack == 3 ? null : row("src_package", pack), "packfiletype", "2", "docname", "d" + pack));
            invite.getDynamicObjectCollection("entrysupplier").add(row("entrysupplier", 0, "package",
                    row("src_package", pack), "suppliertype", "bd_supplier", "supplier", row("bd_supplier", SUPPLIER),
                    "isinvite", pack == 1));
        }
        save(doc, invite);

        // With managetype 2 only the package-1 row is copied, without docname, and project,
        // supplier, supplier type and billtype are filled in. With managetype 1 all three rows are
        // copied, including the one without a package.
        DynamicObjectCollection rows = upload("2");
        assertEquals(1, rows.size());
        DynamicObject copied = rows.get(0);
        assertEquals(1L, copied.get("package"));
        assertEquals("2", copied.get("packfiletype"));
        assertNull(copied.get("docname"));
        assertEquals(5L, copied.get("project"));
        assertEquals(SUPPLIER, copied.get("supplier"));
        assertEquals("bd_supplier", copied.get("suppliertype"));
        assertEquals("2", copied.get("billtype"));

        assertEquals(3, upload("1").size());
    }
}
