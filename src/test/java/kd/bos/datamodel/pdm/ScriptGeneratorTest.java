/*
 * Pins down the exact SQL text the generator builds from a small in-memory table model. Table
 * creation is guarded by a KSQL_USERTABLES existence check, column addition by KSQL_USERCOLUMNS
 * and index creation by KSQL_INDEXES, while primary keys go through a p_AlterPK call. Each test
 * builds the model first and then compares the output string for string, so spacing, trailing line
 * breaks and upper-casing of names are all part of what is checked.
 */
package kd.bos.datamodel.pdm;

import static kd.bos.datamodel.pdm.Models.column;
import static kd.bos.datamodel.pdm.Models.decimal;
import static kd.bos.datamodel.pdm.Models.lines;
import static kd.bos.datamodel.pdm.Models.table;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.Table;
import kd.bos.datamodel.pdm.sqlscript.ScriptGenerator;

class ScriptGeneratorTest {
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own
     * generator.
     */
    private final ScriptGenerator generator = ScriptGenerator.createScriptGenerator();

    @Test
    void createTableAndAddColumn() {
        // The name is given in lower case, but the expected script shows T_DEMO, so names are
        // upper-cased on output; table() also supplies the FID and FNAME columns that lead the
        // column list.
        Table table = table("t_demo");
        table.addColumn(decimal("famount", 18, 2, false, "0"));
        table.addColumn(column("FNOTE", DataType.NVARCHAR, 255, true, null));

        // The two trailing empty strings mean the script ends with line breaks after ');'. FNOTE
        // is nullable with no default, so it gets neither DEFAULT nor NOT NULL.
        assertEquals(lines("IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = 'T_DEMO') ",
                " CREATE TABLE T_DEMO (",
                "FID BIGINT DEFAULT 0 NOT NULL,",
                "FNAME NVARCHAR(50) DEFAULT ' ' NOT NULL,",
                "FAMOUNT DECIMAL(18,2) DEFAULT 0 NOT NULL,",
                "FNOTE NVARCHAR(255)",
                ");", "", ""), generator.createTableSql(table));
        // Index 3 is FNOTE: FID and FNAME come first, then the two added columns in insertion
        // order.
        assertEquals(lines("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_DEMO' AND KSQL_COL_NAME ='FNOTE') ",
                " ALTER TABLE T_DEMO ADD (FNOTE NVARCHAR(255) );"), generator.addColumnSql("t_demo", table.getColumns().get(3)));
    }

    @Test
    void primaryKeyGoesThroughAlterPKWithItsClusteredFlag() {
        Table table = table("T_DEMO");
        table.getPrimaryKey().addCol("FNAME");
        // FID comes before the added FNAME in the key, and the last argument is '1' while the key
        // keeps the clustered flag that table() gives it.
        assertEquals(" EXEC p_AlterPK 'PK_T_DEMO', 'T_DEMO', 'FID,FNAME', '1';", generator.createConstraintSql(table));
        table.getPrimaryKey().setCluster(false);
        assertEquals(" EXEC p_AlterPK 'PK_T_DEMO', 'T_DEMO', 'FID,FNAME', '0';", generator.createConstraintSql(table));
    }

    @Test
    void indexScripts() {
        Table table = table("T_DEMO");
        // Clearing the key's clustered flag keeps the table to one clustered structure, the same
        // rule Table.validate enforces.
        table.getPrimaryKey().setCluster(false);
        Index index = new Index("idx_t_demo_id");
        index.addColumn("FID", false);
        index.addColumn("FNAME", true);
        index.setUnique(true);
        index.setCluster(true);
        table.addIndex(index);
        Index empty = new Index("IDX_T_DEMO_EMPTY");
        table.addIndex(empty);

        // A false flag on addColumn yields ' DESC ' after the column name, and true yields
        // nothing. UNIQUE and CLUSTERED are joined by a double space, and the index name is
        // upper-cased.
        assertEquals(lines(" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_TABNAME = 'T_DEMO' AND KSQL_INDNAME = 'IDX_T_DEMO_ID')",
                " CREATE UNIQUE  CLUSTERED INDEX IDX_T_DEMO_ID ON T_DEMO (FID  DESC ,FNAME );", ""), generator.createIndexSql(index));
        // An index with no columns yields an empty string rather than a guard with an empty column
        // list.
        assertEquals("", generator.createIndexSql(empty));
    }
}
