/*
 * Checks an index name against two conventions, a maximum length and a required prefix, and can
 * report both for the same index. The defaults are 30 characters and "IDX_", and setRuleParameter
 * can replace each one. A length violation is always Error. A prefix violation goes through
 * getErrorLevel, which uses the index's no-modified level when the index is unmodified.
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
 * 索引名字以IDX_开头 & 名称长度应不超过30位
 */
public class IndexNamePrefixRule implements ValidateRule<Index> {
    private int maxLength = 30;
    private String prefix = "IDX_";

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
        Object maxLengthConfigVal = parameter.get("maxLength");
        if (maxLengthConfigVal != null) {
            this.maxLength = Integer.parseInt(maxLengthConfigVal.toString());
        }
        Object prefixVal = parameter.get("prefix");
        if (prefixVal != null) {
            // The prefix is kept exactly as given, while the index name is upper-cased before the
            // comparison.
            this.prefix = prefixVal.toString();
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
        String indexName = index.getNumber();
        List<ValidateResultItem> resultList = new ArrayList<>();
        // With the default of 30, a 31-character name yields one Error.
        if (indexName.length() > maxLength) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("索引名'%s'不符合规范，名称长度不能超过%d位。",
                            indexName, maxLength)));
        }
        // The comparison ignores the name's case: "idx_order" becomes "IDX_ORDER" and passes the
        // default prefix. The message text always names IDX_, whatever prefix is configured.
        if (!indexName.toUpperCase().startsWith(prefix)) {
            resultList.add(new ValidateResultItem(getErrorLevel(index, MessageType.Error),
                    String.format("索引名'%s'不符合规范，名称应使用IDX_开头。", indexName)));
        }
        return resultList;
    }

    private MessageType getErrorLevel(Index index, MessageType messageType) {
        // The incoming severity is kept only for a modified index.
        if (!index.isModified()) {
            return index.getNoModifiedErrorLevel();
        }
        return messageType;
    }
}
