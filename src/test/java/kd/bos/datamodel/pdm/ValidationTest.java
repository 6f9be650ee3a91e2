/*
 * Checks the messages that table, column, primary key and index objects return from validate(),
 * comparing their text and, where it matters, their MessageType. Column checks attach the column
 * to a table first, because their messages are prefixed with the owning table's name. The expected
 * lists fix both wording and order. The last test shows that a missing clustered index is reported
 * at a configurable level while the table is unmodified, and as an Error once it is modified.
 */
package kd.bos.datamodel.pdm;

import static kd.bos.datamodel.pdm.Models.column;
import static kd.bos.datamodel.pdm.Models.decimal;
import static kd.bos.datamodel.pdm.Models.index;
import static kd.bos.datamodel.pdm.Models.messages;
import static kd.bos.datamodel.pdm.Models.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PrimaryKey;
import kd.bos.datamodel.pdm.model.Table;

/**
 * The checks each model object makes of itself.
 */
class ValidationTest {

    @Test
    void wellFormedTableHasNoItemsAndAFaultyOneGetsItsMessages() {
        // table() builds a model that passes every check, so it is the baseline that the later
        // tests break one rule at a time.
        assertEquals(Collections.emptyList(), table("T_DEMO").validate());

        // The hyphen breaks the name rule, and a bare Table has no columns, key or indexes, so all
        // five table-level messages appear in this order.
        assertEquals(Arrays.asList(
                "名称'T-BAD'不符合规范，应以字母开头，只能包含字母、数字和下划线。",
                "表'T-BAD'未定义字段。",
                "表'T-BAD'未指定主键。",
                "表'T-BAD'未指定聚集索引。",
                "表'T-BAD'未指定索引。"), messages(new Table("T-BAD").validate()));
    }

    /**
     * Attaching the column gives it an owning table whose name 'T_DEMO' prefixes the column
     * messages below; the table itself is then thrown away.
     */
    private static List<String> check(Column column) {
        new Table("T_DEMO").addColumn(column);
        return messages(column.validate());
    }

    @Test
    void columnChecksTypeLengthPrecisionAndDefault() {
        // Only membership is asserted here, because a leading digit breaks the name rule.
        assertTrue(check(column("1FA", DataType.INT, 0, false, "0")).contains(
                "名称'1FA'不符合规范，应以字母开头，只能包含字母、数字和下划线。"));
        assertEquals(Collections.singletonList("'T_DEMO'字段'FA'未指定类型。"), check(column("FA", null, 0, true, null)));
        assertEquals(Collections.singletonList("'T_DEMO'字段'FB'未指定长度。"), check(column("FB", DataType.VARCHAR, 0, true, null)));
        // DECIMAL(2,2) fails because the length must be greater than the precision, and 2 is not
        // greater than 2.
        assertEquals(Collections.singletonList("'T_DEMO'字段'FC'指定长度必须大于精度。"), check(decimal("FC", 2, 2, false, "0")));
        // A decimal with scale 0 is reported as having neither length nor precision.
        assertEquals(Collections.singletonList("'T_DEMO'字段'FD'未指定长度与精度。"), check(decimal("FD", 10, 0, false, "0")));
        // A decimal must be non-null and have a default; breaking both rules still gives one
        // message.
        assertEquals(Collections.singletonList("'T_DEMO'数值型字段'FE'应该定义非空，并且指定默认值。"), check(decimal("FE", 18, 2, true, null)));
        assertEquals(Collections.singletonList("'T_DEMO'整型字段'FF'不允许为空，并且必须指定默认值。"), check(column("FF", DataType.INT, 0, true, null)));
        // The fourth argument is the nullable flag, so false makes this BLOB non-null, which is
        // rejected.
        assertEquals(Collections.singletonList("'T_DEMO'大对象字段'FG'不允许非空。"), check(column("FG", DataType.BLOB, 0, false, null)));
        assertEquals(Collections.singletonList("'T_DEMO'非空字段'FH'必须指定默认值。"), check(column("FH", DataType.NVARCHAR, 10, false, null)));
        // This case passes: 18 is greater than 2, the column is non-null, and '1.5' is numeric.
        assertEquals(Collections.emptyList(), check(decimal("FI", 18, 2, false, "1.5")));
    }

    @Test
    void defaultChecksQuotingNumbersDatesAndLargeObjects() {
        // A character default that is not wrapped in quotes is flagged, and the message quotes the
        // value.
        assertEquals(Collections.singletonList("'T_DEMO'字符类型字段'FA'默认值使用引号'abc'。"),
                check(column("FA", DataType.NVARCHAR, 10, false, "abc")));
        // '.5' is rejected while '1.5' passes, so the numeric check wants a digit before the
        // point.
        assertEquals(Collections.singletonList("'T_DEMO'数值类型字段'FB'默认值必须为数值。"), check(decimal("FB", 18, 2, false, ".5")));
        assertEquals(Collections.singletonList("'T_DEMO'整数类型字段'FC'默认值必须为整数。"),
                check(column("FC", DataType.INT, 0, false, "1.5")));
        assertEquals(Collections.singletonList("'T_DEMO'日期类型字段'FD'默认值必须为有效日期。"),
                check(column("FD", DataType.DATETIME, 0, false, "soon")));
        // Quoted date literals and getdate() are both accepted, while free text such as 'soon' is
        // not.
        assertEquals(Collections.emptyList(), check(column("FE", DataType.DATETIME, 0, false, "'2020-01-31'")));
        assertEquals(Collections.emptyList(), check(column("FF", DataType.DATETIME, 0, false, "getdate()")));
        Column typedLater = new Column("FH");
        typedLater.setDefaultValue("0");
        typedLater.setDataType(DataType.INT);
        // The default is set, so this message can only come from nullability: a new Column is
        // nullable, and setting the type after the default still triggers the integer rule.
        assertEquals(Collections.singletonList("'T_DEMO'整型字段'FH'不允许为空，并且必须指定默认值。"), check(typedLater));

        // Validated without a table, so the message has no 'T_DEMO' prefix; a default on a
        // nullable BLOB is only a warning.
        Column blob = column("FG", DataType.BLOB, 0, true, "0");
        List<ValidateResultItem> items = blob.validate();
        assertEquals(1, items.size());
        assertEquals(MessageType.Warn, items.get(0).getMessageType());
        assertEquals("大对象类型字段'FG'不应该有默认值。", items.get(0).getMessage());
    }

    @Test
    void primaryKeyIsNamedAfterTheTableAndHasColumns() {
        Table table = table("T_SEC_USER");
        // The name already matches what the naming check expects for T_SEC_USER, so the only fault
        // is the empty column list.
        PrimaryKey pk = new PrimaryKey("PK_SEC_USER");
        table.setPrimaryKey(pk);
        assertEquals(Collections.singletonList("Table'T_SEC_USER'的主键'PK_SEC_USER'未指定字段。"), messages(pk.validate()));

        pk = new PrimaryKey("PK_OTHER");
        pk.addCol("FID");
        table.setPrimaryKey(pk);
        // Once the key is marked modified, the naming fault is reported as an Error.
        pk.setModified(true);
        List<ValidateResultItem> items = pk.validate();
        assertEquals(Collections.singletonList("Table'T_SEC_USER'的主键'PK_OTHER'命名不规范，应为PK_SEC_USER。"), messages(items));
        assertEquals(MessageType.Error, items.get(0).getMessageType());
    }

    @Test
    void tableChecksClusteredDuplicateAndKeyNamedIndexes() {
        Table table = table("T_DEMO");
        table.getPrimaryKey().setCluster(false);
        Index clustered = index("IDX_T_DEMO_ID", "FID");
        clustered.setCluster(true);
        table.addIndex(clustered);
        // Setting the key's flag back after the clustered index is added leaves both clustered,
        // which validate() then reports.
        table.getPrimaryKey().setCluster(true);
        Index duplicate = index("IDX_T_DEMO_CODE", "FID");
        table.addIndex(duplicate);
        // The index is renamed after it is added, and the message uses the new number; its single
        // FID column repeats IDX_T_DEMO_ID.
        duplicate.setNumber("IDX_T_DEMO_NAME");
        // An index named PK_T_DEMO clashes with the primary key's name.
        table.addIndex(index("PK_T_DEMO", "FNAME"));

        assertEquals(Arrays.asList(
                "表'T_DEMO'的主键为聚集，索引'IDX_T_DEMO_ID'不允许定义为聚集。",
                "表'T_DEMO'有重复索引'IDX_T_DEMO_NAME'。",
                "表'T_DEMO'的索引名'PK_T_DEMO'与主键名冲突。"), messages(table.validate()));
    }

    @Test
    void unmodifiedObjectsReportAtTheirNoModifiedLevel() {
        // A bare Table with one column still lacks a clustered index. Its level follows the
        // no-modified level, which is Warn by default; once the table is modified, Error applies
        // even with that level set back to Warn.
        Table table = new Table("T_DEMO");
        table.addColumn(column("FID", DataType.INT, 0, false, "0"));
        assertEquals(MessageType.Warn, levelOf(table, "表'T_DEMO'未指定聚集索引。"));
        table.setNoModifiedErrorLevel(MessageType.Error);
        assertEquals(MessageType.Error, levelOf(table, "表'T_DEMO'未指定聚集索引。"));
        table.setNoModifiedErrorLevel(MessageType.Warn);
        table.setModified(true);
        assertEquals(MessageType.Error, levelOf(table, "表'T_DEMO'未指定聚集索引。"));
    }

    /**
     * Returns the level of the first item with exactly this text, or null if no item matches.
     */
    private static MessageType levelOf(Table table, String message) {
        for (ValidateResultItem item : table.validate()) {
            if (item.getMessage().equals(message)) {
                return item.getMessageType();
            }
        }
        return null;
    }
}
