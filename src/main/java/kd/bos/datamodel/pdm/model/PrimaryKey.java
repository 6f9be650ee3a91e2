/*
 * Models a table's primary-key constraint: its name, its ordered column names, its cluster flag
 * and its owning table. Table.setPrimaryKey sets the owner, which validate needs for its messages
 * and its naming check. toString renders the constraint as DDL text.
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidationException;
import kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule;

public class PrimaryKey extends PDMObject {

    /**
     * 列名。
     */
    private List<String> colNumbers = new ArrayList<>();
    /**
     * 是否为聚集索引。
     */
    private boolean isCluster;
    /**
     * 约束类型。
     */
    private ConstraintType consType = ConstraintType.PRIMARY_KEY;
    /**
     * 表名。
     */
    private String tableNumber;
    /**
     * 比较时是否忽略聚集。
     */
    private boolean ignoreCompareCluster;

    private Table table;

    /**
     * Rejects a null or blank name with ValidationException; the name is stored as given,
     * untrimmed.
     */
    public PrimaryKey(String pkNumber) {
        if (pkNumber == null || pkNumber.trim().length() < 1) {
            throw new ValidationException("未定义主键名。");
        }
        this.number = pkNumber;
    }

    /**
     * Duplicates and order are kept as given; order matters to equals and toString.
     */
    public void addCol(String colNumber) {
        colNumbers.add(colNumber);
    }

    public int getColumnCount() {
        return colNumbers.size();
    }

    /**
     * Returns the internal list itself, so changes made through it change this key.
     */
    public List<String> getColNumbers() {
        return colNumbers;
    }

    public boolean isCluster() {
        return isCluster;
    }

    public void setCluster(boolean cluster) {
        isCluster = cluster;
    }

    public ConstraintType getConsType() {
        return consType;
    }

    public void setIgnoreCompareCluster(boolean ignoreCompareCluster) {
        this.ignoreCompareCluster = ignoreCompareCluster;
    }

    void setTable(Table table) {
        this.table = table;
        // The copied number feeds both the error messages and the PK_ naming rule.
        tableNumber = table.getNumber();
    }

    @Override
    public List<ValidateResultItem> validate() {
        PDMIdentifierRule identifierRule = new PDMIdentifierRule();
        List<ValidateResultItem> resultList = identifierRule.validate(getNumber());
        // An empty column list is reported, but the naming check still runs.
        if (colNumbers.isEmpty()) {
            resultList.add(new ValidateResultItem(MessageType.Error, String.format("Table'%s'的主键'%s'未指定字段。", tableNumber, number)));
        }
        // Needs setTable to have been called. The first two characters (all of a shorter name) are
        // dropped: table "T_SEC_USER" gives suffix "SEC_USER", so both
        // "PK_T_SEC_USER" and "PK_SEC_USER" pass.
        String pkSuffix = tableNumber.substring(Math.min(2, tableNumber.length())).toUpperCase(Locale.ENGLISH);
        String pkNumber = number.toUpperCase(Locale.ENGLISH);
        if (!pkNumber.startsWith("PK_") || !pkNumber.endsWith(pkSuffix)) {
            // This finding's level goes through getErrorLevel, while the empty-column finding is
            // always Error.
            resultList.add(new ValidateResultItem(getErrorLevel(MessageType.Error), String.format("Table'%s'的主键'%s'命名不规范，应为PK_%s。", tableNumber, number, pkSuffix)));
        }

        resultList.addAll(super.validate());
        return resultList;
    }

    @Override
    public String toString() {
        String pkcols = String.join(",", colNumbers);
        // Example: key PK_SEC_USER with columns FID and FNAME gives CONSTRAINT PK_SEC_USER PRIMARY
        // KEY (FID,FNAME).
        return String.format("CONSTRAINT %s PRIMARY KEY (%s)", getNumber(), pkcols);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PrimaryKey pk = (PrimaryKey) obj;
        // Names compare case-sensitively and columns in order. The cluster flag is skipped
        // whenever this key, not the other, has ignoreCompareCluster set, so a.equals(b) and
        // b.equals(a) can differ.
        boolean isEqual = number.equals(pk.number) && consType == pk.consType && colNumbers.equals(pk.colNumbers);
        if (!ignoreCompareCluster) {
            isEqual = isEqual && isCluster == pk.isCluster;
        }
        return isEqual;
    }
}
