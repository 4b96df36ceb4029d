package com.installshield.archive.index;

/**
 * A run of archive index entries [offset, offset + length), ordered by
 * offset, that can grow over an adjoining or overlapping run.
 */
public class ResourceIndexRange implements Comparable {

	private int offset;
	private int length;

	public ResourceIndexRange( int index ){
		offset = index;
		// A single entry.
		length = 1;
	}

	public ResourceIndexRange( ResourceIndexRange range ){
		offset = range.offset;
		length = range.length;
	}

	public int getRangeOffset(){
		return offset;
	}

	public int getRangeLength(){
		return length;
	}

	/**
	 * Grows this range to cover <code>other</code> when the two touch or
	 * overlap; returns false and leaves this range as it is otherwise.
	 */
	public boolean merge( ResourceIndexRange other ){
		int end = offset + length;
		int otherEnd = other.offset + other.length;
		// Touching runs merge too: [2,5) and [5,7) give [2,7). [2,5) and [6,7) leave a gap and are
		// not merged.
		if( other.offset > end || otherEnd < offset )
			return false;
		int newOffset = Math.min( offset, other.offset );
		// [4,6) merged with [2,5) gives offset 2 and length 6 - 2 = 4.
		length = Math.max( end, otherEnd ) - newOffset;
		offset = newOffset;
		return true;
	}

	public int compareTo( Object o ){
		ResourceIndexRange other = (ResourceIndexRange) o;
		if( offset != other.offset )
			return offset < other.offset ? -1 : 1;
		// With equal offsets the shorter run sorts first. Two runs compare as 0 only when both
		// fields match.
		return length < other.length ? -1 : ( length == other.length ? 0 : 1 );
	}
}
