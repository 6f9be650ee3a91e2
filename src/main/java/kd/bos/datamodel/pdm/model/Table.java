/*
 * Models a table with its columns, primary key and indexes, and checks them. The add and set
 * methods give each column, index and key a back-reference to this table. They reject duplicate
 * column and index names and blank index names at once. validate then collects findings for the
 * table name, every column, the key and the indexes, in that order, and ends with the inherited
 * checks.
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule;

public class Table extends PDMObject {
    private List<Column> columns = new ArrayList<>(10);
    private PrimaryKey primaryKey;
    private List<Index> indexes = new ArrayList<>(5);

    public final List<Column> getColumns() {
        return columns;
    }

    /**
     * Names compare ignoring case, so FID and fid clash; setTable runs before the column is
     * stored.
     */
    public void addColumn(Column col) {
        for (Column column : columns) {
            if (column.getNumber().equalsIgnoreCase(col.getNumber())) {
                throw new RuntimeException("字段名重复。");
            }
        }
        col.setTable(this);
        columns.add(col);
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    /**
     * primaryKey must not be null, since setTable is called on it right away; a later call
     * replaces the earlier key.
     */
    public void setPrimaryKey(PrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
        this.primaryKey.setTable(this);
    }

    public List<Index> getIndexes() {
        return indexes;
    }

    /**
     * The cluster clash is checked only against a key already set; a clustered key set after a
     * clustered index is caught later by validateIndex.
     */
    public void addIndex(Index ind) {
        if (ind.getNumber() == null || ind.getNumber().trim().length() == 0) {
            throw new RuntimeException("索引名不能为空。");
        }
        if (ind.isCluster() && primaryKey != null && primaryKey.isCluster()) {
            throw new RuntimeException("主键为聚集，索引不允许指定为聚集。");
        }
        for (Index index : indexes) {
            if (index.getNumber().equalsIgnoreCase(ind.getNumber())) {
                throw new RuntimeException("索引名重复。");
            }
        }
        ind.setTable(this);
        indexes.add(ind);
    }

    /**
     * True when the key or any index is clustered; a table with neither a key nor indexes gives
     * false.
     */
    public boolean hasCluster() {
        if (primaryKey != null) {
            if (primaryKey.isCluster()) {
                return true;
            }
        }
        for (Index item : indexes) {
            if (item.isCluster()) {
                return true;
            }
        }
        return false;
    }

    public Table(String number) {
        // A null or blank number throws; the number is stored untrimmed.
        if (number == null || number.trim().length() == 0) {
            throw new RuntimeException("未指定表名。");
        }
        this.number = number;
    }

    @Override
    public List<ValidateResultItem> validate() {
        //表名规则验证。
        PDMIdentifierRule tableNameRule = new PDMIdentifierRule();
        List<ValidateResultItem> resultList = tableNameRule.validate(getNumber());
        // An empty table is reported, but the key and index checks still run.
        if (getColumns().isEmpty()) {
            resultList.add(new ValidateResultItem(MessageType.Error, String.format("表'%s'未定义字段。", getNumber())));
        }
        for (Column col : getColumns()) {
            resultList.addAll(col.validate());
        }
        //主键验证。
        validatePK(resultList);
        //索引规则验证。
        validateIndex(resultList);
        resultList.addAll(super.validate());
        return resultList;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Table table = (Table) obj;
        // Columns and indexes compare in list order; the key may be null on both sides.
        return number.equals(table.number) && Objects.equals(primaryKey, table.primaryKey) && columns.equals(table.columns) && indexes.equals(table.indexes);
    }

    private void validatePK(List<ValidateResultItem> resultList) {
        if (primaryKey == null) {
            resultList.add(new ValidateResultItem(MessageType.Error, String.format("表'%s'未指定主键。", getNumber())));
        } else {
            resultList.addAll(primaryKey.validate());
        }
    }

    private void validateIndex(List<ValidateResultItem> resultList) {
        // This check comes before the empty-list return. A table with no indexes and no clustered
        // key therefore gets both this finding and the warning.
        if (!hasCluster()) {
            resultList.add(new ValidateResultItem(
                    getErrorLevel(MessageType.Error), String.format("表'%s'未指定聚集索引。", getNumber())));
        }
        List<String> idxes = new ArrayList<>(indexes.size());
        if (indexes.isEmpty()) {
            resultList.add(new ValidateResultItem(MessageType.Warn, String.format("表'%s'未指定索引。", getNumber())));
            return;
        }
        // The key-name and duplicate checks use exact case. For example, two entries named IDX_A
        // record the first in idxes and report the second as a duplicate.
        for (Index idx : indexes) {
            //校验聚集。
            if (idx.isCluster() && primaryKey != null) {
                if (primaryKey.isCluster()) {
                    resultList.add(new ValidateResultItem(MessageType.Error, String.format("表'%s'的主键为聚集，索引'%s'不允许定义为聚集。", getNumber(), idx.getNumber())));
                }
            }

            //校验索引名和主键重复。
            if (getPrimaryKey() != null && idx.getNumber().equals(getPrimaryKey().getNumber())) {
                resultList.add(new ValidateResultItem(MessageType.Error, String.format("表'%s'的索引名'%s'与主键名冲突。", getNumber(), idx.getNumber())));
            }
            //校验重复索引。
            if (idxes.contains(idx.getNumber())) {
                resultList.add(new ValidateResultItem(getErrorLevel(MessageType.Error), String.format("表'%s'有重复索引'%s'。", getNumber(), idx.getNumber())));
            } else {
                idxes.add(idx.getNumber());
            }

            //索引名规则验证。
            resultList.addAll(idx.validate());
        }
    }
}
