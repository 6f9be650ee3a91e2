// Stand-in for the platform's KSQL type library: maps the model's type names to the native
// column types of the databases below.
package kd.bos.ksql.datatype;

import java.util.HashMap;
import java.util.Map;

public final class DataType {
    public static final int POSTGRESQL = 0;
    public static final int MYSQL = 1;

    private static final String[] TYPE_NAMES = {"CHAR", "VARCHAR", "NCHAR", "NVARCHAR", "BLOB", "CLOB", "NCLOB",
            "INT", "SMALLINT", "BIGINT", "DATETIME", "DECIMAL", "XMLTYPE"};

    // Indexed by the database constants above; each lists the native types in TYPE_NAMES order.
    private static final DataType[] DATABASES = {
            new DataType("CHAR", "VARCHAR", "CHAR", "VARCHAR", "BYTEA", "TEXT", "TEXT",
                    "INTEGER", "SMALLINT", "BIGINT", "TIMESTAMP", "NUMERIC", "XML"),
            new DataType("CHAR", "VARCHAR", "NCHAR", "NVARCHAR", "LONGBLOB", "LONGTEXT", "LONGTEXT",
                    "INT", "SMALLINT", "BIGINT", "DATETIME", "DECIMAL", "LONGTEXT")};

    private final Map<String, String> nativeTypes = new HashMap<>();

    private DataType(String... nativeTypeNames) {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            nativeTypes.put(TYPE_NAMES[i], nativeTypeNames[i]);
        }
    }

    public static DataType getDataType(int dbType) {
        if (dbType < 0 || dbType >= DATABASES.length) {
            throw new IllegalArgumentException("Unknown database type: " + dbType);
        }
        return DATABASES[dbType];
    }

    public String nativeType(String typeName) {
        String nativeType = nativeTypes.get(typeName);
        if (nativeType == null) {
            throw new IllegalArgumentException("Unknown data type: " + typeName);
        }
        return nativeType;
    }
}
