/*
 * Tests PDMCompare, which compares a current model with an old one and returns whether they
 * differ. It leaves behind table scripts, constraint scripts and logs keyed by level. The tests
 * that compare twice show that the script maps hold only the latest comparison and that
 * setOutDropSql stays set between calls. Each case builds both sides from the Models helpers and
 * changes only the property under test.
 */
package kd.bos.datamodel.pdm;

import static kd.bos.datamodel.pdm.Models.column;
import static kd.bos.datamodel.pdm.Models.decimal;
import static kd.bos.datamodel.pdm.Models.lines;
import static kd.bos.datamodel.pdm.Models.model;
import static kd.bos.datamodel.pdm.Models.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.PDModel;
import kd.bos.datamodel.pdm.model.Table;
import kd.bos.datamodel.pdm.sqlscript.ScriptGenerator;
import kd.bos.datamodel.pdm.utils.PDMCompare;

class PDMCompareTest {
    /**
     * JUnit creates a fresh test object for each method, so every test starts with its own compare
     * instance and empty state.
     */
    private final PDMCompare compare = new PDMCompare();

    private String tableScript() {
        return compare.getSqlScript().get("table");
    }

    private String constraintScript() {
        return compare.getSqlScript().get("constraint");
    }

    @Test
    void newTablesAreCreatedAndDroppedOnesOnlyDroppedOnRequest() throws Exception {
        Table created = table("T_NEW");
        PDModel current = model(table("T_A"), created);
        PDModel old = model(table("T_A"), table("T_OLD"));

        // T_NEW, found only in the current model, gets the generator's own CREATE TABLE text, a
        // p_AlterPK call and its index SQL. T_OLD, found only in the old model, gets a comment
        // note and no DROP TABLE.
        assertTrue(compare.compare(current, old));
        ScriptGenerator generator = ScriptGenerator.createScriptGenerator();
        assertTrue(tableScript().contains(generator.createTableSql(created)));
        assertTrue(tableScript().contains(" --- drop TABLE --------- 不允许删除表T_OLD，请恢复pdm ------------------- "));
        assertFalse(tableScript().contains("DROP TABLE T_OLD;"));
        assertTrue(constraintScript().contains(" EXEC p_AlterPK 'PK_T_NEW', 'T_NEW', 'FID', '1';"));
        assertTrue(constraintScript().contains(generator.createIndexSql(created.getIndexes().get(0))));

        // The flag stays on the instance, so comparing the same models again now emits DROP TABLE
        // T_OLD.
        compare.setOutDropSql(true);
        compare.compare(current, old);
        assertTrue(tableScript().contains("DROP TABLE T_OLD;"));
    }

    /**
     * FNAME grows from 50 to 100, FQTY changes from INT to DECIMAL(18,2), FNEW exists only in the
     * current table and FGONE only in the old one.
     */
    @Test
    void columnsAddedAlteredAndDropped() throws Exception {
        Table currTable = table("T_A");
        currTable.getColumns().get(1).setLength(100);
        currTable.addColumn(decimal("FQTY", 18, 2, false, "0"));
        currTable.addColumn(column("FNEW", DataType.INT, 0, false, "0"));
        Table oldTable = table("T_A");
        oldTable.addColumn(column("FQTY", DataType.INT, 0, false, "0"));
        oldTable.addColumn(column("FGONE", DataType.INT, 0, false, "0"));

        assertTrue(compare.compare(model(currTable), model(oldTable)));
        // Each altered column becomes a p_AlterColumn call carrying type, nullability, a
        // four-character flag string and the default written as an SQL literal, so ' ' arrives as
        // ''' '''. A length-only change gives flags 0100 and a type change gives 1111.
        assertTrue(tableScript().contains("EXEC p_AlterColumn 'T_A', 'FNAME', 'NVARCHAR(100)', 'NOT NULL', '0100', ''' ''';"));
        assertTrue(tableScript().contains("EXEC p_AlterColumn 'T_A', 'FQTY', 'DECIMAL(18,2)', 'NOT NULL', '1111', '0';"));
        // A type change is also logged as a warning that names the old and the new type.
        assertTrue(compare.getLog().get("warn").contains("表'T_A'的字段'FQTY'原类型'INT' -> 新类型'DECIMAL(18,2)"));
        // Index 3 is FNEW, after FID, FNAME and FQTY, and its script must be exactly what
        // addColumnSql produces.
        assertTrue(tableScript().contains(ScriptGenerator.createScriptGenerator().addColumnSql("T_A", currTable.getColumns().get(3))));
        // A dropped column only gets a note, as a dropped table does by default.
        assertTrue(tableScript().contains(" --- drop column --------- 不允许删除表T_A的字段FGONE，请恢复pdm中的字段 ------------------- "));
    }

    @Test
    void aChangedColumnAloneMakesModelsDifferentAndEqualModelsAreNot() throws Exception {
        // Identical models return false and leave both scripts as empty strings, not null, so
        // their concatenation is "".
        assertFalse(compare.compare(model(table("T_A")), model(table("T_A"))));
        assertEquals("", tableScript() + constraintScript());

        Table currTable = table("T_A");
        currTable.getColumns().get(1).setLength(100);
        // A single length change is enough to make compare return true.
        assertTrue(compare.compare(model(currTable), model(table("T_A"))));
    }

    @Test
    void untypedColumnsAndNullDefaultsCompareWithoutFailing() throws Exception {
        Table currTable = table("T_A");
        currTable.addColumn(column("FX", null, 0, true, null));
        currTable.getColumns().get(1).setLength(100);
        currTable.getColumns().get(1).setDefaultValue(null);
        Table oldTable = table("T_A");
        oldTable.addColumn(column("FX", null, 0, true, null));

        assertTrue(compare.compare(model(currTable), model(oldTable)));
        assertEquals(lines("EXEC p_AlterColumn 'T_A', 'FNAME', 'NVARCHAR(100)', 'NOT NULL', '0101', 'NULL';", ""), tableScript());
    }

    @Test
    void aChangedIndexIsDroppedThenCreated() throws Exception {
        Table currTable = table("T_A");
        // Adding FID to the index changes its column list, so the old index is dropped with
        // p_DropIdx and then created again with FNAME and FID in that order; the positions check
        // the drop comes first.
        currTable.getIndexes().get(0).addColumn("FID", true);

        assertTrue(compare.compare(model(currTable), model(table("T_A"))));
        int drop = constraintScript().indexOf("EXEC p_DropIdx 'IDX_T_A_NAME', 'T_A';");
        int create = constraintScript().indexOf("CREATE INDEX IDX_T_A_NAME ON T_A (FNAME ,FID );");
        assertTrue(drop >= 0 && create > drop);

        // With no indexes left in the current table, the old table's index is only dropped and
        // nothing is created.
        currTable.getIndexes().clear();
        assertTrue(compare.compare(model(currTable), model(table("T_A"))));
        assertEquals(lines("EXEC p_DropIdx 'IDX_T_A_NAME', 'T_A';", ""), constraintScript());
    }

    @Test
    void primaryKeyChangesOnlyWriteNotes() throws Exception {
        // A key column added, FID made nullable and FID renamed all produce notes in the
        // constraint script and no p_AlterColumn. The second note names the column by its display
        // name ID, not its number.
        Table currTable = table("T_A");
        currTable.getPrimaryKey().addCol("FNAME");
        currTable.getColumns().get(0).setAllowNull(true);
        currTable.getColumns().get(0).setName("ID");

        compare.compare(model(currTable), model(table("T_A")));
        assertTrue(constraintScript().contains("/*表T_A的主键列FID,FNAME不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/"));
        assertTrue(constraintScript().contains("/*表T_A的主键列ID不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/"));
        assertFalse(tableScript().contains("p_AlterColumn"));

        // An old table with no primary key, compared with a current table that has one, also
        // yields only a note.
        Table oldTable = new Table("T_A");
        oldTable.addColumn(column("FID", DataType.BIGINT, 0, false, "0"));
        compare.compare(model(table("T_A")), model(oldTable));
        assertTrue(constraintScript().contains("/*表T_A的主键列FID不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/"));
    }

    @Test
    void aCurrentTableWithoutPrimaryKeyThrows() {
        // A current table with no primary key makes compare throw an Exception whose message names
        // the table, rather than producing scripts.
        Table currTable = new Table("T_A");
        currTable.setName("T_A");
        currTable.addColumn(column("FID", DataType.BIGINT, 0, false, "0"));

        Exception e = assertThrows(Exception.class, () -> compare.compare(model(currTable), model(table("T_A"))));
        assertEquals("表T_A的主键未命名或主键未定义列。", e.getMessage());
    }
}
