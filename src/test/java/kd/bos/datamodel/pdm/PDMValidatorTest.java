/*
 * Tests PDMValidator, which runs its configured rules over a list of model objects and returns one
 * result per object, in input order. The cases cover the default table and index rules, a caller's
 * rule class added by name for an object kind, and how the level set for unmodified objects
 * decides success. Each validator is configured before validate runs, and later settings apply to
 * later calls on the same objects.
 */
package kd.bos.datamodel.pdm;

import static kd.bos.datamodel.pdm.Models.column;
import static kd.bos.datamodel.pdm.Models.index;
import static kd.bos.datamodel.pdm.Models.lines;
import static kd.bos.datamodel.pdm.Models.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.model.validator.IValidateResult;
import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.PDMObject;
import kd.bos.datamodel.pdm.model.PDMValidator;
import kd.bos.datamodel.pdm.model.Table;
import kd.bos.exception.KDException;

class PDMValidatorTest {

    /**
     * A caller's own rule, as addRule takes it: every table needs a comment.
     */
    public static class TableCommentRule implements ValidateRule<Table> {
        @Override
        public void setRuleParameter(Map<String, Object> parameter) {
        }

        @Override
        public List<ValidateResultItem> validate(Table table) {
            // Helper tables are built without a comment, so this rule fails every one of them.
            if (table.getComment() != null) {
                return Collections.emptyList();
            }
            return Collections.singletonList(new ValidateResultItem(MessageType.Error, "no comment: " + table.getNumber()));
        }
    }

    @Test
    void configuredRulesFailABadlyNamedTableAndPassAGoodOne() {
        // BAD_TABLE breaks the table prefix rule and its new index BAD_IDX the index prefix rule;
        // the index's finding is listed before the table's own in the table's result.
        Table bad = table("BAD_TABLE");
        bad.addColumn(column("FCODE", DataType.VARCHAR, 20, false, "' '"));
        bad.addIndex(index("BAD_IDX", "FCODE"));
        PDMValidator validator = new PDMValidator();
        // The result still fails even with Warn here, so at least one finding on BAD_TABLE stays
        // an Error.
        validator.setNoModifiedErrorLevel(MessageType.Warn);

        List<IValidateResult> results = validator.validate(Arrays.<PDMObject>asList(bad, table("T_GOOD")));
        assertFalse(results.get(0).isSuccess());
        // The result's object id is the table number.
        assertEquals("BAD_TABLE", results.get(0).getObjectId());
        assertEquals(lines("索引名'BAD_IDX'不符合规范，名称应使用IDX_开头。",
                "表名'BAD_TABLE'不符合规范，名称应使用T_(t_)或者TK_(tk_)开头。"), results.get(0).getMessage());
        // A passing object still gets a result, with an empty message.
        assertTrue(results.get(1).isSuccess());
        assertEquals("", results.get(1).getMessage());
    }

    @Test
    void addRuleAddsACallersRuleAndRefusesUnknownOnes() throws Exception {
        PDMValidator validator = new PDMValidator();
        validator.setNoModifiedErrorLevel(MessageType.Warn);
        // addRule takes an object kind and a rule class name and loads the class by name. An
        // unknown class throws KDException and an unknown kind throws a RuntimeException.
        validator.addRule("Table", TableCommentRule.class.getName());
        Table table = table("T_DEMO");
        // The caller's rule runs alongside the built-in ones, and its message is the only one
        // because the helper table passes every built-in check.
        IValidateResult result = validator.validate(Collections.<PDMObject>singletonList(table)).get(0);
        assertFalse(result.isSuccess());
        assertEquals("no comment: T_DEMO", result.getMessage());

        assertThrows(KDException.class, () -> validator.addRule("Table", "kd.bos.NoSuchRule"));
        assertThrows(RuntimeException.class, () -> validator.addRule("View", TableCommentRule.class.getName()));
    }

    @Test
    void noModifiedErrorLevelAppliesToUnmodifiedObjectsOnly() {
        // A nullable VARCHAR(20) column falls under the char not-null rule, which RulesTest shows
        // applies to lengths below 100; adding it to a table gives the message its table number.
        Column column = column("FCODE", DataType.VARCHAR, 20, true, null);
        table("T_DEMO").addColumn(column);
        List<PDMObject> objects = Collections.<PDMObject>singletonList(column);
        // After a validator with default settings has run, the column's own validate still reports
        // this finding as Warn.
        new PDMValidator().validate(objects);
        assertEquals(MessageType.Warn, column.validate().get(0).getMessageType());
        PDMValidator validator = new PDMValidator();

        // At Warn the finding leaves the result successful; raising the level to Error makes the
        // same unmodified column fail.
        validator.setNoModifiedErrorLevel(MessageType.Warn);
        IValidateResult result = validator.validate(objects).get(0);
        assertTrue(result.isSuccess());
        assertEquals("'T_DEMO'的字段'FCODE'应定义为非空。", result.getMessage());

        validator.setNoModifiedErrorLevel(MessageType.Error);
        assertFalse(validator.validate(objects).get(0).isSuccess());

        // Once the column is marked modified, the finding is an Error even at Warn, so the result
        // fails again.
        validator.setNoModifiedErrorLevel(MessageType.Warn);
        column.setModified(true);
        assertFalse(validator.validate(objects).get(0).isSuccess());
    }
}
