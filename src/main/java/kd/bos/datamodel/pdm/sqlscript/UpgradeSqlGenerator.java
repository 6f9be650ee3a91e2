/*
 * Reuses the KSQL table, column and index statements but replaces the primary-key DDL with a call
 * to the stored procedure p_AlterPK, passing the key name, table name, comma-joined columns and a
 * 0/1 clustered flag.
 */
package kd.bos.datamodel.pdm.sqlscript;

import kd.bos.datamodel.pdm.model.PrimaryKey;
import kd.bos.datamodel.pdm.model.Table;

public class UpgradeSqlGenerator extends KSQLGenerator {
	
	public String createConstraintSql(Table table) {
		PrimaryKey pk = table.getPrimaryKey();
		if (pk != null && pk.getColNumbers().size() > 0) {
			String pkcols = String.join(",", pk.getColNumbers());
			String clustered = "0";
			if (pk.isCluster()) {
				clustered = "1";
			}
			// The names are passed in their model case and are not uppercased as the parent does;
			// for example, columns [fid, fseq] with clustering give 'fid,fseq', '1'.
			return String.format(" EXEC p_AlterPK '%s', '%s', '%s', '%s';", pk.getNumber(), table.getNumber(), pkcols, clustered);
		}
		return "";
	}

}
