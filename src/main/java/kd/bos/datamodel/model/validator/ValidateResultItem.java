/*
 * Pairs a MessageType with a message text, both fixed at construction and exposed only through
 * getters.
 */
package kd.bos.datamodel.model.validator;

/**
 * 校验结果项
 */
public class ValidateResultItem
{
    private String message;

    public String getMessage() { return message; }

    private MessageType messageType;

    public MessageType getMessageType() { return messageType; }

    public ValidateResultItem(MessageType messageType, String message) {
        this.messageType = messageType;
        this.message = message;
    }
}
