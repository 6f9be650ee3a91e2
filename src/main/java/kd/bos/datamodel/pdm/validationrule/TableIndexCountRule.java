/*
 * Reports one Error when a table has more indexes than a limit, which is eight by default or the
 * "indexCount" parameter. Only the size of the table's index list is checked, so the result does
 * not depend on any individual index.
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
 * 索引个数不超过8个
 */
public class TableIndexCountRule implements ValidateRule<Table> {
    int indexCount = 8;

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
        Object indexCountConfigVal = parameter.get("indexCount");
        if (indexCountConfigVal != null) {
            // A non-numeric value makes parseInt throw NumberFormatException, and a missing key
            // keeps the default.
            this.indexCount = Integer.parseInt(indexCountConfigVal.toString());
        }
    }


    /**
     * 规则验证
     * @return 返回验证结果列表
     */
    @Override
    public List< ValidateResultItem > validate (Table table){
        List< ValidateResultItem > resultList = new ArrayList<>();
        int idxSize = table.getIndexes().size();
        // With the default of 8, a table with 8 indexes passes and one with 9 yields an Error that
        // quotes the limit.
        if (idxSize > indexCount) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("表'%s'索引不符合规范，索引个数不应超过%d个。",
                            table.getNumber(), indexCount)));
        }
        return resultList;
    }
}
