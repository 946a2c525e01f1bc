/*
 * Builds a Patch from XML attributes. The constructor makes a Patch named from the keys table,
 * handleAttribute sets its from or to index when the attribute name matches one of two keys
 * ignoring case, and create returns that same Patch. Each handler holds one Patch, so attributes
 * handled after create still change the returned object.
 */
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.util.Patch;
import com.softsynth.jmsl.util.XMLCreatable;
import com.softsynth.jmsl.util.XMLString;

public class LurkerPatchXMLHandler implements XMLCreatable
{
	Patch patch;

	public LurkerPatchXMLHandler()
	{
		super();
		this.patch = new Patch();
		this.patch.setName( keys[0] );
	}

	public void handleAttribute(String name, String value)
	{
		// Unmatched names are ignored, and parsing is left to XMLString.stoi; the two checks are
		// independent, so a name matching both keys would set both indexes.
		if ( name.equalsIgnoreCase( LurkerPatchXMLHandler.keys[2] ) )
			this.patch.setFromIndex( XMLString.stoi( value ) );

		if ( name.equalsIgnoreCase( LurkerPatchXMLHandler.keys[1] ) )
			this.patch.setToIndex( XMLString.stoi( value ) );
	}

	public Object create()
	{
		return this.patch;
	}

	/**
	 * Entry 0 is the patch name, entry 1 the to-index attribute and entry 2 the from-index
	 * attribute; as a static field it is filled when the class loads, before any constructor reads
	 * it.
	 */
	private static String[] keys = {
        decode(""), decode(""),
        decode("")
        };

// strings are stored XOR-masked with a rotating five-value key
private static String decode(String s)
{
    char[] chars = s.toCharArray();
    // Position i is XORed with the key value chosen by i mod 5, and the result is interned.
    for (int i = 0; i < chars.length; i++)
    {
        int mask;
        switch (i % 5)
        {
            case 0:
                mask = 69;
                break;
            case 1:
                mask = 70;
                break;
            case 2:
                mask = 40;
                break;
            case 3:
                mask = 45;
                break;
            default:
                mask = 65;
                break;
        }
        chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
}
}
