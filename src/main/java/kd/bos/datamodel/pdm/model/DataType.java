/*
 * Enumerates the column types the model supports, each with a short code, and converts between the
 * constants, their codes, their names and JDBC java.sql.Types values. Predicates group the
 * constants into character, character-or-text and integer families that Column and Default use in
 * their checks. The JDBC mapping is not symmetric: BINARY reads as BLOB, TIMESTAMP as BIGINT and
 * DATE as DATETIME, while BLOB, BIGINT and DATETIME map back to BLOB, BIGINT and DATE.
 */
package kd.bos.datamodel.pdm.model;

import java.sql.Types;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 列的数据类型
 *
 */
public enum DataType {
	/**
	 * Codes are not contiguous (4, 5 and 13 are unused) and are what valueOf(short) matches, not
	 * ordinal positions.
	 */
	CHAR(0), VARCHAR(1), NCHAR(2), NVARCHAR(3), BLOB(6), CLOB(7), NCLOB(
			8), INT(9), SMALLINT(10), BIGINT(11), DATETIME(12), DECIMAL(
					14), XMLTYPE(15);
	
	private short nCode;
	
	private DataType(int code) {
		this.nCode = (short)code;
	}
	
	public short getValue() {
		return this.nCode;
	}
	
	/**
	 * Linear scan over values(); an unused code such as 4 throws KDException rather than returning
	 * null.
	 */
	public static DataType valueOf(short value) {
		for (DataType item:DataType.values()) {
			if (item.getValue() == value) return item;
		}
		throw new KDException(BosErrorCode.variableNotValid, String.format("Can't convert the %d to DataType.", value));
	}
	public static DataType valueOf(int value) {
		// The narrowing cast keeps only the low 16 bits, so 65536 becomes 0 and resolves to CHAR.
		return valueOf((short)value);
	}
	
	/**
	 * Case-insensitive, unlike the built-in valueOf(String): "varchar" gives VARCHAR, and a null
	 * or unknown name throws KDException.
	 */
	public static DataType valueOfName(String name) {
		for (DataType item:DataType.values()) {
			if (item.name().equalsIgnoreCase(name)) {
				return item;
			}
		}
		throw new KDException(BosErrorCode.variableNotValid, String.format("Can't convert the %s to DataType.", name));
	}
	
	public boolean isCharType() {
		if (this == CHAR ||
			this == VARCHAR ||
			this == NCHAR ||
			this == NVARCHAR) {
			return true;
		}
		else return false;
	}

	/**
	 * Adds CLOB and NCLOB to the character family; BLOB stays out.
	 */
	public boolean isCharOrTextType() {
		if (this == CHAR ||
				this == VARCHAR ||
				this == NCHAR ||
				this == NVARCHAR ||
				this == CLOB ||
				this == NCLOB)
		{
			return true;
		}
		else return false;
	}

	public boolean isIntegerType(){
		if (this == INT ||
				this == SMALLINT ||
				this == BIGINT)
		{
			return true;
		}
		else return false;
	}

	/**
	 * Maps the JDBC type to {@link DataType}
	 *
	 * @param sqlType the JDBC type
	 * @return the corresponding {@link DataType}
	 */
	public static DataType fromSqlType(final int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
			return CHAR;
		case Types.VARCHAR:
			return VARCHAR;
		case Types.NCHAR:
			return NCHAR;
		case Types.NVARCHAR:
			return NVARCHAR;
		case Types.BLOB:
		case Types.BINARY:
			return BLOB;
		case Types.CLOB:
			return CLOB;
		case Types.NCLOB:
			return NCLOB;
		case Types.INTEGER:
			return INT;
		case Types.SMALLINT:
			return SMALLINT;
		case Types.BIGINT:
		// TIMESTAMP is read as BIGINT, so passing the result back through toSqlType yields
		// Types.BIGINT, not TIMESTAMP.
		case Types.TIMESTAMP:
			return BIGINT;
		case Types.SQLXML:
			return XMLTYPE;
		case Types.DATE:
			return DATETIME;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return DECIMAL;
		default:
			throw new KDException(BosErrorCode.canNotCast, "Unsupported sqlType:" + sqlType);
		}
	}

	/**
	 * Maps the {@link DataType} to JDBC type
	 *
	 * @param dataType the {@link DataType}
	 * @return the corresponding JDBC type
	 */
	public static int toSqlType(final DataType dataType) {
		// dataType must not be null; constants without a case give Types.OTHER.
		switch (dataType) {
		case CHAR:
			return Types.CHAR;
		case VARCHAR:
			return Types.VARCHAR;
		case NCHAR:
			return Types.NCHAR;
		case NVARCHAR:
			return Types.NVARCHAR;
		case BLOB:
			return Types.BLOB;
		case CLOB:
			return Types.CLOB;
		case NCLOB:
			return Types.NCLOB;
		case INT:
			return Types.INTEGER;
		case SMALLINT:
			return Types.SMALLINT;
		case BIGINT:
			return Types.BIGINT;
		case DATETIME:
			return Types.DATE;
		case DECIMAL:
			return Types.DECIMAL;
		case XMLTYPE:
			return Types.SQLXML;
		default:
			return Types.OTHER;
		}
	}

	/**
	 * Resolves a native type name for the given database type code through the ksql DataType
	 * mapping, keyed by this constant's name.
	 */
	public String getDataType(int dbType) {
		return kd.bos.ksql.datatype.DataType.getDataType(dbType).nativeType(this.name());
	}
}
