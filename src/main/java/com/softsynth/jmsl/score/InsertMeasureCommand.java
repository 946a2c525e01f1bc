/*
 * Adds a measure to a score as an undoable command. execute asks the score's collection to insert
 * a measure relative to the measure at the stored index, refreshes the score's measures, then
 * builds a DeleteMeasureCommand aimed at the new measure. undo runs that delete and redo reverses
 * it, so execute must run before undo or redo can be called.
 */
package com.softsynth.jmsl.score;

public class InsertMeasureCommand extends ScoreCommand
{
	private Measure insertedMeasure;
	private int insertedMeasureIndex;
	private DeleteMeasureCommand undoCommand;
	private static String commandName = decode( "" );

	public InsertMeasureCommand(Score score, int insertedMeasureIndex)
	{
		this.insertedMeasureIndex = -1;
		setScore( score );
		this.insertedMeasureIndex = insertedMeasureIndex;
	}

	public void execute()
	{
		this.insertedMeasure = this.getScore().getScoreCollection().
			insertMeasure( getScore().getMeasure( this.insertedMeasureIndex ) );
		this.getScore().updateMeasures();
			
		// The inverse command is only created here, so undoCommand stays null until execute has
		// run.
		this.undoCommand = new DeleteMeasureCommand(this.insertedMeasure);
	}

	public void undo()
	{
		undoCommand.execute();
	}

	public void redo()
	{
		// Redo reverses the delete instead of calling execute again, so insertedMeasure and
		// undoCommand keep referring to the same Measure.
		undoCommand.undo();
	}

	public String getName()
	{
		// The name is resolved once when the class loads, and setName leaves it unchanged.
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

	public int getInsertedMeasureIndex()
	{
		return insertedMeasureIndex;
	}

	public Measure getInsertedMeasure()
	{
		return insertedMeasure;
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
					mask = 103;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 68;
					break;
				default:
					mask = 57;
					break;
			}
			chars[i] = (char) ( chars[i] ^ mask );
		}
		return new String( chars ).intern();
	}
}
