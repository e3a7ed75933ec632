package javax.commerce.database;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Implements the indexing system. Keeps all indices of a table up to date
 * when records are created, updated or deleted.
 * 
 * @see Index
 * @see IndexDescriptor
 */

public class IndexingTrigger implements DeleteTrigger, CreateTrigger,
    UpdateTrigger {

  public void acceptCreate(Table table, Object[] frame) throws FieldVetoException {
    return;
  }

  /**
   * Prevents you from creating a duplicate entry if you're using a unique
   * index.
   * 
   * @param table
   *            the Table being updated
   * @param frame
   *            the record that is to be inserted
   * @see DuplicateEntryException
   */

  public void beforeCreate(Table table, Object[] frame) throws IOException {
    TableDescriptor td = table.getTableDescriptor();
    IndexDescriptor ixs[] = table.getIndexes();
    // Only unique, non-default indices are checked. A successful get on the new key means an entry
    // already exists, so the create is refused.
    for (int i = 0; i < ixs.length; i++) {
      if (ixs[i].isDefaultIndex() || ixs[i].isUniqueIndex() == false)
        continue;

      Index ix = table.getIndex(ixs[i]);
      byte key[] = ixs[i].makeKey(td, null, frame);

      try {
        ix.get(key);
        throw new DuplicateEntryException("Duplicate key in unique index "
            + ixs[i].getName(td));
      } catch (NoSuchElementException noe) {
        // ... no duplicates found, okay to go
      }
    }
  }

  /**
   * Update all the indices.
   */

  public void afterCreate(Table table, RowID rowid, Object[] frame)
      throws IOException {
    TableDescriptor td = table.getTableDescriptor();
    IndexDescriptor ixs[] = table.getIndexes();
    for (int i = 0; i < ixs.length; i++) {
      Index ix = table.getIndex(ixs[i]);
      // Every index, the default one included, gets an entry, because the rowid exists only after
      // the create.
      ix.add(ixs[i].makeKey(td, rowid, frame), rowid.getRecordId());
    }
  }

  public void acceptDelete(Table table, RowID rowid, Object[] frame) throws TriggerVetoException {
    return;
  }

  public void beforeDelete(Table table, RowID rowid, Object[] frame) throws IOException {
    TableDescriptor td = table.getTableDescriptor();
    IndexDescriptor ixs[] = table.getIndexes();
    for (int i = 0; i < ixs.length; i++) {
      Index ix = table.getIndex(ixs[i]);
      // Entries are removed before the delete, while the frame still holds the values that built
      // the keys.
      ix.remove(ixs[i].makeKey(td, rowid, frame), rowid.getRecordId());
    }
  }

  public void afterDelete(Table table, RowID rowid, Object[] values) throws IOException {
    return;
  }

  public void acceptUpdate(Table table, RowID rowid, Object[] oldframe,
      Object newframe[]) throws FieldVetoException {
    return;
  }

  /**
   * Check unique indices for duplicates of the new keys and remove the old
   * entries of every affected index.
   * 
   * @throws IOException
   */

  public void beforeUpdate(Table table, RowID rowid, Object[] oldframe,
      Object[] newframe) throws IOException {
    TableDescriptor td = table.getTableDescriptor();
    IndexDescriptor ixs[] = table.getIndexes();
    // All unique checks run before any removal, so a duplicate found on a later index leaves every
    // index untouched.
    boolean affected[] = new boolean[ixs.length];

    for (int i = 0; i < ixs.length; i++) {
      if (ixs[i].isDefaultIndex()) {
        continue;
      }
      affected[i] = ixs[i].requiresUpdate(oldframe, newframe);
      if (affected[i] && ixs[i].isUniqueIndex() == true) {
        Index ix = table.getIndex(ixs[i]);
        byte key[] = ixs[i].makeKey(td, null, newframe);

        try {
          ix.get(key);
          throw new DuplicateEntryException("Duplicate key in unique index "
              + ixs[i].getName(td));
        } catch (NoSuchElementException noe) {
          // ... no duplicates found, okay to go
        }
      }
    }

    for (int i = 0; i < ixs.length; i++) {
      if (affected[i] == false)
        continue;
      // ... don't do needless deletes / adds
      Index ix = table.getIndex(ixs[i]);
      // Old keys are removed here and afterUpdate adds the new ones. The default index is skipped,
      // so it is never removed.
      ix.remove(ixs[i].makeKey(td, rowid, oldframe), rowid.getRecordId());
    }
  }

  public void afterUpdate(Table table, RowID rowid, Object[] oldframe,
      Object[] newframe) throws IOException {
    TableDescriptor td = table.getTableDescriptor();
    IndexDescriptor ixs[] = table.getIndexes();

    for (int i = 0; i < ixs.length; i++) {
      // This must give the same answer as in beforeUpdate, so every removed entry is re-added. For
      // the default index it returns false at once.
      if (ixs[i].requiresUpdate(oldframe, newframe) == false)
        continue;

      Index ix = table.getIndex(ixs[i]);

      ix.add(ixs[i].makeKey(td, rowid, newframe), rowid.getRecordId());
    }
  }
}
