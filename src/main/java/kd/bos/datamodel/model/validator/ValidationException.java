/*
 * Unchecked exception that only passes a message to RuntimeException.
 */
package kd.bos.datamodel.model.validator;

public class ValidationException extends RuntimeException
{
    public ValidationException(String msg)
    {
        super(msg);
    }
}
