/*
 * Flags a column of DECIMAL type that allows null, adding one result item for that column.
 * setRuleParameter sets the severity from the "level" entry and has to be called before validate,
 * since messageType is null until then. The final severity comes from getErrorLevel. That method
 * exchanges an Error for the column's no-modified level when the column is unmodified, and leaves
 * every other case as configured.
 */
package kd.bos.datamodel.pdm.validationrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.DataType;

/**
 * 数值类型字段应定义为非空
 */
public class DecimalColumnIsNullRule implements ValidateRule<Column> {
    private MessageType messageType;

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map parameter) {
        String msgType = (String) parameter.get("level");
        // The comparison is exact and case-sensitive. Anything other than "warn", including a
        // missing "level" entry, results in Error.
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
        // The data type is matched by identity against the DECIMAL constant. Unlike the char rule,
        // no length limit applies, so every nullable decimal column is reported.
        if (column.getDataType() == DataType.DECIMAL && column.isAllowNull()) {
            resultList.add(new ValidateResultItem(getErrorLevel(column, messageType),
                    String.format("%s数值型字段'%s'应定义为非空。",
                            column.getTable().getNumber(), column.getNumber())));
        }
        return resultList;
    }

    private MessageType getErrorLevel(Column column, MessageType messageType) {
        // A Warn is returned as is. Only an Error on an unmodified column takes the column's own
        // no-modified level.
        if (!column.isModified() && messageType == MessageType.Error) {
            return column.getNoModifiedErrorLevel();
        }
        return messageType;
    }
}
