/*
 * Implements a hand-drawn drop-down choice control. Each entry gets a stable Integer key from a
 * running counter; the items vector holds those keys in display order, and itemTable maps each key
 * to an Item with its text, image, gray image and display rectangle. When collapsed, only the
 * entry at position 0 is painted, plus an arrow when there is more than one entry. A mouse press
 * expands the list, dragging moves the highlight and fires selection-changed events, and release
 * collapses it, fires an item-selected event and swaps the chosen entry into position 0. Each
 * Item's position must equal its slot in the vector, so every insert, removal and swap renumbers
 * the affected Items.
 */
package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.gui.image.ImageTools;

public class CWChoice extends CWidget implements MouseMotionListener, MouseListener, ItemSelectable
{
    /**
     * True while the list is expanded; drawItem grays unhighlighted images while it is set, and
     * sendActionEvent picks the event id from it.
     */
    private boolean selected = false;
    /**
     * Display position (not key) currently highlighted; set back to 0 whenever the list collapses.
     */
    private int itemSelected;
    private ActionListener actionListener;
    transient ItemListener itemListener;
    /**
     * Next key to hand out; each add or insert takes it and increments it, so keys are not reused
     * unless removeAllItems or setNextIndex resets it.
     */
    private int currentIndex;
    // item keys in display order
    private Vector items;
    // item key -> Item
    private Hashtable itemTable;
    /**
     * Shared size of every entry. An Item's area is computed from it only when the Item is built
     * or renumbered, so changing it later leaves existing areas at the old size until they move.
     */
    public Dimension itemSize;
    public Dimension defaultSize = new Dimension(160, 20);
    /**
     * Key of the entry recorded by the last sendActionEvent; null until the first one.
     */
    private Integer lastItemSelected;
    /**
     * Horizontal extent in pixels of the drop-down arrow triangle.
     */
    int arrowWidth = 9;
    /**
     * Used as the ActionEvent id while the list is expanded; ITEM_SELECTED is used once it has
     * collapsed.
     */
    public static final int SELECTION_CHANGED = 0;
    public static final int ITEM_SELECTED = 1;

    private class Item
    {

        /**
         * Display position; the area's y is this times the item height, so position 2 with
         * 20-pixel items sits at y = 40.
         */
        private int vectorindex;
        Rectangle area;
        String text;
        Image image;
        Image grayImage;

        public Item(int index, String text, Image image, Dimension dimension)
        {
            vectorindex = index;
            this.text = text;
            this.image = image;
            grayImage = this.image == null ? null : ImageTools.makeGray(this.image);
            area = new Rectangle(0, vectorindex * dimension.height, dimension.width, dimension.height);
        }

        /**
         * Replaces text and image and rebuilds the gray copy; position and area are kept as they
         * were.
         */
        public void setItem(String text, Image image, Dimension dimension)
        {
            this.image = image;
            this.text = text;
            grayImage = this.image == null ? null : ImageTools.makeGray(this.image);
        }

        public int getIndex()
        {
            return vectorindex;
        }

        /**
         * Rebuilds the area so it stays in step with the new position.
         */
        public void setIndex(int index, Dimension dimension)
        {
            vectorindex = index;
            area = new Rectangle(0, vectorindex * dimension.height, dimension.width, dimension.height);
        }
    }

    public CWChoice()
    {
        items = new Vector();
        itemTable = new Hashtable();
        setItemSize(defaultSize);
        addMouseListener(this);
        addMouseMotionListener(this);
        // 12 is Cursor.HAND_CURSOR.
        setCursor(Cursor.getPredefinedCursor(12));
    }

    public void contextShift()
    {
    }

    /**
     * Sets the counter the next added item takes as its key; if that key is still live,
     * itemTable.put replaces its Item.
     */
    public synchronized void setNextIndex(int i)
    {
        currentIndex = i;
    }

    public synchronized int getNumItems()
    {
        return items.size();
    }

    /**
     * Converts a display position to a key; throws ArrayIndexOutOfBoundsException for a position
     * outside 0..size-1.
     */
    public synchronized Integer itemPosToIndex(int i)
    {
        return (Integer)items.elementAt(i);
    }

    /**
     * Converts a key to its display position, or -1 for an unknown key.
     */
    public synchronized int indexToItemPos(Integer integer)
    {
        Item item = (Item)itemTable.get(integer);
        if(item == null)
            return -1;
        else
            return item.getIndex();
    }

    public synchronized String getTextByIndex(Integer integer)
    {
        Item item = (Item)itemTable.get(integer);
        if(item == null)
            return null;
        else
            return item.text;
    }

    /**
     * Returns the key, not the display position, of an entry whose text equals s, or -1. With
     * duplicate texts, the match depends on Hashtable enumeration order.
     */
    public synchronized int indexOf(String s)
    {
        for(Enumeration enumeration = itemTable.keys(); enumeration.hasMoreElements();)
        {
            Integer integer = (Integer)enumeration.nextElement();
            if(((Item)itemTable.get(integer)).text.equals(s))
                return integer.intValue();
        }

        return -1;
    }

    public synchronized Image getImageByIndex(Integer integer)
    {
        Item item = (Item)itemTable.get(integer);
        if(item == null)
            return null;
        else
            return item.image;
    }

    /**
     * Returns null before any selection, or after the selected entry has been removed.
     */
    public synchronized String getLastTextSelected()
    {
        Item item = (Item)itemTable.get(lastItemSelected);
        if(item == null)
            return null;
        else
            return item.text;
    }

    public synchronized Image getLastImageSelected()
    {
        Item item = (Item)itemTable.get(lastItemSelected);
        if(item == null)
            return null;
        else
            return item.image;
    }

    /**
     * Also resets the key counter, so keys start again at 0. lastItemSelected is left as it is,
     * but lookups with it find nothing until it is set again.
     */
    public synchronized void removeAllItems()
    {
        itemSelected = 0;
        items.removeAllElements();
        itemTable.clear();
        currentIndex = 0;
        repaint();
    }

    void removeItemFromTracker(int i, Item item)
    {
    }

    void addItemToTracker(int i, Item item)
    {
    }

    /**
     * Appends at the end, so the new Item's position is the old size; for example, a fourth item
     * gets position 3 and area y = 3 * itemSize.height.
     */
    public synchronized Integer addItem(String s, Image image)
    {
        Integer integer = new Integer(currentIndex++);
        int i = items.size();
        items.addElement(integer);
        Item item = new Item(i, s, image, itemSize);
        itemTable.put(integer, item);
        addItemToTracker(integer.intValue(), item);
        repaint();
        return integer;
    }

    /**
     * Selects the first entry in display order whose text equals s; does nothing if none matches.
     */
    public void select(String s)
    {
        for(int i = 0; i < items.size(); i++)
        {
            Item item = (Item)itemTable.get(items.elementAt(i));
            if(item.text != null && item.text.equals(s))
            {
                select(i);
                return;
            }
        }

    }

    /**
     * Same steps as mouseReleased, but at the given position: fires ITEM_SELECTED for that entry,
     * then moves it to position 0 so it shows when collapsed.
     */
    public void select(int i)
    {
        setSelectedPos(i);
        setSelected(false);
        sendActionEvent();
        swapItemPositions(0, getSelectedPos());
        setSelectedPos(0);
        repaint();
    }

    public synchronized Integer addItem(String s)
    {
        Integer integer = new Integer(currentIndex++);
        int i = items.size();
        items.addElement(integer);
        Item item = new Item(i, s, null, itemSize);
        itemTable.put(integer, item);
        addItemToTracker(integer.intValue(), item);
        repaint();
        return integer;
    }

    /**
     * Renumbers every Item from position i onward to position + 1 so insertItemAtPos can place a
     * new Item at i; the vector itself is not changed here.
     */
    void pushupVector(int i)
    {
        int j = items.size();
        for(int k = i; k < j; k++)
        {
            Integer integer = (Integer)items.elementAt(k);
            Item item = (Item)itemTable.get(integer);
            item.setIndex(k + 1, itemSize);
        }

    }

    /**
     * Gives every Item from position i onward position - 1. removeItemByIndex then drops the Item
     * at i, so only those after it keep their new numbers; for example, removing position 1 of 4
     * turns positions 2 and 3 into 1 and 2.
     */
    void pushdownVector(int i)
    {
        int j = items.size();
        int k = i;
        do
        {
            if(k >= j)
                break;
            Integer integer = (Integer)items.elementAt(k);
            Item item = (Item)itemTable.get(integer);
            item.setIndex(k - 1, itemSize);
            k++;
        } while(true);
    }

    public synchronized void removeItemByPos(int i)
    {
        removeItemByIndex(itemPosToIndex(i));
        repaint();
    }

    /**
     * Unknown keys are ignored. Renumbering must come before removeElementAt, since it reads keys
     * by their old slots.
     */
    public synchronized void removeItemByIndex(Integer integer)
    {
        Item item = (Item)itemTable.get(integer);
        if(item == null)
            return;
        int i = item.getIndex();
        // Exceptions from the tracker hook or the vector are printed, and the repaint still runs.
        try
        {
            removeItemFromTracker(integer.intValue(), item);
            pushdownVector(i);
            items.removeElementAt(i);
            itemTable.remove(integer);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        repaint();
    }

    /**
     * Swaps both the vector slots and the two Items' positions and areas; out-of-range positions
     * throw from elementAt before the null check is reached.
     */
    public synchronized void swapItemPositions(int i, int j)
    {
        Integer firstIndex = (Integer)items.elementAt(i);
        Integer secondIndex = (Integer)items.elementAt(j);
        if(firstIndex == null || secondIndex == null)
        {
            return;
        } else
        {
            Item firstItem = (Item)itemTable.get(firstIndex);
            Item secondItem = (Item)itemTable.get(secondIndex);
            firstItem.setIndex(j, itemSize);
            secondItem.setIndex(i, itemSize);
            items.setElementAt(firstIndex, j);
            items.setElementAt(secondIndex, i);
            return;
        }
    }

    /**
     * Position i must be in 0..size; the Items at i and after shift down one row before the new
     * key is inserted there.
     */
    public synchronized Integer insertItemAtPos(String s, Image image, int i)
    {
        pushupVector(i);
        Integer integer = new Integer(currentIndex++);
        items.insertElementAt(integer, i);
        Item item = new Item(i, s, image, itemSize);
        itemTable.put(integer, item);
        addItemToTracker(integer.intValue(), item);
        repaint();
        return integer;
    }

    /**
     * Keeps the key and position; only text, image and gray image change.
     */
    public synchronized void setItemAtIndex(Integer integer, String s, Image image)
    {
        Item item = (Item)itemTable.get(integer);
        if(item == null)
        {
            return;
        } else
        {
            removeItemFromTracker(integer.intValue(), item);
            item.setItem(s, image, itemSize);
            addItemToTracker(integer.intValue(), item);
            repaint();
            return;
        }
    }

    /**
     * Returns the live vector itself, not a copy, so callers see later reorderings.
     */
    public synchronized Vector getItemIndexes()
    {
        return items;
    }

    /**
     * Iterates over images.length, so texts must be at least as long; the keys are returned in the
     * same order.
     */
    public Vector addItems(String texts[], Image images[])
    {
        Vector vector = new Vector();
        for(int i = 0; i < images.length; i++)
            vector.addElement(addItem(texts[i], images[i]));

        return vector;
    }

    /**
     * Height covers one row per entry plus one more; for example, 3 entries of 20 pixels give a
     * rectangle 80 pixels tall.
     */
    public Rectangle getSelectionBounds()
    {
        return new Rectangle(0, 0, itemSize.width, itemSize.height + items.size() * itemSize.height);
    }

    private void drawItem(Graphics g, Item item, boolean highlighted)
    {
        // While expanded, entries other than the highlighted one are drawn from the gray copy.
        Image image = selected && !highlighted ? item.grayImage : item.image;
        if(image == null)
        {
            if(highlighted)
                g.setColor(new Color(200, 200, 255));
            else
                g.setColor(Color.lightGray);
            g.fill3DRect(item.area.x, item.area.y, item.area.width, item.area.height, true);
            g.setFont(new Font("Helvetica", 0, 14));
            g.setColor(Color.white);
            Rectangle rectangle = new Rectangle(item.area);
            try
            {
                // The white pass sits one pixel right of and below the area, and the black pass
                // one pixel left of and above it, so the text is drawn twice, 2 pixels apart.
                rectangle.translate(1, 1);
                TextDrawMetrics.drawSingleLine(g, g.getFontMetrics(), item.text, rectangle, 0, 0, 1);
                g.setColor(Color.black);
                rectangle.translate(-2, -2);
                TextDrawMetrics.drawSingleLine(g, g.getFontMetrics(), item.text, rectangle, 0, 0, 1);
            }
            catch(Exception exception)
            {
                System.out.println(exception.toString());
            }
        } else
        {
            int i = image.getWidth(this);
            int j = image.getHeight(this);
            // Negative sizes mean the image dimensions are not known yet, so nothing is drawn
            // until a later repaint.
            if(i < 0 || j < 0)
                return;
            // Scales the whole image into the item's rectangle.
            g.drawImage(image, item.area.x, item.area.y, item.area.width + item.area.x, item.area.height + item.area.y, 0, 0, i, j, this);
        }
    }

    public void paint(Graphics g)
    {
        int i = items.size();
        if(i <= 0)
            return;
        if(items != null)
        {
            // Collapsed: draws only position 0 and, with two or more entries, the arrow.
            if(!selected)
            {
                try
                {
                    Integer integer = (Integer)items.elementAt(0);
                    Item firstItem = (Item)itemTable.get(integer);
                    drawItem(g, firstItem, false);
                    if(i <= 1)
                        return;
                    drawArrow(g, firstItem.area);
                }
                catch(Exception exception)
                {
                    dbg(exception);
                }
                return;
            }
            // Limits drawing to the expanded list's bounds.
            g.setClip(getSelectionBounds());
            for(int j = 0; j < items.size(); j++)
                if(j != itemSelected)
                    try
                    {
                        Integer index = (Integer)items.elementAt(j);
                        drawItem(g, (Item)itemTable.get(index), itemSelected == j);
                    }
                    catch(Exception exception)
                    {
                        dbg(exception);
                    }

            // the selected item is drawn last so it ends up on top
            Integer selectedIndex = (Integer)items.elementAt(itemSelected);
            drawItem(g, (Item)itemTable.get(selectedIndex), true);
        } else
        {
            g.setColor(Color.lightGray);
            g.fill3DRect(0, 0, defaultSize.width, defaultSize.height, false);
        }
    }

    public void drawArrow(Graphics g, Rectangle rectangle)
    {
        Polygon polygon = new Polygon();
        // For an area of 0,0,160,20 with arrowWidth 9, the base runs from x 147 to 156 at y 6 and
        // the tip sits at x 151, y 14, giving a downward-pointing triangle.
        int i = (rectangle.x + rectangle.width) - arrowWidth - 4;
        int j = i + arrowWidth;
        int k = rectangle.y + 6;
        int l = (k + rectangle.height) - 12;
        polygon.addPoint(i, k);
        polygon.addPoint(j, k);
        polygon.addPoint(i + (j - i) / 2, l);
        g.setColor(Color.gray);
        g.fillPolygon(polygon);
    }

    public void addActionListener(ActionListener listener)
    {
        actionListener = AWTEventMulticaster.add(actionListener, listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        actionListener = AWTEventMulticaster.remove(actionListener, listener);
    }

    /**
     * Returns the last selected text in a one-element array, or null when there is none.
     */
    public Object[] getSelectedObjects()
    {
        Object objects[] = new Object[1];
        objects[0] = getLastTextSelected();
        if(objects[0] == null)
            return null;
        else
            return objects;
    }

    public void addItemListener(ItemListener listener)
    {
        itemListener = AWTEventMulticaster.add(itemListener, listener);
    }

    public void removeItemListener(ItemListener listener)
    {
        itemListener = AWTEventMulticaster.remove(itemListener, listener);
    }

    /**
     * Preferred and minimum size are both one row of itemSize; getSelectionBounds, used while
     * expanded, is taller.
     */
    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(itemSize.width, itemSize.height);
    }

    public void setItemSize(Dimension dimension)
    {
        itemSize = dimension;
    }

    public void setItemSize(int i, int j)
    {
        setItemSize(new Dimension(i, j));
    }

    public Dimension getItemSize()
    {
        return itemSize;
    }

    public Integer getLastItemSelected()
    {
        return lastItemSelected;
    }

    /**
     * Returns the key of the last reported entry, or 0 when there is none, though 0 is also a
     * valid key.
     */
    public int getSelectedIndex()
    {
        if(lastItemSelected == null)
            return 0;
        else
            return lastItemSelected.intValue();
    }

    public boolean getSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public Rectangle getItemPosArea(int i)
    {
        Integer integer = (Integer)items.elementAt(i);
        return ((Item)itemTable.get(integer)).area;
    }

    public int getSelectedPos()
    {
        return itemSelected;
    }

    public void setSelectedPos(int i)
    {
        itemSelected = i;
    }

    /**
     * Records the key at the highlighted position, then notifies listeners. Action listeners get
     * id 0 while expanded and id 1 after collapse; item listeners are told only after collapse,
     * with ITEM_STATE_CHANGED and SELECTED. A disabled widget sends nothing but still updates
     * lastItemSelected.
     */
    public void sendActionEvent()
    {
        lastItemSelected = (Integer)items.elementAt(itemSelected);
        if(actionListener != null && isEnabled())
            if(getSelected())
                actionListener.actionPerformed(new ActionEvent(this, 0, ""));
            else
                actionListener.actionPerformed(new ActionEvent(this, 1, ""));
        if(itemListener != null && isEnabled() && !getSelected())
            itemListener.itemStateChanged(new ItemEvent(this, 701, getLastItemSelected(), 1));
    }

    /**
     * Acts only while expanded; the last entry whose area contains the pointer wins.
     */
    public void mouseDragged(MouseEvent event)
    {
        if(!getSelected())
            return;
        int i = -1;
        int j = items.size();
        if(j <= 0)
            return;
        for(int k = 0; k < j; k++)
            if(getItemPosArea(k).contains(event.getX(), event.getY()))
                i = k;

        // A pointer outside every entry collapses the list without firing an event.
        if(i < 0)
        {
            setSelected(false);
            if(getSelectedPos() >= 0)
            {
                setSelectedPos(0);
                repaintAll(getSelectionBounds());
            }
        } else
        if(getSelectedPos() != i)
        {
            setSelectedPos(i);
            nextBasePanelPaint_paintMeOnTop();
            repaintAll(getSelectionBounds());
            sendActionEvent();
        }
    }

    public void mouseMoved(MouseEvent event)
    {
    }

    /**
     * Ignored when there are no entries or the widget is disabled; otherwise expands the list with
     * position 0 highlighted and fires SELECTION_CHANGED for it.
     */
    public void mousePressed(MouseEvent event)
    {
        if(items.size() <= 0)
            return;
        if(isEnabled())
        {
            setSelected(true);
            setSelectedPos(0);
            nextBasePanelPaint_paintMeOnTop();
            repaintAll(getSelectionBounds());
            sendActionEvent();
        }
    }

    /**
     * The event fires before the swap, so it reports the entry at the highlighted position; the
     * swap then moves that entry to position 0.
     */
    public void mouseReleased(MouseEvent event)
    {
        if(getSelected())
        {
            setSelected(false);
            sendActionEvent();
            swapItemPositions(0, getSelectedPos());
            setSelectedPos(0);
            repaintAll(getSelectionBounds());
        }
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    /**
     * Leaving the widget collapses it and drops the highlight without firing any event or
     * reordering entries.
     */
    public void mouseExited(MouseEvent event)
    {
        if(items.size() <= 0)
            return;
        if(getSelected())
        {
            setSelected(false);
            setSelectedPos(0);
            repaintAll(getSelectionBounds());
        }
    }

    public void mouseClicked(MouseEvent event)
    {
    }
}
