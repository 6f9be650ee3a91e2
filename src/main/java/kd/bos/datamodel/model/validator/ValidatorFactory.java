/*
 * Declares a public class with no fields or methods.
 */
package kd.bos.datamodel.model.validator;

public class ValidatorFactory {
}
