/*
 * Describes a table index: its name, unique and cluster flags, ordered key columns, the subset
 * sorted descending, and its owning Table. addColumn keeps names lower-cased and unique while
 * recording order; validate requires at least one column on top of the identifier rule and
 * registered rules, and equals and toString are built from the same column lists. toString renders
 * a fragment such as NAME ON TABLE (a,b DESC).
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule;

/**
 * PDM索引
 */
public class Index extends PDMObject {

    /**
     * 是否唯一索引。
     */
    private boolean isUnique;

    /**
     * 是否唯一索引。
     */
    public boolean isUnique() {
        return isUnique;
    }

    /**
     * 设定是否为唯一索引。
     */
    public void setUnique(boolean unique) {
        isUnique = unique;
    }

    /**
     * 聚集索引标识。
     */
    private boolean isCluster;

    /**
     * 聚集索引标识。
     */
    public boolean isCluster() { return isCluster; }

    /**
     * 设定聚集索引标识。
     */
    public void setCluster(boolean cluster) {
        isCluster = cluster;
    }

    /**
     * 索引列。
     */
    private List<String> colNumbers = new ArrayList<String>(8);

    /**
     * 获取索引列，包括降序索引。
     */
    public List<String> getColNumbers() {return colNumbers; }

    /**
     * 降序索引列。
     */
    private List<String> descCols = new ArrayList<String>(8);

    /**
     * Read-only view; descending columns change only through addColumn.
     */
    public List<String> getColDescs() {
        return Collections.unmodifiableList(descCols);
    }

    private Table table;

    /**
     * 索引所引的表。
     */
    public Table getTable() {
        return table;
    }

    /**
     * Requires a non-null table, since its number is read and cached here.
     */
    void setTable(Table table) {
        this.table=table;
        this.tableNumber=table.getNumber();
}

    /**
     * 索引所引的表。
     */
    private String tableNumber;

    /**
     * Reads the live table number rather than the cached tableNumber, and returns an empty string
     * before a table is set.
     */
    String getTabNumber()
    {
        return table == null ? "" : table.getNumber();
    }

    public Index(String idxNumber) {
        this.number=idxNumber;
    }

    /**
     * 添加索引列。
     */
    public void addColumn(String colNumber, boolean isAsc){
        // Re-adding a column moves it to the end, e.g. adding a, b, then a again gives [b, a];
        // names are lower-cased so A and a are the same column.
        this.colNumbers.remove(colNumber.toLowerCase());
        this.colNumbers.add(colNumber.toLowerCase());

        // A column later re-added as ascending keeps its earlier DESC mark, since descCols only
        // changes when isAsc is false.
        if (!isAsc){
            this.descCols.remove(colNumber.toLowerCase());
            this.descCols.add(colNumber.toLowerCase());
        }
    }

    @Override
    public List<ValidateResultItem> validate() {
        PDMIdentifierRule identifierRule = new PDMIdentifierRule();

        List<ValidateResultItem> resultItemList = identifierRule.validate(getNumber());
        // An index with no columns is an error; toString also needs at least one column.
        if (colNumbers.isEmpty()) {
            resultItemList.add(new ValidateResultItem(MessageType.Error,String.format("索引%s的列未定义。" , getNumber())));
        }

        resultItemList.addAll(super.validate());
        return resultItemList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Index index = (Index)o;
        // Order matters in both column lists, and tables are compared by their current number, so
        // two indexes without a table match on that part.
        return getTabNumber().equals(index.getTabNumber()) &&
            number.equals(index.number) &&
            isCluster == index.isCluster() &&
            isUnique == index.isUnique() &&
            colNumbers.equals(index.colNumbers) &&
            descCols.equals(index.descCols);
    }

    @Override
    public String toString() {
        StringBuilder cols = new StringBuilder();

        // Assumes at least one column; for columns [a, b] with b descending the list reads a,b
        // DESC.
        cols.append(colNumbers.get(0));
        for(String col:descCols){
            if (col.equals(colNumbers.get(0))){cols.append(" DESC");break;}
        }

        for (int i = 1; i < colNumbers.size(); i++) {
            String colnumber = colNumbers.get(i);
            cols.append(",").append(colnumber);
            for(String col:descCols){
                if (col.equals(colnumber)){cols.append(" DESC");break;}
            }
        }
        return String.format("%s ON %s (%s)",number,getTabNumber(),cols.toString());
    }

}
