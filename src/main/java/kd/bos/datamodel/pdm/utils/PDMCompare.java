/*
 * Compares a current physical data model with an old one, table by table, and writes the
 * differences as SQL text into two buffers: table-structure statements (create table, rename,
 * alter column, add column, drop table) and constraint statements (constraints, index drops and
 * creates, and notes about primary keys). compare resets all four buffers and pairs tables by
 * number, optionally through a renamed-table entry in the shared static modifyObjectMap. It hands
 * each matched pair to compareTable, which handles the columns and then calls comparePK and
 * compareIndex. Info and warning text is collected alongside the scripts. Callers read the results
 * through getSqlScript and getLog, which need compare to have run first, because the buffers are
 * created only in reset.
 */
package kd.bos.datamodel.pdm.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PDModel;
import kd.bos.datamodel.pdm.model.PrimaryKey;
import kd.bos.datamodel.pdm.model.Table;
import kd.bos.datamodel.pdm.sqlscript.ScriptGenerator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.jetbrains.annotations.NotNull;

public class PDMCompare {
    private static Log logger = LogFactory.getLog(PDMCompare.class);

    // 发布表结构脚本
    private StringBuilder alterScript;
    // 发布表约束脚本
    private StringBuilder constraintScript;
    // 差异比较注释日志
    private StringBuilder infoLog;
    // 差异比较告警日志
    private StringBuilder warnLog;

    /**
     * When true, old tables missing from the current model get a real DROP TABLE statement;
     * otherwise only a SQL comment line refusing the drop is written.
     */
    private boolean isOutDropSql;

    private boolean isOutAlterPKSql;

    /**
     * Keyed by current table number and static, so every instance reads the same map;
     * getModifyObjectMap creates it on first use.
     */
    private static Map<String, ModifyPDMObject> modifyObjectMap = null;

    //忽略聚簇索引比较
    private boolean ignoreCompareCluster;
    //忽略是否爲空比較
    private boolean ignoreCompareIsNull;
    //忽略默認值比較
    private boolean ignoreCompareDefault;

    public void setOutDropSql(boolean isOutDropSql) {
        this.isOutDropSql = isOutDropSql;
    }

    /**
     * Key "table" holds the structure script and key "constraint" holds the constraint script;
     * both builders are null until compare has called reset.
     */
    public Map<String, String> getSqlScript() {
        Map<String, String> sqlMap = new HashMap<>();
        sqlMap.put("table", this.alterScript.toString());
        sqlMap.put("constraint", this.constraintScript.toString());
        return sqlMap;
    }

    /**
     * Same precondition as getSqlScript; key "warn" holds warnings and key "info" holds the start
     * and end messages.
     */
    public Map<String, String> getLog() {
        Map<String, String> sqlMap = new HashMap<>();
        sqlMap.put("warn", this.warnLog.toString());
        sqlMap.put("info", this.infoLog.toString());
        return sqlMap;
    }

    /**
     * Returns true when any current table is new or differs from its old counterpart. Tables found
     * only in the old model write drop text but leave the result unchanged. Exceptions from
     * comparePK, such as a current table without a primary key, propagate and leave the buffers
     * partly filled.
     */
    public boolean compare(PDModel currObj, PDModel oldObj) throws Exception {
        // Discards the output of any earlier call, so the scripts and logs reflect only this
        // comparison.
        reset();
        ScriptGenerator scriptGenerator = ScriptGenerator.createScriptGenerator();

        boolean isDifferent = false;
        appendLine(this.infoLog, String.format("模型%s和模型%s开始比较 - %s：", currObj.getName(), oldObj.getName(), getCurrDateString()));

        Map<String, ModifyPDMObject> modifyObjectMap = getModifyObjectMap();

        Table oldTab;
        // Old tables keyed by number; an entry is removed once it is matched, so what remains
        // afterwards are tables with no current counterpart. If two tables share a number, only
        // the last one is kept.
        Map<String, Table> oldTabMap = new HashMap<>(20);
        for (Table oldTable : oldObj.getTables()) {
            oldTabMap.put(oldTable.getNumber(), oldTable);
        }


        //遍历当前模型中表 比较差异-增加表格
        for (Table tab : currObj.getTables()) {
            String tableNumber = tab.getNumber();

            ModifyPDMObject modifyObj = modifyObjectMap.get(tableNumber);
            // Empty by default, so compareTable can look up column renames without a null check.
            Map<String, String> modifyColumnMap = new HashMap<>(8);

            if (modifyObj != null) {

                // Only a recorded old number that differs from the current one changes the lookup
                // key. For example, current "T_B" with old "T_A" is matched against old table
                // "T_A", and compareTable then emits the rename.
                if (modifyObj.getOldTableNumber() != null) {
                    if (modifyObj.isModifyTableNumber()) {
                        tableNumber = modifyObj.oldTableNumber;
                    }
                }
                modifyColumnMap = modifyObj.getColumns();
            }
            if ((oldTab = oldTabMap.get(tableNumber)) != null) {
                // Removing the entry here keeps a matched table out of the drop pass below.
                oldTabMap.remove(tableNumber);
                // compareTable returns true when the tables match, hence the negation.
                if (!compareTable(tab, oldTab, modifyColumnMap)) {
                    isDifferent = true;
                }
            } else {
                // A table absent from the old model gets its full create script here, while its
                // constraints and indexes go to the separate constraint buffer.
                appendLine(this.alterScript, scriptGenerator.createTableSql(tab));
                appendLine(this.constraintScript, scriptGenerator.createConstraintSql(tab));
                appendLine(this.constraintScript, scriptGenerator.createIndexesSql(tab));
                isDifferent = true;
            }
        }
        // Old tables that no current table matched, either directly or through a rename entry.
        for (Table tab : oldTabMap.values()) {
            if (this.isOutDropSql) {
                appendLine(this.alterScript, "DROP TABLE " + tab.getNumber().toUpperCase(Locale.ENGLISH) + ";");
                continue;
            }
            appendLine(this.alterScript, " --- drop TABLE --------- 不允许删除表" + tab.getNumber() + "，请恢复pdm ------------------- ");
        }


        appendLine(this.infoLog, String.format("模型%s和模型%s比较完成 - %s。", currObj.getNumber(), oldObj.getNumber(), getCurrDateString()));

        return isDifferent;
    }

    /**
     * Returns true when the tables match. Statements go into alterScript in this order: table
     * rename, per-column renames and alters, added columns, then notes for removed columns.
     * comparePK and compareIndex write only to constraintScript. dictModifyColumns maps a current
     * column number to its old column number.
     */
    private boolean compareTable(Table currTab, Table oldTab, Map<String, String> dictModifyColumns)
            throws Exception {
        boolean isAdd = false;
        boolean isAlter = false;
        String currTableNumber = currTab.getNumber().toUpperCase(Locale.ENGLISH);
        String oldTableNumber = oldTab.getNumber().toUpperCase(Locale.ENGLISH);
        // Numbers are compared upper-cased, so a change only in letter case emits no rename.
        if (!currTableNumber.equals(oldTableNumber)) {
            appendLine(this.alterScript, String.format("EXEC p_ModifyObjectName '%s', '%s', '%s', 'OBJECT', '';", oldTableNumber, oldTableNumber, currTableNumber));
        }

        // Starts with every old column; matched columns are removed, so what remains at the end
        // are columns the current table no longer has.
        Map<String, Column> dropColMap = toColumnDictMap(oldTab.getColumns());
        Map<String, Column> addColMap = new HashMap<>();

        ScriptGenerator scriptGenerator = ScriptGenerator.createScriptGenerator();
        //遍历当前模型中表字段 比较差异
        for (Column col : currTab.getColumns()) {

            // A rename entry gives the column's old number. The rename is written before any alter
            // of the same column, so the alter below can use the new name, and
            // columnPropertyScript supplies the type, default and nullability text.
            String colNumber = dictModifyColumns.get(col.getNumber());
            if (colNumber != null) {
                //修改表字段编码
                this.alterScript
                        .append("EXEC p_ModifyObjectName '").append(currTableNumber)
                        .append("', '").append(colNumber.toUpperCase(Locale.ENGLISH))
                        .append("', '").append(col.getNumber().toUpperCase(Locale.ENGLISH))
                        .append("', 'COLUMN', '").append(columnPropertyScript(col))
                        .append("';").append(System.lineSeparator());
            } else {
                colNumber = col.getNumber();
            }
            // The lookup uses the old number, so a renamed column is compared with its former self
            // instead of being treated as new.
            Column objCol = dropColMap.get(colNumber);

            if (objCol == null) {
                // For a column with no rename entry the key is its own number.
                addColMap.put(colNumber, col);
            } else {
                dropColMap.remove(colNumber);

                // The ignore flags are set on the current column before equals, so that comparison
                // can leave out nullability or default as configured.
                col.setIgnoreCompareIsNull(this.ignoreCompareIsNull);
                col.setIgnoreCompareDefault(this.ignoreCompareDefault);
                if (!col.equals(objCol)) {
                    // A flag string for p_AlterColumn, one character per aspect: type, size,
                    // nullability, default. A type change sets all four ("1111"). A length-only
                    // change gives "0100". For a primary-key column, a changed nullability or
                    // default keeps its flag at 0 and writes a note instead.
                    StringBuilder isModify = new StringBuilder();
                    // isAlter is set even when the flags end up "0000", so the table is still
                    // reported as different.
                    isAlter = true;
                    // Default text for the procedure: "NULL" when there is no default or it is
                    // empty; otherwise the value with single quotes doubled so it fits inside the
                    // quoted argument, e.g. 'A' becomes ''A''.
                    String colDef = (col.getColDefault() == null) ? "NULL" : col.getColDefault().getValue();

                    if (colDef == null || "".equals(colDef)) {
                        colDef = "NULL";
                    }
                    colDef = colDef.replace("'", "''");
                    String isNull = col.isAllowNull() ? "NULL" : "NOT NULL";
                    if (col.getDataType() != objCol.getDataType()) {
                        isModify.append("1111");
                    } else {
                        isModify.append("0");
                        if (col.getLength() != objCol.getLength() || col.getPrecision() != objCol.getPrecision() || col.getScale() != objCol.getScale()) {
                            isModify.append("1");
                        } else {
                            isModify.append("0");
                        }

                        // Nullability flag: a primary-key column gets 0 plus a note, because
                        // enablePrimaryColumnModify returns false for it.
                        if (col.isAllowNull() != objCol.isAllowNull()) {
                            if (enablePrimaryColumnModify(currTab, col)) {
                                isModify.append("1");
                            } else {
                                appendLine(this.constraintScript, String.format("/*表%s的主键列%s不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/", currTab
                                        .getName(), col.getName()));
                                isModify.append("0");
                            }
                        } else {
                            isModify.append("0");
                        }
                        // Default flag: set when a default is removed, added or changed; a default
                        // that stays absent or stays equal keeps 0.
                        if (col.getColDefault() == null && objCol.getColDefault() != null) {
                            if (enablePrimaryColumnModify(currTab, col)) {
                                isModify.append("1");
                            } else {
                                appendLine(this.constraintScript, String.format("/*表%s的主键列%s不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/", currTab
                                        .getName(), col.getName()));
                                isModify.append("0");
                            }
                        } else if (col.getColDefault() != null && objCol
                                .getColDefault() == null || (col
                                .getColDefault() != null && objCol
                                .getColDefault() != null && !col
                                .getColDefault().equals(objCol.getColDefault()))) {
                            if (enablePrimaryColumnModify(currTab, col)) {
                                isModify.append("1");
                            } else {
                                appendLine(this.constraintScript, String.format("/*表%s的主键列%s不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/", currTab
                                        .getName(), col.getName()));
                                isModify.append("0");
                            }
                        } else {
                            isModify.append("0");
                        }
                    }
                    // "0000" means no aspect may be altered (a difference none of the four checks
                    // covers, or only a primary-key column's note), so no statement is emitted.
                    if (isModify.length() != 0 && !"0000".contentEquals(isModify)) {
                        StringBuilder sql = new StringBuilder()
                                .append("EXEC p_AlterColumn '").append(currTableNumber)
                                .append("', '").append(col
                                        .getNumber().toUpperCase(Locale.ENGLISH))
                                .append("', '").append(col.getDataTypeText())
                                .append("', '").append(isNull)
                                .append("', '").append(isModify.toString())
                                .append("', '").append(colDef)
                                .append("';").append(System.lineSeparator());

                        this.alterScript.append(sql);

                        // A leading 1 comes only from the "1111" branch, so the warning is logged
                        // for data type changes only.
                        if (isModify.toString().startsWith("1")) {
                            this.warnLog.append("警告：字段类型不一致可能造成程序兼容错误。 不一致的内容：表'")
                                    .append(currTab.getNumber()).append("'的字段")
                                    .append("'").append(objCol.getNumber()).append("'")
                                    .append("原类型").append("'").append(objCol.getDataTypeText())
                                    .append("' -> 新类型").append("'").append(col.getDataTypeText())
                                    .append(System.lineSeparator());
                        }
                    }
                }
            }
        }
        // Runs after the column loop and can throw, which aborts the whole comparison.
        comparePK(currTab, oldTab);
        // compareIndex is called before isAlter is tested, so its drop and create statements are
        // written even when the columns already differ.
        boolean isDifferent = compareIndex(currTab, oldTab) || isAlter;
        if (!addColMap.isEmpty()) {
            isDifferent = true;
            for (Column item : addColMap.values()) {
                // Added columns follow all alters, in HashMap iteration order rather than the
                // model's column order.
                appendLine(this.alterScript, scriptGenerator.addColumnSql(currTab.getNumber(), item));
            }
        }
        // Removed columns are not dropped: only a comment line is written, and the table counts as
        // different.
        for (Column item : dropColMap.values()) {
            isDifferent = true;
            appendLine(this.alterScript, " --- drop column --------- 不允许删除表" + currTab.getName() + "的字段" + item
                    .getName() + "，请恢复pdm中的字段 ------------------- ");
        }
        return !isDifferent;
    }


    /**
     * Throws when the current table has no primary key, or when the current key is unnamed or has
     * no columns while the old key had both. If the old key was just as incomplete, only a warning
     * is logged. An old table without a key counts as such an incomplete key.
     */
    private void comparePK(Table currTab, Table oldTab) throws Exception {
        PrimaryKey currTabPK = currTab.getPrimaryKey();
        PrimaryKey oldTabPK = oldTab.getPrimaryKey();
        if (currTabPK == null) {
            throw new Exception(String.format("表%s的主键未命名或主键未定义列。", currTab.getName()));
        }
        if (currTabPK.getNumber() == null || currTabPK.getNumber().isEmpty() || currTabPK.getColNumbers().isEmpty()) {
            if (oldTabPK != null && oldTabPK.getNumber() != null && !oldTabPK.getNumber().isEmpty() && !oldTabPK.getColNumbers().isEmpty()) {
                throw new Exception(String.format("表%s的主键未命名或主键未定义列，应在模型提交时检测（此处出现说明模型未校验）。", currTab.getName()));
            }
            appendLine(this.warnLog, String.format("警告：原模型表%s的主键未命名或主键未定义列，应在原模型提交时检测并修改（此处出现说明上个版本未校验或未修改）。", currTab.getName()));

        }
        // Joined key column numbers, e.g. "FID,FSEQ", used in the note and the debug message.
        String colnames = String.join(",", currTabPK.getColNumbers());
        // Set before equals so the cluster setting can be left out of the key comparison.
        currTabPK.setIgnoreCompareCluster(this.ignoreCompareCluster);
        if (!currTabPK.equals(oldTabPK)) {
            // A changed key produces only a note in the constraint script; no statement alters the
            // existing primary key.
            appendLine(this.constraintScript, String.format("/*表%s的主键列%s不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/", currTab
                    .getName(), colnames));
        }

        logger.debug("table '{}' new pk '{}({})' -> old pk'{}({})'.", currTab.getNumber(), currTabPK
                .getNumber(), colnames, oldTabPK == null ? null : oldTabPK.getNumber(), oldTabPK == null ? "" : String.join(",", oldTabPK
                .getColNumbers()));
    }

    /**
     * A changed index is dropped and then re-created. All drops are written inside the loops and
     * all creates after them, so a drop always comes before the create of the same number. The
     * return value is true when an index was changed, added or dropped.
     */
    private boolean compareIndex(Table currTab, Table oldTab) {
        boolean isAlter = false;


        Map<String, Index> dictDropIndexes = toIndexDictMap(oldTab.getIndexes());
        List<Index> listAddIndexes = new ArrayList<>(8);
        for (Index idx : currTab.getIndexes()) {
            // Indexes are matched by number; an unchanged one is simply removed from the drop map
            // and produces no script.
            if (dictDropIndexes.containsKey(idx.getNumber())) {
                Index oldInd = dictDropIndexes.get(idx.getNumber());
                if (!idx.equals(oldInd)) {
                    isAlter = true;
                    // p_DropIdx gets the upper-cased index number first and the old table number
                    // second.
                    appendLine(this.constraintScript, String.format("EXEC p_DropIdx '%s', '%s';", idx
                            .getNumber()
                            .toUpperCase(Locale.ENGLISH), oldTab
                            .getNumber().toUpperCase(Locale.ENGLISH)));
                    listAddIndexes.add(idx);
                }
                dictDropIndexes.remove(idx.getNumber());
                continue;
            }
            isAlter = true;
            listAddIndexes.add(idx);
        }

        // Old indexes that no current index matched by number.
        for (Index idx : dictDropIndexes.values()) {
            isAlter = true;
            appendLine(this.constraintScript, String.format("EXEC p_DropIdx '%s', '%s';", idx.getNumber()
                    .toUpperCase(Locale.ENGLISH), oldTab
                    .getNumber().toUpperCase(Locale.ENGLISH)));
        }


        ScriptGenerator scriptGenerator = ScriptGenerator.createScriptGenerator();
        for (Index idx : listAddIndexes) {
            appendLine(this.constraintScript, scriptGenerator.createIndexSql(idx));
        }
        return isAlter;
    }

    /**
     * Builds the property text passed to p_ModifyObjectName. For example, a type text of INT with
     * default 0 and nulls not allowed gives "INT DEFAULT 0 NOT NULL"; an empty default or a
     * nullable column adds nothing for that part.
     */
    private String columnPropertyScript(Column column) {
        StringBuilder sb = new StringBuilder();
        sb.append(column.getDataTypeText());
        if (column.getColDefault() != null) {
            String val = column.getColDefault().getValue();
            if (val != null && val.length() > 0) {
                sb.append(" DEFAULT ").append(column.getColDefault().getValue());
            }
        }
        if (!column.isAllowNull()) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }


    /**
     * Keyed by column number; if two columns share a number, the later one replaces the earlier.
     */
    private Map<String, Column> toColumnDictMap(List<Column> list) {
        Map<String, Column> dict = new HashMap<>(list.size());
        for (Column column : list) {
            dict.put(column.getNumber(), column);
        }
        return dict;
    }

    /**
     * Keyed by index number; if two indexes share a number, the later one replaces the earlier.
     */
    private Map<String, Index> toIndexDictMap(List<Index> list) {
        Map<String, Index> indexMap = new HashMap<>(list.size());
        for (Index index : list) {
            indexMap.put(index.getNumber(), index);
        }
        return indexMap;
    }

    /**
     * Returns false when the column's number appears in the primary key's column-number list.
     */
    private boolean enablePrimaryColumnModify(Table currTab, Column col) {
        // contains uses String equality, so the match is case-sensitive against the numbers stored
        // in the key.
        return !currTab.getPrimaryKey().getColNumbers().contains(col.getNumber());
    }

    /**
     * The only place the four builders are created, which is why the getters need compare to have
     * run first.
     */
    private void reset() {
        this.alterScript = new StringBuilder();
        this.constraintScript = new StringBuilder();

        this.warnLog = new StringBuilder();
        this.infoLog = new StringBuilder();
    }

    /**
     * Null or whitespace-only text is skipped, so empty generator output adds no blank lines.
     */
    private void appendLine(StringBuilder stringBuilder, String str) {
        if (str != null && str.trim().length() > 0) {
            stringBuilder.append(str);
            stringBuilder.append(System.lineSeparator());
        }
    }

    @NotNull
    private String getCurrDateString() {
        // A new formatter is built on each call because SimpleDateFormat instances must not be
        // shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        return format.format(new Date());
    }

    /**
     * Records a rename for one table: its current number, its former number, and a map from
     * current column number to former column number that compareTable reads.
     */
    static class ModifyPDMObject {
        private String tableNumber;
        private String oldTableNumber;
        private Map<String, String> columns;

        public String getTableNumber() {
            return this.tableNumber;
        }

        public void setTableNumber(String tableNumber) {
            this.tableNumber = tableNumber;
        }

        public String getOldTableNumber() {
            return this.oldTableNumber;
        }

        public void setOldTableNumber(String oldTableNumber) {
            this.oldTableNumber = oldTableNumber;
        }

        public Map<String, String> getColumns() {
            return this.columns;
        }

        public void setColumns(Map<String, String> columns) {
            this.columns = columns;
        }

        ModifyPDMObject(String tableNumber) {
            this.tableNumber = tableNumber;
            this.columns = new HashMap<>(6);
        }

        /**
         * Needs a non-null tableNumber, which the constructor sets. A null old number also yields
         * true, which is why compare checks for null first.
         */
        public boolean isModifyTableNumber() {
            return !this.tableNumber.equals(this.oldTableNumber);
        }

        /**
         * Key is the current column number and value the old one; a second call for the same
         * column replaces the first.
         */
        public void add(String columnNumber, String oldColumnNumber) {
            this.columns.put(columnNumber, oldColumnNumber);
        }
    }

    /**
     * Returns the same static instance on every call after the first, so renames recorded there
     * apply to all comparisons.
     */
    private static Map<String, ModifyPDMObject> getModifyObjectMap() {
        if (modifyObjectMap == null) {
            modifyObjectMap = new HashMap<>();
        }

        return modifyObjectMap;
    }
}
