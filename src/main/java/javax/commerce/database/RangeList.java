package javax.commerce.database;

import java.util.Enumeration;
import java.util.Vector;

/**
The RangeList class maintains a number of ranges and
provides routines for adding new ranges and for
returning them in ascending or descending order.
<p>
A range is inclusive of its endpoints.  Overlapping
ranges are merged when added.
*/

public class RangeList {
	class RangeNode {
		byte from[];
		byte to[];

		RangeNode(byte from[], byte to[]) {
			this.from = from;
			this.to = to;
		}

		private RangeNode(byte a_from[], byte a_to[], byte b_from[],
			byte b_to[]) {
			// Builds the union of two overlapping ranges: the lower start and the higher end.
			if (compareIdx(a_from, true, b_from, true) < 0)
				from = a_from;
			else
				from = b_from;

			if (compareIdx(a_to, false, b_to, false) > 0)
				to = a_to;
			else
				to = b_to;
		}

		RangeNode merge(RangeNode rn) {
			if (overlaps(rn))
				return new RangeNode(from, to, rn.from, rn.to);
			return null;
		}

		boolean overlaps(RangeNode rn) {
			/* short-circuit evaluation allowed */
			if ((compareIdx(from, true, rn.to, false) <= 0) &&
				(compareIdx(to, false, rn.from, true) >= 0))
				return true;
			return false;
		}

		/**
		 * 1 if this range lies wholly above rn, -1 if wholly below, 0 if they overlap or touch at
		 * an endpoint.
		 */
		int compare(RangeNode rn) {
			if (compareIdx(from, true, rn.to, false) > 0)
				return 1;
			if (compareIdx(to, false, rn.from, true) < 0)
				return -1;
			return 0;
		}
	}

	Vector ranges = new Vector();

	/**
	 * Keeps ranges sorted and disjoint: the new range goes before the first range wholly above it,
	 * or merges with the first overlapping one and then absorbs each following range it now
	 * overlaps.
	 */
	public synchronized void addRange(byte from[], byte to[]) {
		RangeNode rn = new RangeNode(from, to);
		int insertPoint = 0;
		for (int i = 0; i < ranges.size(); i++) {
			RangeNode r = (RangeNode)ranges.elementAt(i);
			int diff = rn.compare(r);
			if (diff < 0) {
				insertPoint = i;
				break;
			}
			if (diff == 0) {
				// compare returned 0, which is the same test as overlaps, so merge never returns
				// null here.
				rn = rn.merge(r);
				ranges.removeElementAt(i);
				while (i < ranges.size() &&
					rn.overlaps((RangeNode)ranges.elementAt(i))) {
					rn = rn.merge((RangeNode)ranges.elementAt(i));
					ranges.removeElementAt(i);
				}
				ranges.insertElementAt(rn, i);
				insertPoint = -1;
				break;
			}
			insertPoint++;
		}
		// After a full loop insertPoint equals the size, so the range is appended; -1 means it was
		// already placed.
		if (insertPoint >= 0)
			ranges.insertElementAt(rn, insertPoint);
	}

	public synchronized Enumeration ranges(boolean forward) {
		Vector enumeration = new Vector();

		if (forward) {
			for (int i = 0; i < ranges.size(); i++) {
				/* get from and to */
				RangeNode rn = (RangeNode)ranges.elementAt(i);
				// Each element is a two-entry array {from, to}; the byte arrays are shared with
				// the list, not copied.
				Object[] o = new Object[2];
				o[0] = rn.from;
				o[1] = rn.to;
				enumeration.addElement(o);
			}
		} else {
			for (int i = ranges.size() - 1; i >= 0; i--) {
				/* get from and to */
				RangeNode rn = (RangeNode)ranges.elementAt(i);
				Object[] o = new Object[2];
				o[0] = rn.from;
				o[1] = rn.to;
				enumeration.addElement(o);
			}
		}
		return enumeration.elements();
	}

	/* a null bound is treated as unbounded: minimal if the flag is set, maximal otherwise */
	int compareIdx(byte left1[], boolean left_min, byte right1[],
		boolean right_min) {
		// The same reference, including two nulls, compares equal whatever the flags.
		if (left1 == right1)
			return 0;
		if (left1 == null) {
			if (left_min)
				return -1;
			return 1;
		}
		if (right1 == null) {
			if (right_min)
				return 1;
			return -1;
		}
		// Keys are runs of segments, each a two-byte big-endian length followed by that many
		// bytes; {0,2,7,9} is one segment holding 7,9. Segments compare in turn and stop when
		// either key runs out, so {0,1,5} equals {0,1,5,0,1,7}.
		int l1pos = 0;
		int r1pos = 0;
		while (l1pos < left1.length && r1pos < right1.length) {
			int llen = ((left1[l1pos] & 0xff) << 8) | (left1[l1pos + 1] & 0xff);
			int rlen = ((right1[r1pos] & 0xff) << 8) | (right1[r1pos + 1] & 0xff);
			int ll = Blob.compare(left1, l1pos, llen, right1, r1pos, rlen);
			if (ll != 0)
				return ll;
			l1pos += llen + 2;
			r1pos += rlen + 2;
		}
		return 0;
	}
}
