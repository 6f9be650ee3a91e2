/*
 * Models one table column: its name, data type, length or precision and scale, nullability, an
 * optional Default and a back-reference to its owning Table that package code sets. validate
 * starts from the rules registered on PDMObject, adds the identifier check on the name and
 * type-specific size and null checks, then runs the Default's own checks; getErrorLevel lowers
 * some errors for unmodified columns. The two ignoreCompare flags take nullability and the default
 * out of equals and out of parts of validate, and equals and toString use only the size fields
 * that matter for the column's type.
 */
package kd.bos.datamodel.pdm.model;

import java.util.List;
import java.util.Objects;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule;

/**
 * PDM列
 */
public class Column extends PDMObject {
	private Table table;

	public Table getTable() {
		return table;
	}

	/**
	 * Package-private link; validate uses the table's number, when one is set, to prefix its
	 * messages.
	 */
	void setTable(Table table) {
		this.table = table;
	}

	private String originalDataType;

	/**
	 * 列的数据类型
	 */
	private DataType dataType;

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	protected int length;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	private int precision;

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	private int scale;

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	private String typePrecisionText;

	/**
	 * When set, nullability is left out of equals and out of the null-related checks in validate.
	 */
	private boolean ignoreCompareIsNull;
	/**
	 * When set, the default is left out of equals and out of the default checks in validate.
	 */
	private boolean ignoreCompareDefault;

	public void setIgnoreCompareIsNull(boolean ignoreCompareIsNull) {
		this.ignoreCompareIsNull = ignoreCompareIsNull;
	}

	public void setIgnoreCompareDefault(boolean ignoreCompareDefault) {
		this.ignoreCompareDefault = ignoreCompareDefault;
	}

	/**
	 * Only char types show a length and DECIMAL shows precision and scale, e.g. VARCHAR with
	 * length 50 gives VARCHAR(50), DECIMAL 18,6 gives DECIMAL(18,6), INT gives INT; a null type
	 * gives an empty string.
	 */
	public String getDataTypeText() {
		if (dataType == null) {
			return "";
		}
		switch (dataType) {
		case CHAR:
		case NCHAR:
		case VARCHAR:
		case NVARCHAR:
			return dataType.name() + "(" + length + ")";
		case DECIMAL:
			return dataType.name() + "(" + precision + "," + scale + ")";
		default:
			return dataType.name();
		}
	}

	public Default getColDefault() {
		return colDefault;
	}

	/**
	 * The first call builds the Default from the current data type, so set the type before the
	 * default; later calls only replace the value and keep the type the Default was built with.
	 */
	public void setDefaultValue(String value) {
		if (colDefault == null) {
			colDefault = new Default(getDataType(), value);
		} else {
			colDefault.setValue(value);
		}

		// Links the default back to this column so its validation messages can name the column and
		// its table.
		colDefault.setColumn(this);
	}

	private boolean allowNull = true;

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	private Default colDefault;

	private boolean isComputed;
	private String ComputedExpression;

	private boolean persisted;

	/**
	 * Rejects a null or blank name with a RuntimeException; the name is stored as given, without
	 * the trimming that PDMObject.setNumber applies.
	 */
	public Column(String colNumber) {
		if (colNumber == null || colNumber.trim().length() == 0) {
			throw new RuntimeException("字段名不能为空。");
		}
		number = colNumber;
	}

	@Override
	public List<ValidateResultItem> validate() {
		List<ValidateResultItem> resultList = super.validate();

		PDMIdentifierRule identifierRule = new PDMIdentifierRule();
		resultList.addAll(identifierRule.validate(getNumber()));

		// Message prefix is the quoted table number, or empty when no table is linked.
		String tableStr = table == null ? "" : "'" + table.getNumber() + "'";
		// CHAR_\VARCHAR_特殊处理。
		if (dataType == null) {
			resultList.add(new ValidateResultItem(MessageType.Error, String.format("%s字段'%s'未指定类型。", tableStr, getNumber())));
		} else {
			if (dataType.isCharType()) {
				if (length <= 0) {
					resultList.add(new ValidateResultItem(MessageType.Error, String.format("%s字段'%s'未指定长度。", tableStr, getNumber())));
				}
			} else if (dataType != DataType.BLOB && dataType != DataType.CLOB && dataType != DataType.NCLOB) {
				if (dataType == DataType.DECIMAL) {
					// 数值型长度精度检查
					if (precision > 0 && scale > 0) {
						// Both values must be positive and precision must exceed scale: 18,6
						// passes, 6,6 is reported, and 18,0 is reported as missing size because
						// scale is not above zero.
						if (precision <= scale) {
							resultList.add(new ValidateResultItem(MessageType.Error, String.format("%s字段'%s'指定长度必须大于精度。", tableStr, getNumber())));
						}
					} else {
						resultList.add(new ValidateResultItem(MessageType.Error, String.format("%s字段'%s'未指定长度与精度。", tableStr, getNumber())));
					}
					// 数值为空定义。
					if (!ignoreCompareIsNull && allowNull) {
						// A nullable DECIMAL is reported at a fixed Warn level, while the integer
						// case below goes through getErrorLevel.
						resultList.add(new ValidateResultItem(MessageType.Warn,
								String.format("%s数值型字段'%s'应该定义非空，并且指定默认值。", tableStr, getNumber())));
					}
				} else if(dataType.isIntegerType()){
					// 整型为空定义。
					if (!ignoreCompareIsNull && allowNull) {
						// The level drops to noModifiedErrorLevel unless the column is marked
						// modified.
						resultList.add(new ValidateResultItem(getErrorLevel(MessageType.Error),
								String.format("%s整型字段'%s'不允许为空，并且必须指定默认值。", tableStr, getNumber())));
					}
				}
			}

			// A NOT NULL LOB column is reported; any other NOT NULL column needs a non-empty
			// default value.
			if (!allowNull) {
				if (dataType == DataType.BLOB || dataType == DataType.CLOB || dataType == DataType.NCLOB) {
					if (!ignoreCompareIsNull) {
						resultList.add(new ValidateResultItem(getErrorLevel(MessageType.Error), String.format("%s大对象字段'%s'不允许非空。", tableStr, getNumber())));
					}
				} else if (!ignoreCompareDefault) {
					if (colDefault == null || colDefault.getValue() == null || colDefault.getValue().isEmpty()) {
						resultList.add(new ValidateResultItem(getErrorLevel(MessageType.Error), String.format("%s非空字段'%s'必须指定默认值。", tableStr, getNumber())));
					}
				}
			}
		}

		// Runs whenever a non-empty default exists, apart from the type checks above, so a column
		// with a null dataType still gets its default checked.
		if (!ignoreCompareDefault) {
			if (colDefault != null && colDefault.getValue() != null && !colDefault.getValue().isEmpty()) {
				resultList.addAll(colDefault.validate());
			}
		}

		return resultList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Column column = (Column) o;
		// Names are compared case-sensitively; only the size fields relevant to the type take part
		// below.
		boolean isEqual = number.equals(column.number) && dataType == column.dataType;

		if (dataType != null && dataType.isCharType()) {
			isEqual = isEqual && length == column.length;
		} else if (dataType == DataType.DECIMAL) {
			isEqual = isEqual && precision == column.precision && scale == column.scale;
		}

		// Nullability and default are compared only when this column's own ignore flags are off.
		if (!ignoreCompareIsNull)
			isEqual = isEqual && allowNull == column.allowNull;
		if (!ignoreCompareDefault)
			isEqual = isEqual && Objects.equals(colDefault, column.colDefault);

		return isEqual;
	}

	@Override
	public String toString() {
		String type = getDataTypeText();
		String def = colDefault == null ? "" : colDefault.toString();
		String isNull = allowNull ? "" : "NOT NULL";

		// Parts are space-joined even when empty, e.g. a nullable INT column ID without default
		// renders as "ID INT" followed by two spaces.
		return String.format("%s %s %s %s", number, type, def, isNull);
	}

}
