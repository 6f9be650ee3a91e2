/*
 * Covers how a model holds its tables: getTables reaches into nested packages, Table refuses
 * clashing names and a second clustered structure, and validate reports tables that sit directly
 * in the model rather than in a package.
 */
package kd.bos.datamodel.pdm;

import static kd.bos.datamodel.pdm.Models.index;
import static kd.bos.datamodel.pdm.Models.model;
import static kd.bos.datamodel.pdm.Models.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.Package;
import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PDModel;
import kd.bos.datamodel.pdm.model.Table;

class ModelTest {

    @Test
    void getTablesFlattensNestedPackages() {
        // getTables descends into nested packages and keeps item order, so T_A, added to the outer
        // package before the inner package, precedes T_B.
        Package inner = new Package();
        inner.getItem().add(table("T_B"));
        Package outer = new Package();
        outer.getItem().add(table("T_A"));
        outer.getItem().add(inner);
        PDModel model = new PDModel();
        model.addPackage(outer);

        List<String> numbers = new ArrayList<>();
        for (Table table : model.getTables()) {
            numbers.add(table.getNumber());
        }
        assertEquals(Arrays.asList("T_A", "T_B"), numbers);
    }

    @Test
    void tableRefusesDuplicateNamesAndASecondClusteredKey() {
        // The helper table already has FID and IDX_T_DEMO_NAME, so the lower-case fid and
        // idx_t_demo_name clash with them; names are compared regardless of case.
        Table table = table("T_DEMO");
        assertEquals("字段名重复。", assertThrows(RuntimeException.class,
                () -> table.addColumn(new Column("fid"))).getMessage());
        assertEquals("索引名重复。", assertThrows(RuntimeException.class,
                () -> table.addIndex(index("idx_t_demo_name", "FID"))).getMessage());
        // The helper's primary key is clustered, so an index added with the cluster flag is
        // refused, even though its name is new.
        Index clustered = index("IDX_T_DEMO_ID", "FID");
        clustered.setCluster(true);
        assertEquals("主键为聚集，索引不允许指定为聚集。", assertThrows(RuntimeException.class,
                () -> table.addIndex(clustered)).getMessage());
    }

    @Test
    void validateReportsTablesOutsideAPackage() {
        PDModel model = model(table("T_IN"));
        // getItems is the model's live list, so this puts T_LOOSE beside the package rather than
        // inside it.
        model.getItems().add(table("T_LOOSE"));

        // Exactly one Error item is expected, so T_IN inside the package adds nothing.
        List<ValidateResultItem> items = model.validate();
        assertEquals(1, items.size());
        assertEquals(MessageType.Error, items.get(0).getMessageType());
        assertEquals("表（T_LOOSE）没有归属到包，表必须定义在包内。", items.get(0).getMessage());
    }
}
