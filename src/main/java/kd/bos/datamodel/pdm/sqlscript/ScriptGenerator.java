/*
 * Defines the contract for turning pdm table, column and index models into DDL script text. The
 * factory returns UpgradeSqlGenerator, so callers get KSQL statements with primary keys handled
 * through a stored procedure.
 */
package kd.bos.datamodel.pdm.sqlscript;

import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.Table;

public interface ScriptGenerator {
	
	public static ScriptGenerator createScriptGenerator() {
		return new UpgradeSqlGenerator();
	}

	String createTableSql(Table table);

	String addColumnSql(String tableNumber, Column column);

	String createConstraintSql(Table table);

	String createIndexesSql(Table table);

	String createIndexSql(Index idx);

}
