/*
 * Flags a column of char type shorter than 100 characters that allows null, adding one result item
 * for that column. setRuleParameter picks the severity from the "level" entry and must run before
 * validate, because messageType stays null until it does. validate tests all three conditions
 * together. It then asks getErrorLevel for the final severity, which replaces an Error with the
 * column's own no-modified level when the column has not been modified.
 */
package kd.bos.datamodel.pdm.validationrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.Column;

/**
 * 字段类型应定义为非空（小于100的char and varchar）
 */
public class CharColumnIsNullRule implements ValidateRule<Column> {
    private MessageType messageType;

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map parameter) {
        String msgType = (String) parameter.get("level");
        // Only the exact string "warn" gives Warn. Any other value, including "WARN" or a missing
        // key, falls back to Error.
        if ("warn".equals(msgType)) {
            this.messageType = MessageType.Warn;
        } else {
            this.messageType = MessageType.Error;
        }
    }

    /**
     * 规则验证
     *
     * @param column
     * @return 返回验证结果列表
     */
    @Override
    public List<ValidateResultItem> validate(Column column) {
        List<ValidateResultItem> resultList = new ArrayList<>();
        // With the fixed limit, a char column of length 99 that allows null is reported, and one
        // of length 100 is not.
        if (column.getDataType().isCharType() && column.getLength() < 100
                && column.isAllowNull()) {
            resultList.add(new ValidateResultItem(getErrorLevel(column, messageType),
                    String.format("'%s'的字段'%s'应定义为非空。",
                            column.getTable().getNumber(), column.getNumber())));
        }
        return resultList;
    }

    private MessageType getErrorLevel(Column column, MessageType messageType) {
        // Only an Error on an unmodified column is swapped for the column's no-modified level. A
        // Warn passes through unchanged whether or not the column was modified.
        if (!column.isModified() && messageType == MessageType.Error) {
            return column.getNoModifiedErrorLevel();
        }
        return messageType;
    }
}
