/*
 * Reports one Error when a table's number is longer than a limit, which is 30 characters by
 * default or the "maxLength" parameter. The outcome does not depend on whether the table was
 * modified.
 */
package kd.bos.datamodel.pdm.validationrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.Table;

/**
 * 名称长度应不超过30位
 */
public class TableNameLengthRule implements ValidateRule<Table> {
    private int maxLength = 30;

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
        Object maxLengthConfigVal = parameter.get("maxLength");
        if (maxLengthConfigVal != null) {
            // A value that is not numeric makes parseInt throw NumberFormatException.
            this.maxLength = Integer.parseInt(maxLengthConfigVal.toString());
        }
    }


    /**
     * 规则验证
     *
     * @param table
     * @return 返回验证结果列表
     */
    @Override
    public List<ValidateResultItem> validate(Table table) {
        List<ValidateResultItem> resultList = new ArrayList<>();
        String tableName = table.getNumber();
        // With the default, a 30-character name passes and a 31-character name is reported.
        if (tableName.length() > maxLength) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("表名'%s'不符合规范，名称长度不能超过%d位。",
                            tableName, maxLength)));
        }
        return resultList;
    }

}
