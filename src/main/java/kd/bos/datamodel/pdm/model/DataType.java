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
	 * Codes 4, 5 and 13 have no constant, so valueOf(short) rejects them.
	 */
	CHAR(0), VARCHAR(1), NCHAR(2), NVARCHAR(3), BLOB(6), CLOB(7), NCLOB(
			8), INT(9), SMALLINT(10), BIGINT(11), DATETIME(12), DECIMAL(
					14), XMLTYPE(15);
	
	private short nCode;
	
	private DataType(int _nCode) {
		this.nCode = (short)_nCode;
	}
	
	public short getValue() {
		return this.nCode;
	}
	
	/**
	 * An unknown code throws KDException instead of returning null.
	 */
	public static DataType valueOf(short value) {
		for (DataType item:DataType.values()) {
			if (item.getValue() == value) return item;
		}
		throw new KDException(BosErrorCode.variableNotValid, new Object[] {String.format("Can't convert the %d to DataType.", value)});
	}
	/**
	 * Casts to short, so out-of-range values wrap first: 65536 becomes 0 and maps to CHAR.
	 */
	public static DataType valueOf(int value) {
		return valueOf((short)value);
	}
	
	/**
	 * Case-insensitive name match, so "varchar" gives VARCHAR.
	 */
	public static DataType valueOfName(String name) {
		for (DataType item:DataType.values()) {
			if (item.name().equalsIgnoreCase(name)) {
				return item;
			}
		}
		throw new KDException(BosErrorCode.variableNotValid, new Object[] {String.format("Can't convert the %s to DataType.", name)});
	}
	
	public boolean isCharType() {
		if (this.nCode == 0 || //CHAR
			this.nCode == 1 || //VARCHAR
			this.nCode == 2 || //NCHAR
			this.nCode == 3 ) {  //NVARCHAR
			return true;
		}
		else return false;
	}

	/**
	 * Same as isCharType plus CLOB and NCLOB.
	 */
	public boolean isCharOrTextType() {
		if (this.nCode == 0 || //CHAR
				this.nCode == 1 || //VARCHAR
				this.nCode == 2 || //NCHAR
				this.nCode == 3 || //NVARCHAR
				this.nCode == 7 || //CLOB
				this.nCode == 8) //NCLOB
		{
			return true;
		}
		else return false;
	}

	public boolean isIntegerType(){
		if (this.nCode == 9 || //INT
				this.nCode == 10 || //SMALLINT
				this.nCode == 11) //BIGINT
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
		// Not a round trip with toSqlType: BINARY maps to BLOB, TIMESTAMP to BIGINT, NUMERIC to
		// DECIMAL, and those JDBC types never come back.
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
			throw new KDException(BosErrorCode.canNotCast, new Object[] { "Unsupported sqlType:" + sqlType });
		}
	}

	/**
	 * Maps the {@link DataType} to JDBC type
	 *
	 * @param dataType the {@link DataType}
	 * @return the corresponding JDBC type
	 */
	public static int toSqlType(final DataType dataType) {
		// dataType must not be null; codes without a case give Types.OTHER.
		switch (dataType.nCode) {
		case 0:
			return Types.CHAR;
		case 1:
			return Types.VARCHAR;
		case 2:
			return Types.NCHAR;
		case 3:
			return Types.NVARCHAR;
		case 6:
			return Types.BLOB;
		case 7:
			return Types.CLOB;
		case 8:
			return Types.NCLOB;
		case 9:
			return Types.INTEGER;
		case 10:
			return Types.SMALLINT;
		case 11:
			return Types.BIGINT;
		case 12:
			return Types.DATE;
		case 14:
			return Types.DECIMAL;
		case 15:
			return Types.SQLXML;
		default:
			return Types.OTHER;
		}
	}

	/**
	 * Delegates to the ksql type for the given database, passing this constant's name.
	 */
	public String getDataType(int dbType) {
		return kd.bos.ksql.datatype.DataType.getDataType(dbType).nativeType(this.name());
	}
}
