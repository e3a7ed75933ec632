/*
 * Shows a scrolling window onto a larger table: a fixed number of visible HTMLTable rows under a
 * TitleBar, with a vertical scroll bar choosing which data row sits at the top. Rows come from a
 * TableDataProvider through a TableDataCollector that runs on its own thread, started by init or
 * addTableDataProvider and restarted in paint if it has stopped. Scrolling updates currentRow and
 * tells the collector, positionToRow copies rows from the collector into the cells, and resizing
 * recomputes how many rows fit. The selection is kept as a base row plus an offset within the
 * window so it survives scrolling, and it is reported to a single ItemListener.
 */
package javax.commerce.gui;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.commerce.base.FontStyle;
import javax.commerce.gui.html.DecoratorButton;
import javax.commerce.gui.html.HTMLDecorator;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

/**
 * Renders a spread sheet in electric style
 */

public class CWVirtualTable extends HTMLPage implements
    ActionListener, AdjustmentListener, TableDataUser, ItemSelectable {
  private FontStyle titleDefault,
      textFont, smallHead;
  private int rows;
  private int cols;
  private Color eraseColor, clean2, bannerColor;
  private HTMLTable tableRows;
  private TitleBar title;
  private CWScrollPanel scrollPanel;
  private CWScrollBar scrollBar;
  private HTMLDecorator buttonDecorator;
  private CWPanel content;
  /**
   * Estimated total row count, used as the scroll bar range; it is read from the collector in
   * adjustTable and stays 10 until then.
   */
  private int dataMaxRows = 10;
  private int avgRowHeight = 20;
  private int numCols = 1;
  private int numRows = 1;
  private TableDataProvider tableData;
  private TableDataCollector dataCollector;
  private Thread tableDataThread;
  /**
   * Data row index shown in the first visible row; it follows the scroll bar value.
   */
  private int currentRow;
  /**
   * The selected data row is selectedRowBase + selectedRow, where selectedRow is the offset within
   * the visible window.
   */
  private int selectedRowBase;
  private int selectedRow = -1;
  /**
   * Starts at -1 so the first reshape always counts as a size change.
   */
  private Dimension oldSize =
      new Dimension(-1, -1);

  private long lastScrollMS;
  private Object dataBlock[];
  private Vector rowsData;
  /**
   * X position of the column drag guide line drawn in paint; -1 means no line.
   */
  private int invisibleLineX = -1;
  private ItemListener itemListener;

  public final static String CMD_VLINE_DRAW = "!L";
  public final static String CMD_ROW_SEL = "rs";

  public CWVirtualTable() {
    // No provider and 3 columns, so no collector exists until addTableDataProvider is called.
    this(null, 3);
  }

  public CWVirtualTable(TableDataProvider aTableData,
      int aNumCols) {
    titleDefault =
        context.getUIFactory().getFontStyle(11);
    textFont =
        context.getUIFactory().getFontStyle(19);
    eraseColor =
        context.getUIFactory().getColorStyle(24);
    smallHead =
        context.getUIFactory().getFontStyle(12);
    clean2 =
        context.getUIFactory().getColorStyle(28);
    setLayout(new BorderLayout(0, 0));
    content = new CWPanel();
    content.setLayout(new BorderLayout(0, 0));
    scrollPanel =
        new CWScrollPanel(2, 20, false);
    scrollPanel.setBackground(eraseColor);
    // The page's own action events, such as row selection and column drag commands, come back to
    // actionPerformed.
    addActionListener(this);
    scrollBar = new CWScrollBar();
    scrollBar.setPageIncrement(4);
    scrollBar.setLineIncrement(1);
    scrollBar.addAdjustmentListener(this);
    setBackground(clean2);
    tableData = aTableData;
    numCols = aNumCols;
    init(true, context.getUIFactory().getColorStyle(31),
        new DecoratorButton(clean2,
            2));
  }

  // ###########
  // ItemSelectable
  // ###########

  public void addItemListener(ItemListener listener) {
    // Only one listener is kept; a new one replaces the previous one.
    itemListener = listener;
  }

  public Object[] getSelectedObjects() {
    Object[] rc = new Object[1];
    // The single selected object is the absolute data row index, boxed as an Integer.
    rc[0] = new Integer(getSelectedRow());
    return rc;
  }

  public void removeItemListener(ItemListener listener) {
    if (listener == itemListener) {
      itemListener = null;
    }
  }

  public void init(boolean hilite1,
      Color highLiteColor, HTMLDecorator decorator) {
    if (dataCollector == null) {
      // The collector thread is created only when a provider was supplied and no collector exists
      // yet.
      if (tableData != null) {
        dataCollector =
            new TableDataCollector(this, tableData);
        tableDataThread =
            context.makeThread(dataCollector);
        tableDataThread.start();
      }
    }

    buttonDecorator = decorator;
    // Initial guess of 5 visible rows; adjustTable replaces it once the height is known.
    numRows = 5;
    tableRows = new HTMLTable(numRows,
        numCols, 98, textFont.getFont(),
        textFont.getColor(), 2, 0, 5);
    tableRows.enableVerticalLines(hilite1, 1,
        highLiteColor);
    tableRows.enableRowSelection(true, clean2,
        this, CMD_ROW_SEL);
    tableRows.setFixedRowHeight(18);
    title = new TitleBar(numCols, tableRows, this);

    scrollPanel.addComponent(tableRows);

    add(title, "North");
    add(content, "Center");
    content.add(scrollPanel, "Center");
    content.add(scrollBar, "East");
    // Selects the first row so getSelectedRow starts at data row 0.
    tableRows.selectRow(0);
    selectedRow = 0;
    validateAll();
  }

  public void reset() {
    // Clears the collector, cached row data and cells, returns to the top, and lets refresh fetch
    // the rows again.
    if (dataCollector != null) {
      dataCollector.reset();
    }
    currentRow = 0;
    rowsData = null;
    tableRows.clear();
    refresh();
  }

  public int getNumOfColumns() {
    return numCols;
  }

  public int getNumOfRows() {
    return dataMaxRows;
  }

  public int getVisibleRows() {
    return numRows;
  }

  public void setRowData(int index, Object obj) {
    if (rowsData == null) {
      rowsData = new Vector(10, 5);
    }
    // An index at or beyond the current size appends the object at the end, so index 7 on an empty
    // vector is stored at position 0.
    if (index < rowsData.size()) {
      rowsData.setElementAt(obj, index);
    } else {
      rowsData.addElement(obj);
    }
  }

  public Object getRowData(int index) {
    return (rowsData.elementAt(index));
  }

  public int getSelectedRow() {
    int row = tableRows.getSelectedRow();
    // When the selection has scrolled out of view, the table reports -1 and the saved base plus
    // offset is used instead; otherwise, with currentRow 10 and visible row 2 selected, the result
    // is 12.
    if (row < 0) {
      return selectedRow + selectedRowBase;
    }
    return row + currentRow;
  }

  public void adjustmentValueChanged(
      AdjustmentEvent evt) {
    Adjustable src = evt.getAdjustable();
    int value = evt.getValue();

    if (src.getOrientation() == Adjustable.VERTICAL) {
      // Saves the selection as an offset and base before currentRow moves, so fixSelectedRow can
      // map it onto the new window.
      int row = tableRows.getSelectedRow();
      if (row != -1) {
        selectedRow = row;
        selectedRowBase = currentRow;
      }
      currentRow = value;
      fixSelectedRow(currentRow);
      // The collector is only told about the new position once a provider is set.
      if (dataCollector != null) {
        dataCollector.positionToRowPending(value);
      }
    }
  }

  public void setColumnLabel(int column,
      String label, int percent) {
    tableRows.setColumnPercentWidth(column, percent);
    title.setColumn(column, label, percent);
  }

  public void refresh() {
    // Fetches rows first, then records the size so reshape does not repeat the work, then lays out
    // and recomputes the visible row count.
    positionToRow(currentRow);
    scrollBar.validate();
    Dimension size = getSize();
    oldSize.width = size.width;
    oldSize.height = size.height;
    scrollPanel.doLayout();
    adjustTable(getSize().height);
    validateAll();
  }

  // ##################
  // Event Handling
  // ##################

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    Object src = evt.getSource();

    if (cmd.equals(CMD_VLINE_DRAW)) {
      // For this command the event source is a MouseEvent, whose x becomes the guide line
      // position.
      MouseEvent me = (MouseEvent) evt.getSource();
      invisibleLineX = me.getX();
      repaint();
    } else if (cmd.equals(CMD_ROW_SEL)) {
      if (itemListener != null) {
        itemListener
            .itemStateChanged(new ItemEvent(this,
                ItemEvent.ITEM_STATE_CHANGED,
                new Integer(getSelectedRow()),
                evt.getModifiers()));
      }
    } else {
      // any other command is a column index; the source holds the new x position
      Rectangle rect = getBounds();
      Integer xpos = (Integer) src;
      // Converts the pixel position to a percentage of the width; for example, 150 px in a 600 px
      // wide table gives 25.
      adjustColumn(Integer.valueOf(cmd), (xpos.intValue() * 100 / rect.width));
      invisibleLineX = -1;
      repaint();
    }
  }

  public void adjustColumn(int column, int pct) {
    // The last column absorbs the change plus one percent; moving column 0 from 30 to 40 while the
    // last column is 40 leaves the last column at 29.
    int diff = pct
        - tableRows.getColumnPercentWidth(column);
    int lastPct = tableRows
        .getColumnPercentWidth(numCols - 1);
    tableRows.setColumnPercentWidth(column, pct);
    tableRows.setColumnPercentWidth(numCols - 1,
        (lastPct - diff - 1));
    validateAll();
  }

  public void reshape(int x, int y, int w, int h) {
    super.reshape(x, y, w, h);
    // Rows are only recomputed when the size actually changes.
    if (oldSize.width != w || oldSize.height != h) {
      oldSize.width = w;
      oldSize.height = h;
      adjustTable(oldSize.height);
      scrollPanel.doLayout();
      validateAll();
    }
  }

  public void paint(Graphics g) {
    // Restarts the collector on a new thread whenever its thread has never started or has
    // finished.
    if (dataCollector != null && (tableDataThread == null
        || !tableDataThread.isAlive())) {
      tableDataThread =
          context.makeThread(dataCollector);
      tableDataThread.start();
    }
    super.paint(g);
    if (invisibleLineX > -1) {
      Color c = g.getColor();
      g.setColor(Color.lightGray);
      Rectangle rect = getBounds();
      g.drawLine(invisibleLineX, rect.y,
          invisibleLineX,
          rect.y + rect.height - 5);
      g.setColor(c);
    }

    // The title bar is repainted on every paint so it stays aligned with the columns.
    title.repaint();
  }

  /////////////////////////////////////////////////////////////
  // Data Provider support
  /////////////////////////////////////////////////////////////

  public void addTableDataProvider(
      TableDataProvider aTableData) {
    tableData = aTableData;
    // Any running collector thread is stopped before a new collector is created for the new
    // provider.
    if (tableDataThread != null) {
      tableDataThread.stop();
    }
    dataCollector =
        new TableDataCollector(this, tableData);
    tableDataThread =
        context.makeThread(dataCollector);
    tableDataThread.start();
  }

  public void scrollToRow(int row) {
    positionToRow(row);
  }

  ///////////////////////////////////////////////////
  // Helper functions
  ///////////////////////////////////////////////////

  private void positionToRow(int row) {
    // Without a collector there is no data, so the cells are left unchanged.
    if (dataCollector == null) {
      return;
    }
    // Fills each visible row from data row row + i; a null row means no more data, so the row
    // count is recomputed and filling stops.
    for (int i = 0; i < numRows; i++) {
      String rowArray[] =
          dataCollector.getTableRow(row + i,
              numCols, this);
      if (rowArray == null) {
        System.out.println("null rows");
        adjustTable(getSize().height);
        break;
      }
      // A row with the wrong column count stops filling without a repaint.
      if (rowArray.length != numCols) {
        System.out.println("Inconsistency between #columns '"
            + numCols
            + "' and data provided '"
            + rowArray.length
            + "'");
        return;
      }
      for (int col = 0; col < rowArray.length;
          col++) {
        tableRows.setCell(i, col, 0, rowArray[col],
            null);
      }
    }
    repaint();
  }

  private void fixSelectedRow(int row) {
    // With base 10 and offset 2 the selection is row 12; scrolling to row 11 with 5 visible rows
    // keeps it, giving offset 1 and base 11, while rows outside the window only clear the
    // highlight and keep the saved values.
    int rbase = selectedRowBase + selectedRow;
    if (rbase >= row
        && rbase < (row + numRows)) {
      // still a valid row
      int p = row - selectedRowBase;
      selectedRow = selectedRow - p;
      selectedRowBase = row;
      tableRows.selectRow(selectedRow);
    } else {
      tableRows.selectRow(-1);
    }
  }

  private boolean adjustTable(int width) {
    boolean rc = false;
    // The parameter receives a height from every caller; 30 px are reserved, so a height of 400
    // with 18 px rows fits 370 / 18 = 20 rows.
    width -= 30; // Reserve bottom border
    avgRowHeight = tableRows.getRowHeight(0);
    // Guards the division below when the table has no row height yet.
    if (avgRowHeight == 0) {
      return rc;
    }
    if (dataCollector != null) {
      dataMaxRows = dataCollector
          .getMaxRowsEstimate(this);
    }
    int newNumRows = width / avgRowHeight;
    // The row count changes only when more than 10 px remain and the count actually differs, and
    // rows are then refilled from currentRow.
    if ((width > 10) && (newNumRows != numRows)) {
      numRows = newNumRows;
      tableRows.setNumberOfRows(numRows);
      positionToRow(currentRow);
      rc = true;
    }
    scrollBar.setPageIncrement(numRows);
    // The scroll bar covers data rows 0 to dataMaxRows, with a visible span of numRows.
    scrollBar.setSpan(0, dataMaxRows, numRows);
    return rc;
  }

}
