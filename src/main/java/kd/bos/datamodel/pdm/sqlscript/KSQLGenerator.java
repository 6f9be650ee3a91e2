/*
 * Builds KSQL DDL text from the table, column, primary-key and index models. Each statement is
 * guarded by an IF NOT EXISTS lookup in a KSQL catalog table, so a repeated run skips objects the
 * catalog already lists. Table and add-column statements reuse createColumnSql for each column
 * definition. Names are uppercased with Locale.ENGLISH so that matching against the catalog does
 * not depend on the default locale's case rules. The only shared state is outComment, and the
 * methods can be called in any order.
 */
package kd.bos.datamodel.pdm.sqlscript;

import java.util.Locale;

import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PrimaryKey;
import kd.bos.datamodel.pdm.model.Table;

class KSQLGenerator implements ScriptGenerator {
	
	/**
	 * Set to false by the constructor; when true, createColumnSql appends a COMMENT clause for
	 * each column whose comment is not blank.
	 */
	boolean outComment;
	
	public KSQLGenerator() {
		outComment = false;
	}

	public String createTableSql(Table table) {
		StringBuilder sb = new StringBuilder();
		String tableName = table.getNumber() == null ? null : table.getNumber().toUpperCase(Locale.ENGLISH);//uppercase
		
		sb.append(String.format("IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') ", tableName));
		sb.append(System.lineSeparator());
		sb.append(String.format(" CREATE TABLE %s (", tableName));
		for (Column column : table.getColumns()) {
			sb.append(System.lineSeparator());
			sb.append(createColumnSql(column));
			sb.append(",");
		}
		// Removes the comma after the last column definition, so columns A and B end as "A ...,\nB
		// ..." and not "B ...,"; this relies on the table having at least one column.
		sb.setLength(sb.length() - 1);
		sb.append(System.lineSeparator());
		sb.append(");");
		sb.append(System.lineSeparator());
		sb.append(System.lineSeparator());
		return sb.toString();
	}

	public String addColumnSql(String tableNumber, Column column) {
		StringBuilder sb = new StringBuilder();
		tableNumber = tableNumber == null ? null : tableNumber.toUpperCase(Locale.ENGLISH);
		String columnNumber = column.getNumber() == null ? null : column.getNumber().toUpperCase(Locale.ENGLISH);
		
		sb.append("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = '").append(tableNumber)
		  .append("' AND KSQL_COL_NAME ='").append(columnNumber).append("') ");
		sb.append(System.lineSeparator());
		sb.append(" ALTER TABLE ").append(tableNumber)
		  .append(" ADD (");
		sb.append(createColumnSql(column))
		  .append(" );");
	    return sb.toString();
	}
	
	String createColumnSql(Column column) {
		StringBuilder sb = new StringBuilder();
		String columnNumber = column.getNumber() == null ? null : column.getNumber().toUpperCase(Locale.ENGLISH);//uppercase
		
		sb.append(columnNumber)
		  .append(" ");
		sb.append(column.getDataType().name());
		// Adds the size after the type name: DECIMAL with precision 18 and scale 2 gives
		// DECIMAL(18,2), and the four character types with length 50 give, for example,
		// NVARCHAR(50). All other types get no size.
		switch (column.getDataType()) {
		case DECIMAL:
			sb.append("(");
			sb.append(column.getPrecision());
			sb.append(",").append(column.getScale()).append(")");
			break;
		case NVARCHAR:
		case VARCHAR:
		case NCHAR:
		case CHAR:
			sb.append("(").append(column.getLength()).append(")");
			break;
		default:
			break;
		}
		if(column.getColDefault() != null) {
			String val = column.getColDefault().getValue();
			// A whitespace-only default is dropped so that no bare DEFAULT keyword is emitted; any
			// other value is inserted exactly as given, with no quoting.
			if(val != null && val.trim().length() > 0) {
				sb.append(" DEFAULT ").append(column.getColDefault().getValue());
			}
		}
		if (!column.isAllowNull()) {
			sb.append(" NOT NULL");
		}
		if(outComment) {
			if (column.getComment() != null && column.getComment().trim().length() > 0) {
				// quotes inside the comment text are doubled to keep the literal intact
				sb.append(" COMMENT '").append(column.getComment().replace("'", "''")).append("'");
			}
		}
		return sb.toString();
	}

	public String createConstraintSql(Table table) {
		PrimaryKey pk = table.getPrimaryKey();
		// Returns an empty string when there is no key or it has no columns, so callers can
		// concatenate the result without checking it.
		if (pk != null && pk.getColNumbers().size() > 0) {
			StringBuilder sql = new StringBuilder();
			String pkNumber = pk.getNumber() == null ? null : pk.getNumber().toUpperCase(Locale.ENGLISH);//uppercase
			sql.append("IF NOT EXISTS (SELECT 1 FROM KSQL_CONSTRAINTS WHERE KSQL_CONS_NAME = '").append(pkNumber).append("')");
			sql.append(System.lineSeparator());
			sql.append(" ALTER TABLE ")
					.append(table.getNumber().toUpperCase(Locale.ENGLISH))//uppercase
					.append(" ADD CONSTRAINT ")
					.append(pkNumber)//uppercase
					.append(" ").append(pk.getConsType().name());
			if (pk.isCluster()) {
				sql.append(" CLUSTERED ");
			}
			sql.append("(");
			// Joins the uppercased key columns with commas, so [fid, fseq] becomes (FID,FSEQ).
			for (int i = 0; i < pk.getColNumbers().size(); i++) {
				if (i > 0) {
					sql.append(",");
				}
				sql.append(pk.getColNumbers().get(i).toUpperCase(Locale.ENGLISH));//uppercase
			}
			sql.append(")")
			   .append(System.lineSeparator());
			
			return sql.toString();
		}
		return "";
	}

	public String createIndexesSql(Table table) {
		StringBuilder sIndexes = new StringBuilder();
		// Each index result is followed by a line separator, so an index that createIndexSql skips
		// still adds a blank line.
		for (Index item : table.getIndexes()) {
			sIndexes.append(createIndexSql(item))
					.append(System.lineSeparator());
		}
		return sIndexes.toString();
	}

	public String createIndexSql(Index idx) {
		StringBuilder idxStr = new StringBuilder();
		// An index with no number, no table or no columns yields an empty string, but an attached
		// table whose number is null or blank throws an exception.
		if (idx.getNumber() != null && idx.getTable() != null && idx.getColNumbers().size() > 0) {
			String tableNumber = idx.getTable().getNumber() == null ? null : idx.getTable().getNumber().toUpperCase(Locale.ENGLISH);//uppercase
			String indexNumber = idx.getNumber() == null ? null : idx.getNumber().toUpperCase(Locale.ENGLISH);//uppercase
			if (tableNumber == null || tableNumber.trim().isEmpty()) {
				throw new RuntimeException("索引的表名为空(inx.getTable().getNumber())。");
			}
			idxStr.append(" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_TABNAME = '")
						.append(tableNumber).append("'")
						.append(" AND KSQL_INDNAME = '").append(indexNumber).append("')").append(System.lineSeparator())
						.append(" CREATE ");
			if (idx.isUnique()) {
				idxStr.append("UNIQUE ");
			}
			if (idx.isCluster()) {
				idxStr.append(" CLUSTERED ");
			}
			idxStr.append("INDEX ").append(indexNumber)
					.append(" ON ").append(tableNumber).append(" (");
			for (String col : idx.getColNumbers()) {
				idxStr.append(col.toUpperCase(Locale.ENGLISH));//uppercase
				idxStr.append(" ");
				// The DESC check looks up the column name in its original case, before
				// uppercasing. For example, columns [fa, fb] with fb descending give "FA ,FB  DESC
				// ,".
				if (idx.getColDescs().contains(col)) {
					idxStr.append(" DESC ");
				}
				idxStr.append(",");
			}
			// Removes the comma left by the last column before the closing parenthesis is added.
			idxStr.setLength(idxStr.length() - 1);
			idxStr.append(");").append(System.lineSeparator());
		}
		return idxStr.toString();
	}
}
