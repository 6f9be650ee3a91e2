/*
 * Declares read access to a success flag, message and object id.
 */
package kd.bos.datamodel.model.validator;

public interface IValidateResult {
    boolean isSuccess();
    String getMessage();
    Object getObjectId();
}
