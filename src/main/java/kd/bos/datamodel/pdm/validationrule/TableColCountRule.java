/*
 * Counts a table's columns, leaves out those of NVARCHAR type, and reports one Error when the
 * remainder exceeds a limit. The limit is 80 by default or the "colCount" parameter. At most one
 * result item is produced per table.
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
import kd.bos.datamodel.pdm.model.Table;

/**
 *表不应超过80个字段（nvarchar字段不计入；剩余字段数计算后不应超过80）
 */
public class TableColCountRule implements ValidateRule<Table> {
    int colCountInTable = 80;
    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
        Object colCountConfigVal = parameter.get("colCount");
        if (colCountConfigVal != null) {
            this.colCountInTable = Integer.parseInt(colCountConfigVal.toString());
        }
    }

    /**
     * 规则验证
     * @return 返回验证结果列表
     */
    @Override
    public List< ValidateResultItem > validate (Table table){
        List< ValidateResultItem > resultList = new ArrayList<>();
        int nvarcharColCount = 0;
        List< Column > columns = table.getColumns();
        for (Column item : columns) {
            // NVARCHAR is matched by identity, so other character types still count toward the
            // limit.
            if (item.getDataType() == DataType.NVARCHAR){
                nvarcharColCount++;
            }
        }
        // For example, 90 columns with 12 NVARCHAR leaves 78, which passes the default of 80. With
        // only 5 NVARCHAR it leaves 85, which is reported.
        if (columns.size() - nvarcharColCount > colCountInTable) {
            // This message identifies the table by getName, whereas the other table rules use
            // getNumber.
            resultList.add(new ValidateResultItem(MessageType.Error,"表不应超过" + colCountInTable + "个字段。table:" + table.getName()));
        }
        return resultList;
    }


}
