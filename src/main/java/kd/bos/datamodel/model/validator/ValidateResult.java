/*
 * Gathers every finding for one validated object under an id the caller sets. Items only
 * accumulate, so repeated addValidateResultItem calls append. A result succeeds unless some item
 * has Error level, so an empty result succeeds. Its message joins the items' messages with the
 * platform line separator and is an empty string when there are none.
 */
package kd.bos.datamodel.model.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 校验结果：一个对象的全部校验结果项。
 */
public class ValidateResult implements IValidateResult {

    private Object objectId;

    private List<ValidateResultItem> items = new ArrayList<>();

    public void setObjectId(Object objectId) {
        this.objectId = objectId;
    }

    @Override
    public Object getObjectId() {
        return objectId;
    }

    public void addValidateResultItem(List<ValidateResultItem> resultItems) {
        items.addAll(resultItems);
    }

    /**
     * Warnings alone still count as success.
     */
    @Override
    public boolean isSuccess() {
        for (ValidateResultItem item : items) {
            if (item.getMessageType() == MessageType.Error) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getMessage() {
        return items.stream().map(ValidateResultItem::getMessage).collect(Collectors.joining(System.lineSeparator()));
    }
}
