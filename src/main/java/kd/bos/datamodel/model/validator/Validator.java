/*
 * Accepts validation rules and returns collected result items from validate.
 */
package kd.bos.datamodel.model.validator;

import java.util.List;

public interface Validator {

    void addValidateRule(ValidateRule rule);

    List<ValidateResultItem> validate();
}
