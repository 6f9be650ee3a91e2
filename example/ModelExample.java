/*
 * Runs the validator, the script generator and the model comparison over two hand-built versions
 * of the same schema. The helpers model, table and column build every object. Each table gets the
 * same three NOT NULL columns, a clustered key on FID and one index on FBILLNO, so v1 and v2
 * differ only where main changes them. The new model has to be fully built before any tool runs,
 * and every result goes to standard output.
 */
import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.Package;
import kd.bos.datamodel.model.validator.IValidateResult;
import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PDMObject;
import kd.bos.datamodel.pdm.model.PDModel;
import kd.bos.datamodel.pdm.model.PrimaryKey;
import kd.bos.datamodel.pdm.model.Table;
import kd.bos.datamodel.pdm.model.PDMValidator;
import kd.bos.datamodel.pdm.sqlscript.ScriptGenerator;
import kd.bos.datamodel.pdm.utils.PDMCompare;

/**
 * Builds an old and a new model, validates the new one, prints one table's scripts and the
 * upgrade scripts and logs between the two models.
 */
public class ModelExample {

    public static void main(String[] args) throws Exception {
        PDModel oldModel = model("v1",
                table("T_DEMO_ORDER", 18, "IDX_DEMO_ORDER_NO"),
                table("T_DEMO_LOG", 18, "IDX_DEMO_LOG_NO"));
        // v2's T_DEMO_ORDER raises FAMOUNT's precision from 18 to 23 and, on the next line, gains
        // FREMARK, so the comparison has one altered column and one added column to report for
        // this table.
        Table order = table("T_DEMO_ORDER", 23, "IDX_DEMO_ORDER_NO");
        order.addColumn(column("FREMARK", DataType.NVARCHAR, 255, "' '"));
        // demo_product exists only in v2 and T_DEMO_LOG only in v1, so the comparison sees one
        // created table and one dropped table. The lower-case table name and the index name
        // without an IDX_ prefix give validation something to report.
        Table product = table("demo_product", 18, "PRODUCT_NO");
        PDModel newModel = model("v2", order, product);

        System.out.println("== Validation of the new model");
        PDMValidator validator = new PDMValidator();
        // Findings on objects not marked modified get Warn instead of Error; the tests show that
        // at this level such findings alone leave isSuccess true.
        validator.setNoModifiedErrorLevel(MessageType.Warn);
        // validate takes a List<PDMObject>, so the tables are copied into a list of that element
        // type.
        List<PDMObject> tables = new ArrayList<>(newModel.getTables());
        // There is one result per object passed in, identified by its number; getMessage is empty
        // when the object has no findings.
        for (IValidateResult result : validator.validate(tables)) {
            System.out.println(result.getObjectId() + (result.isSuccess() ? ": passed" : ": failed"));
            System.out.println(result.getMessage());
        }

        System.out.println("== Scripts for " + order.getNumber());
        ScriptGenerator generator = ScriptGenerator.createScriptGenerator();
        // Table, key and index scripts come from separate calls and are printed in that order,
        // since the key and indexes refer to a table that must already exist.
        System.out.println(generator.createTableSql(order));
        System.out.println(generator.createConstraintSql(order));
        System.out.println(generator.createIndexesSql(order));

        System.out.println("== Upgrade from v1 to v2");
        PDMCompare compare = new PDMCompare();
        // The current model goes first and the baseline second; the return value says whether they
        // differ, and the script and log maps read below are filled by this call.
        System.out.println("different: " + compare.compare(newModel, oldModel));
        // Keys "table" and "constraint" split the scripts. A table found only in v1 gets only a
        // note here, because setOutDropSql(true) is not called.
        System.out.println(compare.getSqlScript().get("table"));
        System.out.println(compare.getSqlScript().get("constraint"));
        // Log entries are grouped by level; the tests show that a column type change is logged
        // under "warn".
        System.out.println(compare.getLog().get("warn"));
        System.out.println(compare.getLog().get("info"));
    }

    /**
     * Every table goes into one package, and the package into the model; ModelTest shows that
     * validate reports a table that sits outside a package.
     */
    private static PDModel model(String number, Table... tables) {
        Package pkg = new Package();
        for (Table table : tables) {
            pkg.getItem().add(table);
        }
        PDModel model = new PDModel();
        model.setNumber(number);
        model.setName(number);
        model.addPackage(pkg);
        return model;
    }

    /**
     * amountPrecision is the only property that varies between tables; FAMOUNT keeps scale 2, so
     * 18 gives DECIMAL(18,2) and 23 gives DECIMAL(23,2).
     */
    private static Table table(String number, int amountPrecision, String indexNumber) {
        Table table = new Table(number);
        table.setName(number);
        table.addColumn(column("FID", DataType.BIGINT, 0, "0"));
        table.addColumn(column("FBILLNO", DataType.NVARCHAR, 50, "' '"));
        Column amount = column("FAMOUNT", DataType.DECIMAL, 0, "0");
        amount.setPrecision(amountPrecision);
        amount.setScale(2);
        table.addColumn(amount);
        PrimaryKey pk = new PrimaryKey("PK_" + number);
        pk.addCol("FID");
        pk.setCluster(true);
        table.setPrimaryKey(pk);
        Index index = new Index(indexNumber);
        index.addColumn("FBILLNO", true);
        table.addIndex(index);
        return table;
    }

    /**
     * Every column built here is NOT NULL with the given default; length 0 is passed for BIGINT
     * and for DECIMAL, whose size comes from precision and scale.
     */
    private static Column column(String number, DataType type, int length, String defaultValue) {
        Column column = new Column(number);
        column.setName(number);
        column.setDataType(type);
        column.setLength(length);
        column.setAllowNull(false);
        column.setDefaultValue(defaultValue);
        return column;
    }
}
