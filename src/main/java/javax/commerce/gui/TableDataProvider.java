/*
 * Supplies rows, column-label clicks and a row-count estimate to a CWVirtualTable.
 */
package javax.commerce.gui;

public interface TableDataProvider {
  public String[] getTableRow(int recordNumber, int rowNum, CWVirtualTable table);
  public void columnLabelPressed(String col, CWVirtualTable tbl);
  public int    getMaxRowsEstimate(CWVirtualTable tbl);
}
