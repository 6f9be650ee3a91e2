/*
 * Requires a table name to start, ignoring case, with either the configured prefix or "TK_", and
 * reports one Error otherwise. The prefix defaults to "T_". setRuleParameter stores any
 * replacement upper-cased so that it lines up with the upper-cased name.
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
 * 名字应以T_(t_)或者TK_(tk_)开头
 */
public class TableNamePrefixRule implements ValidateRule<Table> {
    private String prefix = "T_";

    /**
     * 设置规则参数
     *
     * @param parameter
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
        // A configured prefix, upper-cased like the name, replaces "T_" but not the fixed "TK_"
        // alternative.
        Object prefixVal = parameter.get("prefix");
        if (prefixVal != null) {
            this.prefix = prefixVal.toString().toUpperCase();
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
        String tableName = table.getNumber();
        List<ValidateResultItem> resultList = new ArrayList<>();
        // Both checks must fail before an error is reported: "t_order" and "tk_item" pass, while
        // "order" fails. The message always names T_ and TK_, even when a different prefix is
        // configured.
        if (!tableName.toUpperCase().startsWith(prefix)
                && !tableName.toUpperCase().startsWith("TK_")) {
            String message = String.format("表名'%s'不符合规范，名称应使用T_(t_)或者TK_(tk_)开头。"
                    , tableName);
            resultList.add(new ValidateResultItem(MessageType.Error, message));
        }
        return resultList;
    }
}
