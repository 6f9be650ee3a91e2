/*
 * Static builders for the tests' columns, decimal columns, tables, indexes and single-package
 * models, plus helpers that pull messages out of result items and join expected lines. The tables
 * they build pass every built-in check, so each test changes only the part it exercises. A model
 * built by model has no number or name.
 */
package kd.bos.datamodel.pdm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.Package;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PDModel;
import kd.bos.datamodel.pdm.model.PrimaryKey;
import kd.bos.datamodel.pdm.model.Table;

/**
 * Builds the models the tests work on.
 */
final class Models {
    private Models() {
    }

    static Column column(String number, DataType type, int length, boolean allowNull, String defaultValue) {
        Column column = new Column(number);
        column.setName(number);
        column.setDataType(type);
        column.setLength(length);
        column.setAllowNull(allowNull);
        // A null default leaves the default unset instead of calling the setter with null; the
        // compare tests use this for columns without a default.
        if (defaultValue != null) {
            column.setDefaultValue(defaultValue);
        }
        return column;
    }

    static Column decimal(String number, int precision, int scale, boolean allowNull, String defaultValue) {
        // Decimal columns pass length 0 and carry their size in precision and scale, so (18, 2)
        // shows up in scripts as DECIMAL(18,2).
        Column column = column(number, DataType.DECIMAL, 0, allowNull, defaultValue);
        column.setPrecision(precision);
        column.setScale(scale);
        return column;
    }

    /**
     * A table every built-in check passes: FID BIGINT and FNAME NVARCHAR(50), both NOT NULL with a
     * default, clustered key PK_number on FID and index IDX_number_NAME on FNAME.
     */
    static Table table(String number) {
        Table table = new Table(number);
        table.setName(number);
        table.addColumn(column("FID", DataType.BIGINT, 0, false, "0"));
        table.addColumn(column("FNAME", DataType.NVARCHAR, 50, false, "' '"));
        PrimaryKey pk = new PrimaryKey("PK_" + number);
        pk.addCol("FID");
        pk.setCluster(true);
        table.setPrimaryKey(pk);
        // For table T_A this yields PK_T_A and IDX_T_A_NAME, the names that PDMCompareTest expects
        // in p_AlterPK and p_DropIdx calls.
        table.addIndex(index("IDX_" + number + "_NAME", "FNAME"));
        return table;
    }

    static Index index(String number, String... columns) {
        Index index = new Index(number);
        // Columns keep the order given, which is the order a generated CREATE INDEX lists them in.
        for (String column : columns) {
            index.addColumn(column, true);
        }
        return index;
    }

    static PDModel model(Table... tables) {
        Package pkg = new Package();
        for (Table table : tables) {
            pkg.getItem().add(table);
        }
        PDModel model = new PDModel();
        model.addPackage(pkg);
        return model;
    }

    static List<String> messages(List<ValidateResultItem> items) {
        List<String> messages = new ArrayList<>();
        for (ValidateResultItem item : items) {
            messages.add(item.getMessage());
        }
        return messages;
    }

    static String lines(String... lines) {
        // Joins with the same platform line separator that ValidateResult.getMessage uses, so the
        // expected text matches on any OS. Passing a trailing "" adds the final separator that a
        // script ends with.
        return String.join(System.lineSeparator(), lines);
    }
}
