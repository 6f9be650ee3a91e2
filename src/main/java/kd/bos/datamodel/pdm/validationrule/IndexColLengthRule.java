/*
 * Reports each column that an index covers and whose length exceeds a limit, which is 255 by
 * default or the "colLength" parameter. validate first copies the index's column names into a set
 * for fast lookup. It then walks the columns of the index's table, so each offending column gets
 * its own result item. Severity starts as Error, and getErrorLevel replaces it with the index's
 * no-modified level when the index is unmodified.
 */
package kd.bos.datamodel.pdm.validationrule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.Index;

/**
 * 不能对长度超过255的字段建索引（DBA）
 */
public class IndexColLengthRule implements ValidateRule<Index> {
    private int colLength = 255;

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
        Object colLengthConfigVal = parameter.get("colLength");
        if (colLengthConfigVal != null) {
            this.colLength = Integer.parseInt(colLengthConfigVal.toString());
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
        // The set is sized to the number of names. Repeated names collapse, so a table column is
        // reported at most once per index.
        Set<String> cols = new HashSet<>(index.getColNumbers().size());
        for (String col : index.getColNumbers()) {
            cols.add(col);
        }
        List<ValidateResultItem> resultList = new ArrayList<>();
        for (Column col : index.getTable().getColumns()) {
            // The table column's name is lower-cased before the lookup, and the index names are
            // compared exactly as stored. With the default limit, a length of 256 is reported and
            // 255 is not.
            if (cols.contains(col.getNumber().toLowerCase()) && col.getLength() > colLength) {
                resultList.add(new ValidateResultItem(
                        getErrorLevel(index, MessageType.Error),
                        String.format("长度超过%d的字段'%s'，不适合建索引（'%s'）。",
                                colLength, col.getNumber(), index.getNumber())));
            }
        }
        return resultList;
    }
    private MessageType getErrorLevel(Index index, MessageType messageType) {
        // Unlike the column rules, any unmodified index takes its own level, whatever severity was
        // passed in.
        if (!index.isModified() ) {
            return index.getNoModifiedErrorLevel();
        }
        return messageType;
    }
}
