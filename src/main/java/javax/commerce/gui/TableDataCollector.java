package javax.commerce.gui;

import java.util.Hashtable;

/**
 * Caching wrapper over another TableDataProvider: each row is fetched once and then served from a
 * hash keyed by record number.
 */
class TableDataCollector
  implements Runnable,
	     TableDataProvider
{
  CWVirtualTable table;
  TableDataProvider dataProvider;
  Hashtable cache;
  String[] record;
  int cols;

  long requestTime;
  int requestRow;

  boolean enableSmartUpdate = false;
  int lastBlockStart;

  boolean firstTimeRefresh = true;
  
  int maxRows;
  
  public TableDataCollector(CWVirtualTable table,
			    TableDataProvider dataProvider)
  {
    this.table = table;
    this.dataProvider = dataProvider;
    this.cols = table.getNumOfColumns();
    this.record = new String[cols];
    
    cache = new Hashtable(50);
  }
  
  public void run() {
    Thread thisThread = Thread.currentThread();
    int oldRowReq = -1;
    requestRow = -1;
    // A row request is acted on only after it has stayed the same for a full 100 ms tick, so fast
    // repositioning scrolls once.
    while (true) {
      oldRowReq = requestRow;
      // We will wait a tenth of a second, then
      // take the input that is there. This is to
      // avoid extremely frequent positionings.
      try {
        thisThread.sleep(100);
      } catch (Exception e) {
        // ignore...
      }
      
      if (oldRowReq>-1 && oldRowReq==requestRow) {
        // then scroll to this row...
        table.scrollToRow(requestRow);
        requestRow = -1;
      }
      
      // The first refresh waits until the table is on screen.
      if (firstTimeRefresh && table.isShowing()) {
        firstTimeRefresh = false;
        table.refresh();
        try {
          thisThread.sleep(50);
        } catch (Exception e) {
          // ignore...
        }
        table.validateAll();
      }
      
      // The thread ends at the first tick the table is not showing, so started before the table is
      // shown it quits after about 100 ms.
      if (!table.isShowing())
        break;
    }
  }
  
  public void positionToRowPending(int row) {
    this.requestTime = System.currentTimeMillis();
    this.requestRow = row;
  }
  
  public void reset() {
    // Drops every cached row; maxRows is kept.
    cache = null;
    cache = new Hashtable(50);
  }
  
  /**
   * This is the only point we should ever access the cache.
   * This is done so that we can do the defer-ing properly for the
   * synch on any 'put'/'get' operaitons.
   **/
  static final int GET = 1;
  static final int PUT = 2;
  static final int REMOVE = 3;
  /**
   * All cache access goes through this synchronized method; an unknown oper returns null and
   * changes nothing.
   */
  synchronized Object cacheOperation(int oper, Integer key, Object data) {
    switch (oper) {
    case GET:
      return cache.get(key);
    case PUT:
      cache.put(key,data);
      return null;
    case REMOVE:
      cache.remove(key);
      return null;
    }
    return null;
  }
  
  public String[] getTableRow(int recordNumber, int rowNum, CWVirtualTable jd)
  {
    String[] ret = null;
    Integer rn = new Integer(recordNumber);
    if ((ret=(String[])cacheOperation(GET,rn,null))==null) {
      // we need to cache it...
      String[] rec = dataProvider.getTableRow(recordNumber,rowNum,jd);

      // this means that we've reached the 'end' of all that we can view...
      if (rec==null) {
        // A null row marks the end: a null at record 40 caps maxRows at 41.
        if (maxRows>recordNumber)
          maxRows = recordNumber+1;
        return null;
      }

      // we need to cache it...
      ret = (String[])rec.clone();
      cacheOperation(PUT,rn,ret);
    }
		
    return ret;
  }
	
  public void columnLabelPressed(String firstColValue, CWVirtualTable tbl) {
    dataProvider.columnLabelPressed(firstColValue,tbl);
  }
  
  public int getMaxRowsEstimate(CWVirtualTable tbl) {
    // Zero or less means no estimate yet, so the provider is asked again.
    if (maxRows<=0)
      maxRows = dataProvider.getMaxRowsEstimate(tbl);
    return maxRows;
  }
}
