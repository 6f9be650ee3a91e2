/*
 * Checks a name against one pattern: an ASCII letter first, then only ASCII letters, digits or
 * underscores. A failing name gives one Error item and a passing name gives an empty, mutable
 * list, so callers can append to either.
 */
package kd.bos.datamodel.pdm.validationrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;

/**
 * 名称应以字母开头，只能包含字母、数字和下划线
 */
public class PDMIdentifierRule implements ValidateRule<String> {
    private static final Pattern IDENTIFIER = Pattern.compile("^[A-Za-z][A-Za-z0-9_]*$");

    /**
     * 本规则没有参数。
     */
    @Override
    public void setRuleParameter(Map<String, Object> parameter) {
    }

    /**
     * 规则验证
     *
     * @param name
     * @return 返回验证结果列表，调用方可继续添加
     */
    @Override
    public List<ValidateResultItem> validate(String name) {
        List<ValidateResultItem> resultList = new ArrayList<>();
        // A null name fails rather than throwing, and the message then shows it as "null". For
        // example, "T_A1" passes, while "1T" and "T-A" each give one item.
        if (name == null || !IDENTIFIER.matcher(name).matches()) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("名称'%s'不符合规范，应以字母开头，只能包含字母、数字和下划线。", name)));
        }
        return resultList;
    }
}
