/*
 * Holds a column default value and normalizes it on set for its type: DATETIME values are wrapped
 * as {ts'...'}, getdate() and a VARCHAR newid() are upper-cased, and a char-typed '' becomes a
 * one-space literal. The raw input stays in originalValue for date parsing, while the normalized
 * value drives the other checks in validate, equals and toString. Column creates it and links
 * itself through setColumn so messages can name the column and table; validate ends with the rules
 * registered on PDMObject.
 */
package kd.bos.datamodel.pdm.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;

/**
 * PDM默认值
 *
 */
public class Default extends PDMObject {
	private DataType type;

    private String value;
	public String getValue() { return value; }

	private String originalValue;

	/**
	 * Final because the constructor calls it; the type must already be set since it picks the
	 * rewrite, e.g. VARCHAR newid() becomes NEWID() and CHAR '' becomes ' '.
	 */
	final void setValue(String value) {
        originalValue = value;
	    if (type == DataType.DATETIME && value != null && value.trim().length() != 0){
	        // Blank DATETIME values skip wrapping and are stored as given.
	        if ("getdate()".equalsIgnoreCase(value)) this.value = "GETDATE()";
	        else this.value = String.format("{ts'%s'}",value);
        }
        else if (type == DataType.VARCHAR && "newid()".equalsIgnoreCase(value)){
            this.value = "NEWID()";
        }
        else if ((type == DataType.CHAR || type == DataType.NCHAR || type == DataType.NVARCHAR || type == DataType.VARCHAR) && "''".equals(value)){
            this.value = "' '";
        }
        else this.value = value;
    }

    private Column column;
	void setColumn(Column column) { this.column = column; }
	
	public Default(DataType type, String value) {
		this.type = type;
		setValue(value); //必须初始化。
	}

	@Override
	public List<ValidateResultItem> validate() {
		String colNumber = column == null ? "" : column.getNumber();
		String tableName = column == null ? "" : column.getTable() == null ? "" : "'" + column.getTable().getNumber() + "'";

		List<ValidateResultItem> resultItemList = new ArrayList<ValidateResultItem>();
		// Char defaults must start with a quote; a null value passes. A default made before its
		// column had a type has a null type and skips the type checks.
		if(type != null && type.isCharType()){
			if ("''".equals(value)){
				resultItemList.add(new ValidateResultItem(MessageType.Error,String.format("%s字符类型字段'%s'默认值不能为空串。" , tableName,colNumber)));
			}else if(value != null && !value.startsWith("'")){
				// A value without a leading quote is reported, e.g. abc fails while 'abc' passes.
				resultItemList.add(new ValidateResultItem(MessageType.Error,String.format("%s字符类型字段'%s'默认值使用引号'%s'。" , tableName,colNumber,value)));
			}
		}

		// Accepts an optional sign, digits, at most one dot and optional decimals: 12.5, -3 and
		// 12. pass, while .5 and 1e3 fail.
		if (type == DataType.DECIMAL && getValue() != null && !getValue().isEmpty()){
			if (!isNumeric(getValue())) resultItemList.add(new ValidateResultItem(MessageType.Error,String.format("%s数值类型字段'%s'默认值必须为数值。" , tableName,colNumber)));
		}

		if (type == DataType.DATETIME && !"getdate()".equalsIgnoreCase(value)){
			// Parses originalValue rather than the wrapped {ts...} form, after removing quotes;
			// SimpleDateFormat is lenient by default and parse needs only a leading match, so
			// trailing time text still passes.
			String v = originalValue;
			try {
				if (v.contains("'")) v = v.replaceAll("'","");
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				format.parse(v);
			}
			catch (DateTimeParseException | ParseException e){
				resultItemList.add(new ValidateResultItem(MessageType.Error,String.format("%s日期类型字段'%s'默认值必须为有效日期。" , tableName,colNumber)));
			}
		}
        // LOB defaults only produce a warning, and this check fires even for an empty string.
        if ((type == DataType.BLOB || type == DataType.CLOB || type == DataType.NCLOB) && value != null){
            resultItemList.add(new ValidateResultItem(MessageType.Warn,String.format("%s大对象类型字段'%s'不应该有默认值。" , tableName,colNumber)));
        }

		// Integer check allows an optional sign and digits; because the pattern uses *, a lone
		// sign such as - also passes.
		if (type != null && type.isIntegerType() && getValue() != null && !getValue().isEmpty()){
			if (!isInteger(getValue())) resultItemList.add(new ValidateResultItem(MessageType.Error,String.format("%s整数类型字段'%s'默认值必须为整数。" , tableName,colNumber)));
		}

		// Rules registered through addValidateRule run after all the type checks.
		resultItemList.addAll(super.validate());

		return resultItemList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Default aDefault = (Default)o;
		// Only the normalized value counts; type and column are ignored, and two null values are
		// equal.
		return Objects.equals(value, aDefault.value);
	}

	@Override
	public String toString() {
		if (value == null) return "";
		return "DEFAULT " + value;
	}

	private static boolean isInteger(String str) {
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}

	private static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("^[-\\+]?[0-9]+[\\.]?[0-9]*$");
		return pattern.matcher(str).matches();
	}
}
