package javax.commerce.gui.html;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.commerce.gui.CWidget;

public class HTMLTable extends HTMLComponent implements HTMLInterface ,MouseListener,MouseMotionListener{
	private int 			rows;                            
	private int 			cols; 
	private int 			percentWidth; 					//% of panel width 
	private int 			align; 
	private Font 			font; 
	private int 			distFromBorder;
	private int 			distBetCells;
	private HTMLCell[][] 	cells; 
	private HTMLLink			oldLink;
	private HTMLLink			curLink;
	private int[] 			percentWidthCells; 
	private int[] 			widthCells; 
	private int[] 			heightCells; 
	private int 			minTableWidth;
	private Font 			smallFont;
	private int 			prefHeight;
	private Image           imgTemp; 
	private static final  int 	
									MIN_WIDTH =155;     //px of panel where full font is down graded
	private Rectangle 		area;
	private int 			oldWidth; 

	private static final int	TOP_MARGIN = 10;		//space above the first row

	private boolean			simplePaint = false;
	private boolean			hasComponent= false;

 	private Color 			defaultColor;
 
	private boolean			overLink = false;

	private int				linkCellRow;

	private int				linkCellCol;

	private Hashtable	buttons;

	private boolean cellLines = false;

	private Color cellLinesColor;
	private boolean cellVLines = false;

	private Color cellVLinesColor;
	private Color rowSelectColor;
	private boolean rowSelection = false;

	private int rowSelected = -1;

	private ActionListener selectionListener;

	private String selectionCommand;
	private int fixedHeight = -1;

    public HTMLTable() {
        this (1, 1, 90, new Font("Dialog", Font.PLAIN, 12), Color.black, 0, 0, 0);
         }

public HTMLTable(
	int rows_, 
	int cols_, 
	int percentWidth_, 
	Font font_, 
	int align_, 
	int distFromBorder_, 
	int distBetCells_) 
{
	this (	rows_, 
		cols_, 
		percentWidth_, 
		font_, 
		Color.black,
		align_, 
		distFromBorder_,
		distBetCells_);
	
}

public HTMLTable(
	int rows_, 
	int cols_, 
	int percentWidth_, 
	Font font_, 
	Color color_,
	int align_, 
	int distFromBorder_, 
	int distBetCells_) 
{
	super();

	rows = rows_;
	cols = cols_;
	percentWidth = percentWidth_;
	font = font_;
	align = align_;
	defaultColor = color_;
				
	cells = new HTMLCell[rows][cols]; 
	percentWidthCells = new int[cols]; 
	widthCells = new int[cols]; 
	heightCells = new int[rows]; 

	setLayout(null);

	distFromBorder = distFromBorder_;
	distBetCells = distBetCells_;
	minTableWidth = 0;
	smallFont = new Font("GilSans", Font.PLAIN, 10);

	addMouseListener(this);
	addMouseMotionListener(this);

	int cw;
	// Integer division leaves a remainder unassigned. Example: 3 columns get 33% each, which
	// totals 99%. A cols value of 0 throws ArithmeticException.
	cw = 100 / cols; 
	for (int i = 0; i < cols; i++) 
		setColumnPercentWidth(i,cw); 

	for (int c=0 ; c<cols ; c++) 
		for (int r=0 ; r<rows ; r++) 
			cells[r][c]  = new HTMLCell("  ", font, 0, (int) percentWidthCells[c]);
}

public int getColumnPercentWidth(int colname) {
	return (int) percentWidthCells[colname];
}

public int getColumnWidth(int colname){
	// This uses the same two-step percentage as paint, plus the cell spacing. Example: width 400,
	// table 90%, column 50% gives 360*50/100 + distBetCells = 180 + distBetCells.
	return
		(getSize().width *percentWidth/100) *
			((int) percentWidthCells[colname])/100
			+ distBetCells;   //consistent with paint
}   	

public int getNumberOfCols(int rowname){
 	return cols ;
}

public int getNumberOfRows(){
 	return rows;
}
/**
 * Returns the size of the last painted row
 * @param	rowname the index of the row
 * @return	the size (in pixel) of the row
 */
public int getRowHeight(int rowname){
	if (rowname<rows)
		return (int)heightCells[rowname];
	return 0;
}

/**
 * Sets the number of rows, keeping the existing rows and adding empty cells.
 */
public void setNumberOfRows(int addedRows) {
	if (addedRows == rows)
		return;
	synchronized (this) {
		// Rows beyond the new count are dropped, and kept rows share their HTMLCell arrays with
		// the old table. New rows get height 0 until the next paint, and they take fixedHeight if
		// one is set.
		int[] newHeightCells = new int[addedRows]; 
		HTMLCell[][] newCells = new HTMLCell[addedRows][cols]; 
		
		int maxOldRows = Math.min(addedRows,rows);
		for (int r=0 ; r<maxOldRows ; r++) {
			newHeightCells[r] = heightCells[r]; 
			newCells[r] = cells[r]; 
		}

		for (int r=maxOldRows ; r<addedRows ; r++) {
			for (int c=0 ; c<cols ; c++) {
				newCells[r][c]  = new HTMLCell("  ", font, 0, percentWidthCells[c]);
				if (fixedHeight > 0){
					newCells[r][c].setCellFixedHeight(fixedHeight); 
				}
			}
		}

		rows = addedRows;
		heightCells = newHeightCells;
		cells = newCells; 
		return;
	}
}

    /**
     * Sets a fixed height for all rows; a value of 0 or less disables it.
     */
    public void setFixedRowHeight(int pixels) {
        synchronized (this) {
            // Turning the fixed height off only resets fixedHeight; cells that already received
            // setCellFixedHeight keep their value.
            if (pixels > 0) {

                fixedHeight = pixels;
                for (int r = 0; r < rows; r++){
                    for (int c = 0; c < cols; c++){
                        cells[r][c].setCellFixedHeight(pixels);
                    }
                }
            }
            else{
                fixedHeight = -1;
            }
        }
    }
/**
 * Enable the drawing of lines between cell rows
 * 
 * @param	doIt <code>true</code> the drawing will be enabled
 * @param	dummy unused
 * @param   c color of the lines
 */
	public void enableCellLines( boolean doIt, int dummy, Color c) {

	cellLines = doIt;
	cellLinesColor = c;

	// A null color defaults to gray only while the lines are enabled.
	if( doIt && c==null) cellLinesColor = Color.gray;
		
}
/**
 * Enable the drawing of lines between cell columns
 * 
 * @param	doIt <code>true</code> the drawing will be enabled
 * @param	dummy unused
 * @param   c color of the lines
 */
	public void enableVerticalLines( boolean doIt, int dummy, Color c) {

	cellVLines = doIt;
	cellVLinesColor = c;

	if( doIt && c==null) cellVLinesColor = Color.gray;
		
}

	public void enableRowSelection( boolean yep, Color selColor) {
		enableRowSelection( yep, selColor, null, null);
	}

/**
 * Enables the selection of a row using the mouse and notifies the 
 * given listener on clicks.
 * 
 * @param yep <code>true</code> to enable row selection
 * @param selColor background color of the selected row
 * @param handler listener notified on clicks
 * @param name action command passed to the listener
 */

		public void enableRowSelection( boolean yep, Color selColor, ActionListener handler, String name) {
			
			rowSelection = yep;
			rowSelectColor = selColor;
		
			if (yep)
			{
			  selectionListener = handler;
			  selectionCommand = name;	
			}
			else
			{
			  selectionListener = null;
			  selectionCommand = null;
			}
			return;
		
	}

/**
 * Selects the specified row. 
 * If an invalid index (<0 or >= number of rows) is passed, no row will be selected.
 * 
 * @param		row the row index to be selected
 */
	 public void selectRow( int row) {
		
		synchronized (this) {
		
			// Any out-of-range index becomes -1, which clears the selection.
			if( row<0 || row >= rows) row=-1;
		        
		      rowSelected = row;
		      repaint();
		} 
		
		return;

		
	}

/**
 *  Returns the currently selected row's index.
 * 
 * @return		the selected row index, or -1 if none
 */
	public int getSelectedRow( ) {
		int row;
		
		synchronized (this) {
		
			row = rowSelected;
		} 
		
		return row;	
	}	

public void clear() {
	
	for (int c=0 ; c<cols ; c++) 
		for (int r=0 ; r<rows ; r++) 
			cells[r][c].clear();

	if(buttons != null)
		buttons.clear();
	hasComponent= false;
	simplePaint = false;	
}

public void setColumnPercentWidth(int colname, int percent) {
	percentWidthCells[colname] = (int) percent;
}

public void setCell(int row_, 
						int col_, 
						int align_, 
						String text_, 
						Font f_){

	setCell(row_, col_, align_, text_, f_, null);
}
/**
 * Sets a cell in the table
 *
 * @param	row_ row of the cell
 * @param	col_ column of the cell
 * @param	align_ specifies alignment
 * @param	text_ contains text
 * @param   f_ font to use
 * @param   color_ the default color
 */
 public void setCell(int row_,
					int col_,
					int align_,
					String text_,
					Font f_,
					Color color_) {

	// A null font falls back to the table's default font.
	if( f_ == null ) f_=font;
	
	cells[row_][col_].setText(text_, f_, align_, (int) percentWidthCells[col_], color_);
	
}

public void setCellComponent(	int row_, 
								int col_, 
								int align_, 
								CWidget cmp_)
{
	
	CWidget cmpOld = cells[row_][col_].getComponent();
	// The old widget is removed from this container before it is replaced, so no orphan remains
	// painted.
	if (cmpOld != null)
		remove(cmpOld);
	
	cells[row_][col_].setCellComponent(cmp_, align_, (int) percentWidthCells[col_]);
	
	if (cmp_ != null) {
		add(cmp_);
		hasComponent= true;
	}
}

public void defineTextLink(
						int row, 
						int col, 
						int start, 
						int length, 
						String url) {

	defineTextLink( row, col, start, length, url, "_top");
	
}

public void defineTextLink(	int row, 
						int col, 
						int start, 
						int length, 
						String url_,
						String target_ ) {
	//a length of 0 links the whole label
	if (length == 0)
		length = cells[row][col].label.length();
	cells[row][col].defineTextLink(start, length, url_,target_);
}

public void defineTextLink(	int row, 
						int col, 
						int start, 
						int length, 
						String url_,
						String target_ ,
						Color color_) {
	//a length of 0 links the whole label
	if (length == 0)
		length = cells[row][col].label.length();
	cells[row][col].defineTextLink(start, length, url_,target_, color_);
}

public void defineButton(	int row, int col, 
		HTMLDecorator decorator,Object contex_, String link, int type_) {

	cells[row][col].defineButton(decorator, contex_, link, type_);
	if (buttons == null)
		buttons = new Hashtable(5);
	// Buttons are keyed by their link string, so defining a second button with the same link
	// replaces the first one in the lookup.
	buttons.put(link,cells[row][col].getLink());
}

public void paint(Graphics g) {
	int area_x;
	int base_x;
	int totalTableWidth;
	final int margin = TOP_MARGIN;	//space between border and first line
	Font f=null;

	// The tree lock is taken before the table's own lock, in the order of a validating thread
	// that reaches paint through getPreferredSize; drawing the cells lays out their components,
	// which takes the tree lock, so the opposite order could deadlock.
	synchronized (getTreeLock()) {
	synchronized (this) {
		area = getBounds();
		area.y=0;
		area.x=0;
			
		area_x = area.x;
		
		if (simplePaint) 
			if( area.width < 5)
				area.width = 100;
		
 		g.setColor(defaultColor);		
		
		// The same Rectangle is reused for every cell; each cell's draw call receives x, y and
		// width set here, and the height is taken from draw's return value.
		Rectangle cell = new Rectangle();
		
		totalTableWidth = area.width * percentWidth/100;
		base_x = posFromAlign(area_x,area.width,totalTableWidth,align);
		int x = base_x;
		int y = margin;
	
		for (int c=0 ; c<cols ; c++) 
			widthCells[c] = (int) (totalTableWidth * percentWidthCells[c]) /100; 
		
		int maxHeight=0;
	 	//use the small font when the parent is narrow
		if (getParent().getSize().width < MIN_WIDTH)
			  f = smallFont;

		// When the current link changes, the previous button returns to state 20 unless it is a
		// plain text link.
		if( oldLink != curLink && oldLink != null) {
			if( !oldLink.isLink()) oldLink.setState( 20);
		 }
		 
		 prefHeight = margin;
		 
		for (int r=0 ; r<rows ; r++) {
			cell.y = y;
			x = base_x;
			cell.x = base_x;
			
			//if row is selected, draw background with selected color
			if (rowSelected>-1 && r == rowSelected)
                {
                	Color	old = g.getColor();	
                	
                	g.setColor( rowSelectColor);
			// heightCells[r] holds the height from the previous paint, so on the first paint the
			// selection band may have the wrong height or be missing.
			g.fillRect( 1, y+1, area.width-2, heightCells[r]);
			g.setColor( old);	
                }
                
			for (int c=0 ; c<cols ; c++) {

				cell.width = widthCells[c];
				
				int cellHeight = cells[r][c].draw(	g, 
							cell, 
							distFromBorder, f);
				if (cellHeight>maxHeight)
					maxHeight = cellHeight;

				x += widthCells[c] + distBetCells;
				cell.x = x;
			}
			
				if ((this.fixedHeight>0))
				{
					int fixedCellHeight = this.fixedHeight;
				
					prefHeight+=fixedCellHeight;
					heightCells[r] = fixedCellHeight;
				}
				else
				{
					prefHeight += (maxHeight + distBetCells);
					heightCells[r] = maxHeight + distBetCells;
				}
				
			y += heightCells[r];

            	cell.y = y;
            	
           	maxHeight =0;
           		
           	if( cellLines)
           	{	g.setColor( this.cellLinesColor);
           		
           		g.drawLine( 1, y, area.width-2, y);
           			
           		g.setColor( defaultColor);
           	}
		}
	
		if( cellVLines)
		{
			int lineX = base_x + widthCells[ 0 ];
               		
           		g.setColor( this.cellVLinesColor);
           		
			for( int i = 1; i < cols; i++)
			{	
 				// Each line spans the rows, from the top margin down to the table bottom.
 				g.drawLine( lineX-1, margin, lineX-1, y);
            
               			lineX += widthCells[ i] + distBetCells;
			}	
           		g.setColor( defaultColor);
			
		}
		
		// Child widgets are painted only in a real paint, and only after at least one cell has
		// held a component.
		if (!simplePaint  && hasComponent)
			super.paint(g);

	}
	}
}
    public String getHTMLData() {
        String tmp = new String(
            "<TABLE BORDER CELLSPACING="+distBetCells+" CELLPADDING="+distFromBorder);
                tmp = tmp.concat(" COLS="+cols+" WIDTH='"+percentWidth+"%' NOSAVE > \n");
        for (int i=0; i<rows; i++) {
            tmp = tmp.concat("<TR>\n");
            for (int j=0; j<cols; j++) {
                tmp = tmp.concat("<TD " + this.cells[i][j].getHTMLData() + "</TD> \n");
            }
            tmp = tmp.concat("</TR>\n");
        }
        return tmp.concat("</TABLE> \n");
    }
    public int setHTMLData(String tmp) {
        return 0;
    }
    public int getType() {
        return 20;
    }

	public Dimension getPreferredSize() {

		if (imgTemp == null)
			imgTemp = createImage(10,10); 

		if (imgTemp != null) {
			Graphics g=null;
			g = imgTemp.getGraphics();

			// paint() fills prefHeight as a side effect, so the preferred size is measured by
			// painting into a 10x10 scratch image. simplePaint is set during this pass so child
			// components are not painted and a near-zero width is replaced by 100.
			simplePaint = true;
			paint(g);
			simplePaint = false;
			
			g.dispose();
			g = null;

			// The width is always MIN_WIDTH-1 (154), so only the height follows the content. If
			// createImage returns null (no peer yet), the size is -1 by -1.
			return new Dimension(MIN_WIDTH-1, prefHeight);
		}

		return new Dimension( -1, -1);
	}
	/**
	 * Implementation of the method, defined in superclass
	 *
	 * @return	the minimum size
	 */
	public Dimension getMinimumSize() { return new Dimension(100, 100); }

/**
 * This throws NullPointerException if no button has been defined yet, because buttons is created
 * lazily in defineButton. The parent must be an HTMLPage. The status_ argument is ignored.
 */
public boolean selectButton(String link, boolean status_) {
		HTMLLink l = (HTMLLink)buttons.get(link);
	if ( l != null) {
		if( !l.isLink() ) {
			HTMLPage pg = (HTMLPage)getParent();
			oldLink=curLink;
			curLink = l;
			curLink.setState( 10);
			repaint();
			pg.setLink( curLink);
		}	
		return true;
	}	
	return false;
}

public boolean enableButton(String link, boolean enable_) {
		
	HTMLLink l = (HTMLLink)buttons.get(link);
	if ( l != null) {
		if( !l.isLink() ) {
			// States 40 and 50 mark a button as enabled or disabled. Plain text links are skipped
			// but still return true.
			l.setState( enable_?40:50);
			repaint();
		}	
		return true;
	}
	return false;
}

	public void mouseMoved(MouseEvent e_) {
		for( int r = 0; r < this.rows; r++) {
			for( int c = 0; c < this.cols; c++) {
				// The first cell containing the point wins. The row and column are remembered so
				// that mousePressed can find the link without searching again.
				if( cells[r][c].contains( e_.getX(), e_.getY())) {
					if( !overLink) {
					 	setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		        		overLink = true;
				    }
					linkCellRow = r;					
					linkCellCol = c;					
					
					return;
				}
			}
		}
		if( overLink) {
		 	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			overLink = false;
		}
			
	}
	
	public void mouseClicked(MouseEvent e_) {
		
		
		if (selectionListener != null)
		{
		  ActionEvent  evt = new ActionEvent(this, 
		  				     0,
		  				     selectionCommand,  				     
		  				     e_.getClickCount());
		  	selectionListener.actionPerformed(evt); 				    		  			
		
		}		
		
	}
	
	public void mouseEntered(MouseEvent e_) {
	
	}
	
	public void mousePressed(MouseEvent e_) {
		// A press on a link takes priority over row selection.
		if( overLink) {
			oldLink=curLink;
			curLink = cells[linkCellRow][linkCellCol].getLink();
			curLink.setState( 30);
			repaint();
		}
		else
                if (rowSelection)
                {
                  int pix = 0;
                  int yref = TOP_MARGIN;
                  
                  // Rows are located using the heights from the last paint, starting below
                  // TOP_MARGIN. Clicks above the first row select row 0, and clicks below the last
                  // row select the last row. With zero rows, this leads to selectRow(-1), which
                  // clears the selection.
                  int y = e_.getY() - yref;
                  
                  y = Math.max(y, 0);
                  
                  int r;   
                  
                  for (r = 0; r < rows; r++)
                  {
                  	pix = pix + heightCells[r];
                  	if (y < pix) 
                  	{
                  	   selectRow(r);
                  	   return;
                  	}
                  }
                  
                  selectRow(r-1);
                  
                } 
	}
	public void mouseReleased(MouseEvent e_) {
		if( overLink) {
			// The release goes to the link chosen at the last press, even if the pointer has moved
			// to another cell. The parent must be an HTMLPage.
			HTMLPage pg = (HTMLPage)getParent();
			curLink.setState( 10);
			repaint();
			pg.setLink( curLink);
		}
	
	}
	
	public void mouseExited(MouseEvent e_) {
	
	}
	
	public void mouseDragged(MouseEvent e_) {
	
	}
}
