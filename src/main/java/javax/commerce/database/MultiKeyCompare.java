/*
 * Orders two entries by their element-0 byte keys. Each key is a run of segments, each prefixed by
 * a two-byte big-endian length, and the keys are compared segment by segment using Blob.compare.
 */
package javax.commerce.database;

import sun.misc.Compare;

class MultiKeyCompare implements Compare {
  public int doCompare(Object a, Object b) {
    if (a == b) {
      System.out.println("WHAT THE HELL!!");
      (new Exception()).printStackTrace();
    }
    Object o[] = (Object[]) a;
    Object t[] = (Object[]) b;
    byte topkey[] = (byte[]) o[0];
    byte toprecord[] = (byte[]) t[0];

    int top = 0;
    int bottom = 0;
    while (top < topkey.length && bottom < toprecord.length) {
      // Length bytes 0x01,0x02 give 258, and the segment data starts two bytes later.
      int topkeylength = (topkey[top] & 0xff) << 8 | (topkey[top + 1] & 0xff);
      int topreclength = (toprecord[bottom] & 0xff) << 8 | (toprecord[bottom + 1] & 0xff);

      int retval = Blob.compare(topkey, top + 2, topkeylength, toprecord,
          bottom + 2, topreclength);
      if (retval != 0)
        return retval;

      top += 2 + topkeylength;
      bottom += 2 + topreclength;
    }
    // If every compared segment matched and one key ran out, the keys count as equal, whatever
    // trails in the other.
    return 0;
  }
}
