/*
 * Rules take a parameter map, then check a target, returning result items.
 */
package kd.bos.datamodel.model.validator;

import java.util.List;
import java.util.Map;

/**
 * 校验接口。
 *
 */
public interface ValidateRule<T> {

    void setRuleParameter(Map<String, Object> parameter);

    List<ValidateResultItem> validate(T target);

}
