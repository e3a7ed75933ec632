package javax.commerce.gui;

public interface TableDataUser {
  /**
   * Implemented by classes that accept a TableDataProvider from outside.
   */
  public void addTableDataProvider(TableDataProvider tdp); // input stuff from outside
}
