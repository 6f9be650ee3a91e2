/*
 * Reports indexes in a table whose leading column repeats the leading column of the primary key or
 * of an earlier index. A map from leading column name to the first object that claimed it is
 * seeded with the primary key. It is then filled in the order of the index list. Each later index
 * that hits a name already taken yields one Error naming both objects, and the first claimant
 * stays in the map.
 */
package kd.bos.datamodel.pdm.validationrule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PDMObject;
import kd.bos.datamodel.pdm.model.Table;

/**
 * 不同索引不能定义相同的字段
 */
public class IndexColReplicateRule implements ValidateRule<Table> {

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
    }

    /**
     * 规则验证
     * @return 返回验证结果列表
     */
    @Override
    public List<ValidateResultItem> validate(Table table) {
        Map<String, PDMObject> cols = new HashMap<>();
        List<ValidateResultItem> resultList = new ArrayList<>();
        // A missing primary key, or one with no columns, leaves the map empty, so only indexes
        // compete for names.
        if (table.getPrimaryKey() != null && table.getPrimaryKey().getColNumbers().size() > 0) {
            // The primary key's first column is stored lower-cased, while index columns below are
            // looked up and stored as given.
            cols.put(table.getPrimaryKey().getColNumbers().get(0).toLowerCase(),
                    table.getPrimaryKey());
        }
        List<Index> indexes = table.getIndexes();
        for (Index idx : indexes) {
            // An index with no columns is skipped and never claims a name.
            if (idx.getColNumbers().size() > 0) {
                String col = idx.getColNumbers().get(0);
                PDMObject existIndex = cols.get(col);
                // If indexes A, B and C all start with column x, A is stored, and both B and C are
                // reported against A.
                if (existIndex != null) {
                    resultList.add(new ValidateResultItem(MessageType.Error,
                            String.format("索引'%s'定义的字段'%s'与'%s'定义的字段相同。",
                                    idx.getNumber(), col, existIndex.getNumber())));
                } else {
                    cols.put(col, idx);
                }
            }
        }
        return resultList;
    }
}
