/*
 * Reports an index whose column list is longer than a limit. The limit is five unless
 * setRuleParameter supplies a "colCount" entry. The result is always Error, with no change of
 * severity for unmodified indexes.
 */
package kd.bos.datamodel.pdm.validationrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.Index;

/**
 * 索引定义的字段的个数不超过5个
 */
public class IndexColCountRule implements ValidateRule<Index> {
    private int colCount = 5;

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
        Object colCountConfigVal = parameter.get("colCount");
        if (colCountConfigVal != null) {
            // The value is read through toString, so either an Integer or a numeric string is
            // accepted. A non-numeric value makes parseInt throw NumberFormatException.
            this.colCount = Integer.parseInt(colCountConfigVal.toString());
        }
    }

    /**
     * 规则验证
     *
     * @param index
     * @return 返回验证结果列表
     */
    @Override
    public List<ValidateResultItem> validate(Index index) {
        List<ValidateResultItem> resultList = new ArrayList<>();
        // Every entry in the column list counts toward the total.
        int idxColCount = index.getColNumbers().size();
        // With the default of 5, an index on 5 columns passes and one on 6 columns yields a single
        // Error that quotes the limit.
        if (idxColCount > colCount) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("索引'%s'的字段个数不应超过%d个。", index.getNumber(), colCount)));
        }
        return resultList;
    }
}
