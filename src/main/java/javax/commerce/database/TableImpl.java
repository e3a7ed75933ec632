package javax.commerce.database;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A table: its descriptor, its indexes and the triggers run when rows
 * are created, deleted or updated.
 */
class TableImpl extends RecordImpl implements  Table
{

  /**
   * Kept fixed so that serialized tables stay compatible with this class as long as it is
   * Serializable.
   */
  static final long serialVersionUID = -6809466574721073366L;

  /**
   * This is the name of the field for the index maintenance 
   * trigger
   */
  public static final String INDEX_MAINTENANCE_TRIGGER = "IndexMaintenance";

  /**
   *  name
   */
  private String name;


  /**
   * The userData section is to be used for indexes from multiple fields.
   */
  private Serializable userData;

  /**
   * indexes is a table maintaining on version of all the
   * indexes in this table.
   * (Including the RecordID Table)
   */
  private Hashtable indexes;


  /**
   * Keyed by trigger name. This is null once the last trigger is removed, so every row operation
   * checks for null before running any trigger phase.
   */
  private Hashtable triggers;

  private TableDescriptor descriptor;


  /**
   * Simple constructor
   */
  public TableImpl()
  {
  }

  /** CONSTRUCTOR used to create the table. Constructs the basic data structures
    * necessary for an empty table.
    * ** called internally **
    */
  TableImpl(String name, TableDescriptor descriptor,
               IndexDescriptor defaultIndex  )
  {
    // The default index is stored under the name its descriptor derives from the table descriptor.
    // getDefaultIndex looks it up as "RecordID", so the two names must match.
    this.name = name;
    this.descriptor = descriptor;

    indexes = new Hashtable();

    // register the default index
    indexes.put(defaultIndex.getName(descriptor), defaultIndex);

    // The entry under INDEX_MAINTENANCE_TRIGGER is cast to CreateTrigger, DeleteTrigger and
    // UpdateTrigger by the row methods, so whatever is stored there must implement all three.
    triggers = new Hashtable();
    triggers.put(INDEX_MAINTENANCE_TRIGGER,
                    new IndexingTrigger());

  }


  /** getName
   * @return the name of the table
   */

  public String getName()
  {
    return name;
  }

  /** delete
   * delete this table.  Removes table name from TableDirectory
   */

  public synchronized void delete() throws IOException
  {
    // let's not allow creations while we are synchronized!
    synchronized (mgr.getSyncObject())
    {
    // first remove the reference from the tableDirectory
      TableDirectory tds = DBConnectImpl.getTableDirectory(mgr);

      // A name missing from the directory throws before anything changes.
      if (tds.get(name) == null)
        throw new TableNotFoundException(name);

      tds.delete(name);
    }
    // unhook from the manager. I cannot be written out any more!!
    mgr = null;

  }

  /** create
   * DONT use this one; tables must be created through the DatabaseConnection.
   */
  public synchronized long create() throws IOException
  {
    throw new DbException("Must use DatabaseConnection to create tables");
  }

  /** getTableDescriptor
   * @return the TableDescriptor object for this table -- table descriptors tell
   *      what fields are in this table
   */

  public synchronized TableDescriptor  getTableDescriptor()
  {
    return descriptor;
  }

  /** setUserData
   * sets the unstructured userdata for this table.  This data is normally used
   * to set index data, but can be used for anything because it can be any Java object.
   * Getting this data is fast it's already in memory.
   * Setting this data is slow because the the Table has to be written out.
   *
   * @param value the value to set the userData section
   */

  public void setUserData(Serializable value) throws IOException
  {
    userData = value;
    // The field is set before the write, so a failing write still leaves the new value in memory.
    write();
  }

  /** getUserData
   * @return the object set by setUserData.
   * Note: we just return a reference not a copy so you can change the referenced object.
   * BUT you probably want to call setUserData when you do this
   * [which writes the table out]
   */

  public Serializable  getUserData()
  {
    return userData;
  }


  /** getIndexes
    * @see Table#getIndexes
    */

  public synchronized IndexDescriptor[] getIndexes()  throws IOException
  {
    // The order follows Hashtable enumeration and is unspecified.
    IndexDescriptor[] sets = new IndexDescriptor[indexes.size()];
    int i = 0;

    Enumeration e = indexes.elements();
    while (e.hasMoreElements() )
    {
      sets[i] = (IndexDescriptor)e.nextElement();
      i++;
    }
    return sets;
  }

  /** return the RecordID index.
    */

  synchronized Index getDefaultIndex() throws IOException
  {
    // Must match the name the default index was registered under in the constructor.
    return getIndex("RecordID");
  }

  /** getIndex.  Gets an index on this table given the indexName
    * @see Table#getIndex(String)
    */

  public synchronized Index  getIndex(String name)  throws IOException
  {
    IndexDescriptor indSets = null;

    indSets = (IndexDescriptor)indexes.get(name);

    // An unknown name gives null rather than an exception.
    if (indSets == null)
      return null;

    return indSets.getIndex(mgr);
  }


  /** getIndex.  Gets an index on this table given the index descriptor
  * Note:  We pass in an IndexDescriptor and not an index name.
  * This is so the index description can be built using a table partially
  * constructed. Example Adding an index.
  * @see Table#getIndex(IndexDescriptor)
  */

  public synchronized Index getIndex(IndexDescriptor toFind)  throws IOException
  {
    return toFind.getIndex(mgr);
  }


  /** addIndex adds an index on this field specification to the table. This makes future
    * searches using this index fast
    * Note: while the index is being built, no rows can be created.
    * @see Table#addIndex
    */

  public synchronized void addIndex( IndexDescriptor indDes ) throws IOException
  {
    // first let's see we should actually add this
    IndexDescriptor indes = (IndexDescriptor)indexes.get(indDes.getName(descriptor));
    // Rejected before the manager lock is taken, so a duplicate never creates an index record.
    if (indes != null)
       throw new  DuplicateEntryException("Index on \""
               + indDes.getName(descriptor) + "\" already exists");


    // let's not allow creations while we are synchronized!
    synchronized (mgr.getSyncObject())
    {

    // create the index record but don't put it in indexes until
    // it is filled correctly.  It's a naked index!
       Index indSets =  indDes.makeNakedIndex();

      String nam = indDes.getName(descriptor);
      indSets.setRecordManager(mgr);
      // The empty index gets its own record id before it is filled, so rows can be added to a
      // stored record.
      indDes.setIndexId( mgr.createRecord(indSets));


    // enumerate over the entire default index, then
    // read each record and index the result.

      Index fidx = getDefaultIndex();

      try
      {
        RangeList rl = new RangeList();
        // A range with both ends null covers every row in the default index.
        rl.addRange(null, null);
        Enumeration e = fidx.iterate(rl,true);

        while (e.hasMoreElements())
        {
          Long rid = (Long)e.nextElement();

          Row rw = (Row)mgr.readRecord(rid.longValue());

          indSets.add(indDes.makeKey(descriptor, rw.getRowID(), rw.getFields()),
                         rw.getRecordId());
        }
      }
      catch (DuplicateEntryException dup)
      {
        // the index could not be built, so delete it again
        indSets .delete();
        // Only a duplicate key removes the partly built index record here. Any other exception
        // propagates with the record still created and unregistered.
        throw dup;
      }

      // now we finally put this in the index table.
      indexes.put(nam, indDes);

      // The descriptor enters the indexes map only after every row is indexed, so lookups never
      // see a half-built index. The write then persists the new list.
      write();
    }
  }

  /** Delete an index from our list of indexes.
    * Calling this method causes the table to be written.
    * @see Table#deleteIndex(IndexDescriptor)
    */

  public synchronized void  deleteIndex( IndexDescriptor setsToDel )  throws IOException
  {
    String descName = setsToDel.getName(descriptor);

    IndexDescriptor foundSet = (IndexDescriptor)indexes.get(descName);

    // An index that is not registered is ignored without error.
    if (foundSet != null)
    {
      synchronized (mgr.getSyncObject())
      {
        Record indexRec = foundSet.getIndex(mgr);

        // ok.. let's get to business.. remove this set and delete the record
        // then write
        indexes.remove(descName);

        indexRec .delete();

        write();
      }
    }
  }


/**
 * Makes a row for this table that is not written out to this table
 * in any way.
 * It will have a table reference set so you rowId is computed.
 * @see createRow
 */
  public synchronized Row makeRow()
  {

    // The row carries this table's record id, which createRow, deleteRow and updateRow compare
    // against, and has descriptor.getSize() field slots.
    Row r = new Row(mgr, getRecordId(), descriptor.getSize());

    r.setTable(this);

    return r;
  }

  /**
   * create a new row, set the fields and write the field values to this row.
   * and also index.
   *
   * @return the row created.
   */
  public synchronized Row createRow(Object[] fieldVals)
                 throws IOException
    {

      Row r = new Row(mgr, getRecordId(), descriptor.getSize());
      r.setTable(this);

      for (int i=0; i< fieldVals.length; i++)
      {
        // Fields are numbered from 1. fieldVals[0] becomes field 1 and fieldVals[2] becomes field
        // 3.
        r.setField(i+1, fieldVals[i]);
      }

      createRow(r);

      return r;
    }

/** create a row from the rowData
  * @param r the row.
  * @return The RowID.
  * Note: Since the rec ID is not assigned we have to make sure
  * the tableID is set correctly, else we throw an error.
  *
  * Note only a row made from makeRow is allowable here.
  */
  public synchronized RowID createRow(Row r)
                throws IOException, FieldVetoException
  {
    // Rows from another table are refused before any trigger runs.
    if (r.getTableId() != getRecordId())
      throw new IncompatibleException("Trying to write a row that belongs to a " +
                           "different table");


    Object[] fvalues = r.getFields();
// WARNING: triggers get the opportunity to change the field values
// before writing!
    CreateTrigger ts = null;

   RowID ret = null;
// let's not allow creations while we are synchronized!
    synchronized (mgr.getSyncObject())
    {
    // now do the trigger procedures.

     if  (triggers != null)
      {
        // In each phase the index maintenance trigger runs first, then the others in Hashtable
        // order. Every accept call runs before any before call, so a veto in the accept phase
        // stops the creation before anything is written.
        ts = (CreateTrigger)triggers.get(INDEX_MAINTENANCE_TRIGGER);

        // first poll for accepttance of the creation.
        ts.acceptCreate(this, fvalues);

        for (Enumeration  e = triggers.elements(); e.hasMoreElements(); )
        {
          Trigger tsx = (Trigger)e.nextElement();

          if ( (tsx != ts) &&
               (tsx instanceof CreateTrigger))
          {
              ((CreateTrigger)tsx).acceptCreate(this, fvalues);
          }
        } // loop thru triggers

        // fvalues is the row's own array, so changes a before trigger makes are what
        // mgr.createRecord writes.
        ts.beforeCreate(this, fvalues);

        //  and also tell the other triggers that we are performing a before instead
        // of accept create
        for (Enumeration  e = triggers.elements(); e.hasMoreElements(); )
        {
          Trigger tsx = (Trigger)e.nextElement();

          if ( (tsx != ts) &&
               (tsx instanceof CreateTrigger))
          {
            ((CreateTrigger)tsx).beforeCreate(this, fvalues);
          }
        } // loop thru triggers
      }

      // not only do we create information we also update the Rec ID object
      // with the table + indexed record Id.

      mgr.createRecord(r);

      // The RowID is read only after createRecord has assigned the record id, so after triggers
      // get the final id.
      ret = r.getRowID();

      // An exception from an after trigger propagates with the row already stored.
      if  (triggers != null)
      {
        // call it again now it was added
        ts.afterCreate(this, ret, fvalues);

        for (Enumeration  e = triggers.elements(); e.hasMoreElements(); )
        {
          Trigger tsx = (Trigger)e.nextElement();

          if ( (tsx != ts) &&
               (tsx instanceof CreateTrigger))
           {
             ((CreateTrigger)tsx).afterCreate(this, ret, fvalues);
           }
        } // loop thru triggers
      }  // now we added

    }

    return ret;
  }



  /** readRow reads executes a primary key lookup in the table
    * @see Table#readRow(RowID)
    */

  public synchronized Row readRow( RowID key) throws IOException
  {
    if (key == null)
      throw new RowNotFoundException();

    // Only the record id of the key is used. The table part of the RowID is not checked.
    long l = key.getRecordId();

    Row r = ((Row)mgr.readRecord(l));

    // Rows read here are attached to this table, so they can be passed back for update or delete.
    r.setTable(this);

    return r;
  }

  /**
   * Delete the row from the table
   */
  public synchronized void deleteRow(RowID id)
       throws IOException, TriggerVetoException
  {
    if (id == null)
      throw new RowNotFoundException();

    Row r = readRow(id);

    deleteRow(r);
  }

  /** delete a row from the table given the row information.
  */

  public synchronized void deleteRow(Row row) throws IOException, TriggerVetoException
  {
   // Rows from another table are refused before any trigger runs.
   if (row.getTableId() != getRecordId())
      throw new IncompatibleException("Trying to write a row that belongs to a " +
                           "different table");

    long id = row.getRecordId();

    // A negative record id marks a row that was never created.
    if (id < 0)
      throw new DbException("Row is not created.. Can't be deleted");

    DeleteTrigger ts = null;

    // The id and field values are taken before the record is deleted, so the after triggers still
    // receive them.
    RowID trid = row.getRowID();

    Object[] fvalues = row.getFields();


// let's not allow creations while we are synchronized!
    synchronized (mgr.getSyncObject())
    {
        if  (triggers != null)
      {
        ts = (DeleteTrigger)triggers.get(INDEX_MAINTENANCE_TRIGGER);

        // first poll for accepttance of the deletion.
        ts.acceptDelete(this, trid, fvalues);

        for (Enumeration  e = triggers.elements(); e.hasMoreElements();)
        {
          Trigger tsx = (Trigger)e.nextElement();

          if ( (tsx != ts) &&
               (tsx instanceof DeleteTrigger))
          {
              ((DeleteTrigger)tsx).acceptDelete(this, trid,  fvalues);
          }
        } // loop thru triggers

        ts.beforeDelete(this, trid, fvalues);

        //  and also tell the other triggers that we are performing a before instead
        // of accept delete
        for (Enumeration  e = triggers.elements(); e.hasMoreElements(); )
        {
          Trigger tsx = (Trigger)e.nextElement();

          if ( (tsx != ts) &&
               (tsx instanceof DeleteTrigger))
          {
              ((DeleteTrigger)tsx).beforeDelete(this, trid, fvalues);
          }
        } // loop thru triggers
      }

// delete this record
      mgr.deleteRecord(id);

      // The record data of the in-memory row is cleared once its record is gone.
      row.setRecordData(null);

      if  (triggers != null)
      {
        ts.afterDelete(this, trid, fvalues);

        for (Enumeration  e = triggers.elements(); e.hasMoreElements(); )
        {
          Trigger tsx = (Trigger)e.nextElement();

          if ( (tsx != ts) &&
               (tsx instanceof DeleteTrigger))
          {
              ((DeleteTrigger)tsx).afterDelete(this, trid, fvalues);
          }
        } // loop thru triggers
      }
    }
  }

  /** update a row updates a row given the Row object.
  * updates are done in the normal fashion.
  * Nothing is written if no field has changed.
  */
  public void updateRow( Row updateMe) throws IOException, FieldVetoException
  {

    if (updateMe.getTableId() != getRecordId())
      throw new IncompatibleException("Trying to write a row that belongs to a " +
                           "different table");

    Object[] fvalues = updateMe.getFields();
    Object[] ovalues = updateMe.getOldFields();

    // check to see if any changes have been made to the row else
    // you don't need to do anything!!!
    boolean doNothing = true;
    // A field counts as changed when exactly one side is null, or when both are non-null and not
    // equal. For example "a" against an equal "a" is unchanged, while null against "a" is a
    // change. ovalues must be at least as long as fvalues.
    for (int i=0; i<fvalues.length; i++)
    {
      if (fvalues[i] != ovalues[i])
      {
        if ( (fvalues[i] == null) ||
             (ovalues[i] == null))
        {
          doNothing = false;
          break;
        }
        else
          if (!fvalues[i].equals(ovalues[i]))
        {
          doNothing = false;
          break;
        }

      }
    } // loop thru update fields

    if (doNothing)
      return;



    RowID uId = updateMe.getRowID();

    UpdateTrigger ts = null;

    long rec = updateMe.getRecordId();

    // A negative record id marks a row that was never created.
    if (rec < 0)
        throw new DbException("Row is not created.. Can't be updated");

// let's not allow creations while we are synchronized!
    synchronized (mgr.getSyncObject())
    {

    // first see if any triggers will veto.
    if  (triggers != null)
    {
      // The phase order is the same as in createRow: the index trigger first, then all accepts,
      // all befores, the write, and finally the afters.
      ts = (UpdateTrigger)triggers.get(INDEX_MAINTENANCE_TRIGGER);

      // first poll for accepttance of the update.
      ts.acceptUpdate(this, uId, ovalues, fvalues);

      for (Enumeration  e = triggers.elements(); e.hasMoreElements(); )
      {
       Trigger tsx = (Trigger)e.nextElement();

       if ( (tsx != ts) &&
            (tsx instanceof UpdateTrigger))
       {
           ((UpdateTrigger)tsx).acceptUpdate(this, uId, ovalues, fvalues);
       }
      } // loop thru triggers

      ts.beforeUpdate(this, uId, ovalues, fvalues);

      //  and also tell the other triggers that we are performing a before instead
      // of accept update
      for (Enumeration  e = triggers.elements(); e.hasMoreElements(); )
      {
       Trigger tsx = (Trigger)e.nextElement();

       if ( (tsx != ts) &&
            (tsx instanceof UpdateTrigger))
       {
           ((UpdateTrigger)tsx).beforeUpdate(this, uId,  ovalues, fvalues);
       }
      } // loop thru triggers
    }

// update this record
    mgr.writeRecord(updateMe);

    if  (triggers != null)
    {
      ts.afterUpdate(this, uId, ovalues, fvalues);

      for (Enumeration  e = triggers.elements(); e.hasMoreElements(); )
      {
       Trigger tsx = (Trigger)e.nextElement();

       if ( (tsx != ts) &&
            (tsx instanceof UpdateTrigger))
       {
           ((UpdateTrigger)tsx).afterUpdate(this, uId,  ovalues, fvalues);
       }
      } // loop thru triggers
    }
   }
  }

  /** select a bunch of indexSets
  * @param query the query descriptor.  Right now a query
  * descriptor can be thought of as an enumeration followed by a join.
  * Not implemented: always returns null.
  */

  public synchronized Enumeration select(QueryDescriptor query)  throws IOException
  {
    // Callers such as TblUsrPrmtImpl must expect null here.
    return null;
  }
// temp implmentation for the select statement
/**
 * @param indexName Name of the Index
 * @param keys -- an array of Comparable objects
 *
 */
 public synchronized Enumeration select(String indexName,Object[] keys,
                                            int direction)
                throws IOException
 {

// to be removed!!!!!
   if (indexName == null)
   {
     // no index given: use the RecordID index, keyed by the row's record id
     indexName = "RecordID";

     // With no index name, the first key must be a RowID, and its record id becomes the key into
     // the RecordID index.
     short[] fieldIds = new short[1];
     fieldIds[0] = -1;

     Object[] recKeys = new Object[1];
     Long recId;
     if (keys == null)
     {
       recId = null;
     }
     else
     {
       RowID rowId = (RowID)keys[0];
       recId = rowId == null ? null : new Long(rowId.getRecordId());
     }
     recKeys[0] = recId;
     keys = recKeys;

     // A missing key forces a forward scan from the start of the index.
     if (recId == null)
      direction = 1;
   }
   else
   {
// Let's make sure the field names are valid
      IndexDescriptor.toFieldIds(descriptor, indexName);
   }

   Vector enums = new Vector();

  // now we need to find the index that fits!
   synchronized (mgr.getSyncObject())
   {
     // Runs under the manager lock so the index set and its contents cannot change while matches
     // are gathered.
     IndexDescriptor[] indDesc = getIndexes();

     IndexDescriptor useDesc = null;

     for (int i=0; i < indDesc.length; i++)
     {
       if (indDesc[i].getName(descriptor).equals(indexName))
       {
         useDesc = indDesc[i];
         break;
       }
     }

     if (useDesc == null)
       throw new IndexNotFoundException(indexName);

     Index indx  = getIndex(indexName);

     byte[] bKey = useDesc.makeKeyFromKeyFields(descriptor, null, keys);

     Enumeration e= null;
     // make sure the direction makes sense.
     if (direction < -1)
       direction = -1;

     if (direction > 1)
       direction = 1;


     switch (direction)
     {
       case -1:
         e = indx.iterateTo(bKey);
         break;
       case 0:
         e = indx.iterate(bKey);
         break;
       case 1:
         e = indx.iterateFrom(bKey);
         break;
     }

     // ok let's go through and add them...
     Long key = null;
     // Results are copied into a Vector while the lock is held, so the returned enumeration does
     // not see later changes.
     while (e.hasMoreElements())
     {
      key = (Long)e.nextElement();

      // Each match is paired with this table's record id to form a RowID.
      enums.addElement(new RowID(getRecordId(), key.longValue()));

     }
   }  // synchronized.

   // wrap in an enumerator.
    return new RowIDEnumerator(enums);

 }



  /**
   * add a trigger under the given name
   */
  public synchronized void addTrigger( String name, Trigger trig)
  {
    // The map is rebuilt on demand after removeTrigger dropped it.
    if (triggers == null)
      triggers = new Hashtable();

    // An existing trigger with the same name is replaced. This includes INDEX_MAINTENANCE_TRIGGER,
    // whose replacement must implement all three trigger kinds.
    triggers.put(name, trig);
  }


  /** remove a trigger
  */

  public synchronized void removeTrigger( String name)
  {
    triggers.remove(name);

    // An empty map is dropped, so row operations skip all trigger phases.
    if (triggers.size() == 0)
      triggers = null;
  }



  /** describe method returns information about this table's
    * indexes and triggers.
    */

  public synchronized String describe()
  {
    String des = "";

    if (indexes != null)
    {
      Enumeration e = indexes.elements();
      while (e.hasMoreElements() )
      {
        IndexDescriptor sets = (IndexDescriptor)e.nextElement();

        des = des + "\nINDEX : " + sets.toString(descriptor);

      }
  }


    if (triggers != null)
    {
      Enumeration e = triggers.keys();

       while (e.hasMoreElements())
      {
        String s = (String)e.nextElement();

        Trigger ts = (Trigger)triggers.get(s);

        des = des + "\nTRIGGER ( ";
        // A trigger implementing several kinds lists each of them.
        if (ts instanceof CreateTrigger)
          des = des + "CREATE ";

        if (ts instanceof DeleteTrigger)
          des = des + "DELETE ";

        if (ts instanceof UpdateTrigger)
          des = des + "UPDATE ";

        des = des + ") : " + s;
      }
    }

    return des + "\n";
  }



  public synchronized String toString()
  {

    String des = "TABLE : " + name + "\nFIELDS: " + descriptor.toString();

    des = des + describe();

    return des;
  }

}
