/*
 * Checks DataType lookups by numeric code, by name and from and to java.sql.Types, plus its native
 * type names per database; unknown inputs throw KDException instead of returning null.
 */
package kd.bos.datamodel.pdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.exception.KDException;

class DataTypeTest {

    @Test
    void codesNamesAndJdbcTypes() {
        assertEquals(DataType.DECIMAL, DataType.valueOf((short) 14));
        // The name lookup accepts lower case, so "varchar" finds VARCHAR, while a name with no
        // constant, such as "TEXT", throws.
        assertEquals(DataType.VARCHAR, DataType.valueOfName("varchar"));
        assertThrows(KDException.class, () -> DataType.valueOf(4));
        assertThrows(KDException.class, () -> DataType.valueOfName("TEXT"));
        // NUMERIC folds into DECIMAL, so several JDBC types can map to one constant; a type with
        // no match, such as ARRAY, throws.
        assertEquals(DataType.DECIMAL, DataType.fromSqlType(Types.NUMERIC));
        assertThrows(KDException.class, () -> DataType.fromSqlType(Types.ARRAY));
        assertEquals(Types.NVARCHAR, DataType.toSqlType(DataType.NVARCHAR));
    }

    @Test
    void nativeTypesPerDatabase() {
        // Native names depend on the database passed in, so the same constant yields NUMERIC on
        // PostgreSQL but may read differently elsewhere.
        assertEquals("NUMERIC", DataType.DECIMAL.getDataType(kd.bos.ksql.datatype.DataType.POSTGRESQL));
        assertEquals("LONGTEXT", DataType.NCLOB.getDataType(kd.bos.ksql.datatype.DataType.MYSQL));
    }
}
