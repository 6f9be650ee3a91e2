/*
 * Holds a physical data model whose items are packages and tables. getTables flattens the tables
 * out of nested packages, and validate reports tables left at the top level instead of inside a
 * package.
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.DMObject;
import kd.bos.datamodel.DataModel;
import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.model.validator.Validator;

public class PDModel extends DataModel implements Validator {
    private List<Table> tables;

    /**
     * Computed on the first call and then reused, so items added after that call do not appear in
     * the returned list.
     */
    public List<Table> getTables() {
        if (tables == null) {
            List<Table> tempTables = new ArrayList<>(10);
            for (DMObject dmObject : getItems()) {
                tempTables.addAll(fetchTable(dmObject));
            }
            tables = tempTables;
        }
        return tables;
    }

    public void addPackage(kd.bos.datamodel.Package pdmPackage) {
        this.getItems().add(pdmPackage);
    }

    @Override
    public void addValidateRule(ValidateRule rule) {

    }

    @Override
    public List<ValidateResultItem> validate() {
        // Only direct items are checked; a table nested in any package passes, and a model with no
        // top-level tables returns an empty list.
        List<ValidateResultItem> validateItemList = new ArrayList<>(1);
        for (DMObject dmObject : getItems()) {
            if (dmObject instanceof Table) {
                ValidateResultItem item =
                        new ValidateResultItem(MessageType.Error,
                                String.format("表（%s）没有归属到包，表必须定义在包内。", dmObject.getName()));
                validateItemList.add(item);
            }
        }
        return validateItemList;
    }

    /**
     * Depth-first: a package contributes the tables of all its items recursively, a table
     * contributes itself, and any other item contributes nothing.
     */
    private List<Table> fetchTable(DMObject dmObject) {
        List<Table> tableList = new ArrayList<>(10);
        if (dmObject instanceof kd.bos.datamodel.Package) {
            for (DMObject object : ((kd.bos.datamodel.Package) dmObject).getItem()) {
                tableList.addAll(fetchTable(object));
            }
        } else if (dmObject instanceof Table) {
            tableList.add((Table) dmObject);
        }
        return tableList;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
