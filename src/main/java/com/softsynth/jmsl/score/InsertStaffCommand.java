/*
 * Inserts a staff at one index across a score as an undoable command. execute checks the index
 * against the current staff count, has the score insert the staff, then collects the new Staff
 * from each measure into insertedStaves. The inverse DeleteStaffCommand is only built inside undo,
 * so redo works only after undo has run at least once.
 */
package com.softsynth.jmsl.score;

import java.util.Vector;

public class InsertStaffCommand extends ScoreCommand
{
	private int insertedStaffIndex;
	private Vector insertedStaves;
	ScoreCommand undoCommand;
	private static String commandName = decode( "" );

	public InsertStaffCommand(Score score, int insertedStaffIndex)
	{
		this.insertedStaffIndex = -1;
		this.insertedStaves = new Vector();
		this.insertedStaffIndex = insertedStaffIndex;
		setScore(score);
	}

	public void execute()
	{
		// The upper bound is inclusive, so with 3 staves the valid indexes are 0 to 3, the last
		// one adding after the final staff; an out-of-range index makes execute do nothing.
		if ( this.insertedStaffIndex >= 0 &&
			 this.insertedStaffIndex <= getScore().getNumStaves())
		{
			this.getScore().insertStaff( this.insertedStaffIndex );
			// Each measure is read back at the same index after insertion, giving one Staff per
			// measure.
			for ( int i = 0; i < this.getScore().size(); i++ )
			{
				Staff staff = this.getScore().getMeasure( i ).
					getStaff( this.insertedStaffIndex );
				this.insertedStaves.addElement( staff );
			}
		}
	}

	public void undo()
	{
		// A new delete command is built on each undo, working on the score as it stands at that
		// moment.
		this.undoCommand = new DeleteStaffCommand(
			getScore(), this.insertedStaffIndex );
		this.undoCommand.execute();
	}

	public void redo()
	{
		this.undoCommand.undo();
	}

	public String getName()
	{
		return commandName;
	}

	public void setName(String name)
	{
	}

	@Override
	public boolean isUndoable()
	{
		return ( true );
	}

	@Override
	public boolean isRedoable()
	{
		return ( true );
	}

	public int getInsertedStaffIndex()
	{
		return this.insertedStaffIndex;
	}

	public Vector getInsertedStaves()
	{
		return this.insertedStaves;
	}

	// Strings are stored XOR-masked with a rotating five-value key
	private static String decode( String s )
	{
		char[] chars = s.toCharArray();
		for ( int i = 0; i < chars.length; i++ )
		{
			int mask;
			switch ( i % 5 )
			{
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 92;
					break;
				case 3:
					mask = 124;
					break;
				default:
					mask = 65;
					break;
			}
			chars[i] = (char) ( chars[i] ^ mask );
		}
		return new String( chars ).intern();
	}
}
