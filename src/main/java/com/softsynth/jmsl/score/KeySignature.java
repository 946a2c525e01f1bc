/*
 * Models a key signature as a count of accidentals, a sharp or flat type, and a flag that marks it
 * as cancelling. Static name tables let keyNameToKeySignature turn a key name into a signature,
 * and getPitch maps an accidental's position to a pitch from the table for the current type.
 * equals and hashCode use all three fields, so a cancelling copy made by getCancellingKeySignature
 * never equals its source.
 */
package com.softsynth.jmsl.score;

public class KeySignature
{
	/**
	 * Holds SHARP_KEY or FLAT_KEY; the setter stores any int unchecked, and getPitch treats every
	 * value other than SHARP_KEY as flat.
	 */
	private int keySignatureType;
	private int numAccidentals;
	public static final int SHARP_KEY = 0;
	public static final int FLAT_KEY = 1;
	private static final int[] sharpPitches = {  };
	private static final int[] flatPitches = {  };
	private boolean cancelling = false;
	private static String[] keyNames = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
    /**
     * Entry i names the key with i + 1 accidentals; keyNameToKeySignature depends on this order
     * and on the sharp and flat tables having the same length.
     */
    public static final String[] KEYSIG_SHARP_NAMES =
        { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
    public static final String[] KEYSIG_FLAT_NAMES =
        { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };

		public KeySignature ()
		{
		numAccidentals = 0;
		keySignatureType = SHARP_KEY;
		}

	public void setKeySignatureType ( int type )
		{
		keySignatureType = type;
		}

	public int getKeySignatureType ()
		{
		return (keySignatureType);
		}

	public void setNumAccidentals ( int num )
		{
		numAccidentals = num;
		}

	public int getNumAccidentals ()
		{
		return (numAccidentals);
		}

	/**
	 * index is the accidental's position within the signature and must be a valid index into the
	 * sharp or flat table, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public int getPitch ( int index )
	{
		if ( keySignatureType == SHARP_KEY )
			return (sharpPitches[index]);
		else
			return (flatPitches[index]);
	}

	/**
	 * Type and count are copied and only the cancelling flag differs, so the renderer places
	 * accidentals at the old positions but draws naturals there.
	 */
	public static KeySignature getCancellingKeySignature ( KeySignature oldKeySignature )
	{
		KeySignature newKeySignature = new KeySignature();
		newKeySignature.setCancelling( true );
		newKeySignature.setKeySignatureType( oldKeySignature.getKeySignatureType() );
		newKeySignature.setNumAccidentals( oldKeySignature.getNumAccidentals() );
		return ( newKeySignature );
	}

	public static KeySignature keyNameToKeySignature( String keyName )
	{
		KeySignature keySignature = new KeySignature();

		// Any of these three names gives a sharp-typed signature with no accidentals.
		if ( keyName.equalsIgnoreCase( KeySignature.keyNames[1] ) ||
			 keyName.equalsIgnoreCase( "" ) ||
			 keyName.equalsIgnoreCase( KeySignature.keyNames[0] ) )
		{
			keySignature.setKeySignatureType( KeySignature.SHARP_KEY );
			keySignature.setNumAccidentals( 0 );
			return ( keySignature );
		}

		// -1 means nothing matched, and it stays -1 through both searches when the name is
		// unknown.
		int accidentalIndex = -1;
		boolean isSharp = false;
		for ( int i = 0; i < KeySignature.KEYSIG_SHARP_NAMES.length;  i++ )
		{
			boolean match = KeySignature.KEYSIG_SHARP_NAMES[i].
				equalsIgnoreCase( keyName );
			if ( match )
			{
				// Sharp names are searched first, so a name found in both tables resolves to
				// sharps.
				accidentalIndex = i;
				isSharp = true;
				break;
			}
		}

		if ( accidentalIndex == -1 )
		{
			// must be flats if we made it this far
			for ( int i = 0; i < KeySignature.KEYSIG_SHARP_NAMES.length; i++ )
			{
				// The loop bound is the sharp table's length, which works because both tables hold
				// seven names.
				boolean match = KeySignature.KEYSIG_FLAT_NAMES[i].equalsIgnoreCase( keyName );
				if ( match )
				{
					accidentalIndex = i;
					break;
				}
			}
		}

		// A match at index 2 gives 3 accidentals; an unknown name leaves -1, giving 0 accidentals
		// typed as flat because isSharp stays false.
		keySignature.setNumAccidentals( accidentalIndex + 1 );

		if ( isSharp )
			keySignature.setKeySignatureType( KeySignature.SHARP_KEY );
		else
			keySignature.setKeySignatureType( KeySignature.FLAT_KEY );

		return ( keySignature );
	}

	@Override
	public boolean equals( Object inputObject )
	{
		if ( inputObject == this )
			return ( true );

		if ( !( inputObject instanceof KeySignature ) )
			return ( false );

		KeySignature inputKeySignature = (KeySignature) inputObject;

		// 1. Compare the numAccidentals
		// 2. Compare the type ( flat or sharp )
		return ( ( this.getNumAccidentals() ==
			inputKeySignature.getNumAccidentals() ) &&
							  ( this.getKeySignatureType() ==
						inputKeySignature.getKeySignatureType() ) &&
							( this.isCancelling() == inputKeySignature.isCancelling() ) );
	}

	@Override
	public int hashCode()
	{
		// For 2 sharps, not cancelling: 37 * 17 = 629, plus 2 gives 631, times 37 gives 23347,
		// plus 0 for the type and 0 for the flag; equal objects share all three fields, so their
		// hashes match.
		int result = 17;

		result = 37 * result + this.getNumAccidentals();
		result = 37 * result + this.getKeySignatureType();
		result = result + ( this.isCancelling() ? 1 : 0 );

		return( result );
	}

	public boolean isCancelling()
	{
		return cancelling;
	}

	public void setCancelling(boolean cancelling)
	{
		this.cancelling = cancelling;
	}

// single-character strings get an extra mask on their only character
private static char[] toXorChars(String s) {
    // The returned array comes from toCharArray, and fromXorChars then changes it in place;
    // strings of any other length pass through untouched.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 0x38;
    }
    return chars;
}

// strings are stored XOR-masked with a rotating five-value key
private static String fromXorChars(char[] chars) 
{
    // Position i is XORed with the key value chosen by i mod 5, and the result is interned so
    // equal strings share one instance.
    for (int i = 0; i < chars.length; i++)
    {
        int mask;
        switch (i % 5)
        {
            case 0:
                mask = 3;
                break;
            case 1:
                mask = 102;
                break;
            case 2:
                mask = 94;
                break;
            case 3:
                mask = 105;
                break;
            default:
                mask = 56;
                break;
        }
        chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
}

}
