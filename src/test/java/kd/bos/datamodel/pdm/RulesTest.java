/*
 * Tests each configurable rule by calling it directly, without a validator, so no other rule adds
 * messages. Each rule is tried at its default limit, one step past it, and with a parameter that
 * moves the limit. The rule helper builds the parameter map from alternating keys and values and
 * applies it; with no arguments the map is empty and the defaults hold. Some parameters are passed
 * as strings and others as integers, as each test shows.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.Table;
import kd.bos.datamodel.pdm.validationrule.CharColumnIsNullRule;
import kd.bos.datamodel.pdm.validationrule.DecimalColumnIsNullRule;
import kd.bos.datamodel.pdm.validationrule.IndexColCountRule;
import kd.bos.datamodel.pdm.validationrule.IndexColLengthRule;
import kd.bos.datamodel.pdm.validationrule.IndexColReplicateRule;
import kd.bos.datamodel.pdm.validationrule.IndexNamePrefixRule;
import kd.bos.datamodel.pdm.validationrule.TableColCountRule;
import kd.bos.datamodel.pdm.validationrule.TableIndexCountRule;
import kd.bos.datamodel.pdm.validationrule.TableNameLengthRule;
import kd.bos.datamodel.pdm.validationrule.TableNamePrefixRule;

/**
 * The ten configurable rules, each at and past its limit and with a parameter.
 */
class RulesTest {

    /**
     * Arguments are read two at a time, key then value, so ("maxLength", 10) makes one entry. An
     * odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
     * ClassCastException.
     */
    private static <T> ValidateRule<T> rule(ValidateRule<T> rule, Object... keysAndValues) {
        Map<String, Object> parameter = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameter.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        rule.setRuleParameter(parameter);
        return rule;
    }

    /**
     * Pads the prefix with 'A' up to the requested length, so ("T_", 5) gives "T_AAA"; a prefix
     * already that long is returned unchanged.
     */
    private static String name(String prefix, int length) {
        StringBuilder name = new StringBuilder(prefix);
        while (name.length() < length) {
            name.append('A');
        }
        return name.toString();
    }

    /**
     * Builds T_WIDE with INT columns FI0, FI1 and so on, then NVARCHAR(10) columns FN0 and so on.
     * It has no key or index, so only the column count matters.
     */
    private static Table tableWithColumns(int intColumns, int nvarcharColumns) {
        Table table = new Table("T_WIDE");
        table.setName("T_WIDE");
        for (int i = 0; i < intColumns; i++) {
            table.addColumn(column("FI" + i, DataType.INT, 0, false, "0"));
        }
        for (int i = 0; i < nvarcharColumns; i++) {
            table.addColumn(column("FN" + i, DataType.NVARCHAR, 10, false, "' '"));
        }
        return table;
    }

    @Test
    void tableNameLength() {
        // The default maximum is 30 characters, so a 30-character name passes and 31 gives one
        // message; with maxLength 10, an 11-character name fails.
        ValidateRule<Table> rule = rule(new TableNameLengthRule());
        assertTrue(rule.validate(new Table(name("T_", 30))).isEmpty());
        assertEquals(Collections.singletonList("表名'" + name("T_", 31) + "'不符合规范，名称长度不能超过30位。"),
                messages(rule.validate(new Table(name("T_", 31)))));
        assertEquals(1, rule(new TableNameLengthRule(), "maxLength", 10).validate(new Table(name("T_", 11))).size());
    }

    @Test
    void tableNamePrefix() {
        // T_ and TK_ are accepted in either case. The prefix parameter replaces them rather than
        // adding to them, so with "X_", the name X_A passes and T_A fails.
        ValidateRule<Table> rule = rule(new TableNamePrefixRule());
        assertTrue(rule.validate(new Table("t_a")).isEmpty());
        assertTrue(rule.validate(new Table("TK_A")).isEmpty());
        assertEquals(Collections.singletonList("表名'X_A'不符合规范，名称应使用T_(t_)或者TK_(tk_)开头。"),
                messages(rule.validate(new Table("X_A"))));
        ValidateRule<Table> configured = rule(new TableNamePrefixRule(), "prefix", "X_");
        assertTrue(configured.validate(new Table("X_A")).isEmpty());
        assertEquals(1, configured.validate(new Table("T_A")).size());
    }

    @Test
    void tableColCountLeavesOutNvarchar() {
        // NVARCHAR columns are left out of the count, so 80 INT plus 5 NVARCHAR passes while 81
        // INT fails. colCount is given as the string "2", so three INT columns fail.
        ValidateRule<Table> rule = rule(new TableColCountRule());
        assertTrue(rule.validate(tableWithColumns(80, 5)).isEmpty());
        assertEquals(Collections.singletonList("表不应超过80个字段。table:T_WIDE"), messages(rule.validate(tableWithColumns(81, 0))));
        assertEquals(1, rule(new TableColCountRule(), "colCount", "2").validate(tableWithColumns(3, 0)).size());
    }

    @Test
    void tableIndexCount() {
        // The helper table already has IDX_T_DEMO_NAME, and the loop adds seven more, for 8 in
        // total, which is the default limit and passes. A ninth fails, and indexCount 9 allows it
        // again.
        Table table = table("T_DEMO");
        for (int i = 2; i <= 8; i++) {
            table.addIndex(index("IDX_T_DEMO_" + i, "FNAME", "F" + i));
        }
        ValidateRule<Table> rule = rule(new TableIndexCountRule());
        assertTrue(rule.validate(table).isEmpty());
        table.addIndex(index("IDX_T_DEMO_9", "FNAME"));
        assertEquals(Collections.singletonList("表'T_DEMO'索引不符合规范，索引个数不应超过8个。"), messages(rule.validate(table)));
        assertTrue(rule(new TableIndexCountRule(), "indexCount", 9).validate(table).isEmpty());
    }

    @Test
    void indexColReplicateComparesLeadingColumnsWithKeyAndIndexes() {
        Table table = table("T_DEMO");
        // A fresh helper table has no repeated columns. IDX_T_DEMO_ID leads with FID, as PK_T_DEMO
        // does, and is flagged despite its extra FNAME column. IDX_T_DEMO_NAME2 matches
        // IDX_T_DEMO_NAME. Both messages quote the column in lower case and come in the order the
        // indexes were added.
        ValidateRule<Table> rule = rule(new IndexColReplicateRule());
        assertTrue(rule.validate(table).isEmpty());
        table.addIndex(index("IDX_T_DEMO_ID", "FID", "FNAME"));
        table.addIndex(index("IDX_T_DEMO_NAME2", "FNAME"));
        assertEquals(Arrays.asList(
                "索引'IDX_T_DEMO_ID'定义的字段'fid'与'PK_T_DEMO'定义的字段相同。",
                "索引'IDX_T_DEMO_NAME2'定义的字段'fname'与'IDX_T_DEMO_NAME'定义的字段相同。"),
                messages(rule.validate(table)));
    }

    @Test
    void indexNamePrefixAndLength() {
        // Prefix and length are checked together. Lower-case idx_ is accepted, so the 30-character
        // name passes, and a 31-character IDX_ name fails on length alone, giving one message.
        ValidateRule<Index> rule = rule(new IndexNamePrefixRule());
        assertTrue(rule.validate(new Index(name("idx_", 30))).isEmpty());
        assertEquals(Collections.singletonList("索引名'" + name("IDX_", 31) + "'不符合规范，名称长度不能超过30位。"),
                messages(rule.validate(new Index(name("IDX_", 31)))));
        // A missing IDX_ prefix is a Warn while the index is unmodified and becomes an Error after
        // setModified(true). The prefix "KEY_" accepts the name, and maxLength 4 makes the
        // five-character IDX_A fail.
        Index unprefixed = new Index("KEY_A");
        List<ValidateResultItem> items = rule.validate(unprefixed);
        assertEquals(Collections.singletonList("索引名'KEY_A'不符合规范，名称应使用IDX_开头。"), messages(items));
        assertEquals(MessageType.Warn, items.get(0).getMessageType());
        unprefixed.setModified(true);
        assertEquals(MessageType.Error, rule.validate(unprefixed).get(0).getMessageType());
        assertTrue(rule(new IndexNamePrefixRule(), "prefix", "KEY_").validate(unprefixed).isEmpty());
        assertEquals(1, rule(new IndexNamePrefixRule(), "maxLength", 4).validate(new Index("IDX_A")).size());
    }

    @Test
    void indexColCount() {
        // The default limit is five columns, so five pass and six fail; with colCount 1, an index
        // of two columns fails.
        ValidateRule<Index> rule = rule(new IndexColCountRule());
        assertTrue(rule.validate(index("IDX_A", "F1", "F2", "F3", "F4", "F5")).isEmpty());
        assertEquals(Collections.singletonList("索引'IDX_A'的字段个数不应超过5个。"),
                messages(rule.validate(index("IDX_A", "F1", "F2", "F3", "F4", "F5", "F6"))));
        assertEquals(1, rule(new IndexColCountRule(), "colCount", 1).validate(index("IDX_A", "F1", "F2")).size());
    }

    @Test
    void indexColLengthFindsLongColumnsWhateverTheirCase() {
        // The rule reads column lengths from the table that holds the index, so both indexes are
        // added to a table with the columns. NVARCHAR(255) passes and 256 fails; colLength 256
        // lets 256 pass.
        Table table = table("T_DEMO");
        table.addColumn(column("FOK", DataType.NVARCHAR, 255, false, "' '"));
        table.addColumn(column("FLONG", DataType.NVARCHAR, 256, false, "' '"));
        Index ok = index("IDX_T_DEMO_OK", "FOK");
        Index longer = index("IDX_T_DEMO_LONG", "FLONG");
        table.addIndex(ok);
        table.addIndex(longer);
        ValidateRule<Index> rule = rule(new IndexColLengthRule());
        assertTrue(rule.validate(ok).isEmpty());
        assertEquals(Collections.singletonList("长度超过255的字段'FLONG'，不适合建索引（'IDX_T_DEMO_LONG'）。"),
                messages(rule.validate(longer)));
        assertTrue(rule(new IndexColLengthRule(), "colLength", 256).validate(longer).isEmpty());
    }

    @Test
    void charColumnIsNull() {
        // VARCHAR columns shorter than 100 must be NOT NULL, so length 99 fails and 100 passes.
        // The modified column gives an Error, and level "warn" lowers it to Warn; the message
        // starts with the table number.
        Table table = table("T_DEMO");
        Column shortChar = column("FSHORT", DataType.VARCHAR, 99, true, null);
        Column longChar = column("FLONG", DataType.VARCHAR, 100, true, null);
        table.addColumn(shortChar);
        table.addColumn(longChar);
        shortChar.setModified(true);
        List<ValidateResultItem> items = rule(new CharColumnIsNullRule()).validate(shortChar);
        assertEquals(Collections.singletonList("'T_DEMO'的字段'FSHORT'应定义为非空。"), messages(items));
        assertEquals(MessageType.Error, items.get(0).getMessageType());
        assertTrue(rule(new CharColumnIsNullRule()).validate(longChar).isEmpty());
        assertEquals(MessageType.Warn, rule(new CharColumnIsNullRule(), "level", "warn").validate(shortChar).get(0).getMessageType());
    }

    @Test
    void decimalColumnIsNull() {
        // A nullable DECIMAL column fails and a NOT NULL one passes, with no length boundary as in
        // the char rule. The modified column gives an Error, which level "warn" lowers to Warn.
        Table table = table("T_DEMO");
        Column nullable = decimal("FAMOUNT", 18, 2, true, null);
        Column notNull = decimal("FPRICE", 18, 2, false, "0");
        table.addColumn(nullable);
        table.addColumn(notNull);
        nullable.setModified(true);
        List<ValidateResultItem> items = rule(new DecimalColumnIsNullRule()).validate(nullable);
        assertEquals(Collections.singletonList("T_DEMO数值型字段'FAMOUNT'应定义为非空。"), messages(items));
        assertEquals(MessageType.Error, items.get(0).getMessageType());
        assertTrue(rule(new DecimalColumnIsNullRule()).validate(notNull).isEmpty());
        assertEquals(MessageType.Warn, rule(new DecimalColumnIsNullRule(), "level", "warn").validate(nullable).get(0).getMessageType());
    }
}
