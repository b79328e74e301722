import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//*******************************************************************************
//	Animation class
//	Used to play complex, state-based animations with support for sprite sheets.
//*******************************************************************************
public final class Animation 
{
	/**
	 * A failed load leaves this null.
	 */
	private Image image;								// Source of all the data
	private Image[] frames;						// Sprite-sheet frames
	/**
	 * Columns 1 to 4 of a region are x, y, width and height inside the image.
	 */
	private int[][] regions;						// Regions for each frame of the sprite sheet
	/**
	 * Row 0 of each layout is skipped; later rows are parts of {region index, x, y, transform},
	 * relative to the frame origin.
	 */
	private int[][][] sequences;				// Animation sequences
	/**
	 * Row 0 of each sequence is a header whose column 1 is 1 when it loops; later rows are frames
	 * of {layout index into sequences, x offset, y offset, duration in ms}.
	 */
	private int[][][] frameData;					// Definition of all the sequences
	private int sequenceIndex;					// Number of the currently playing sequence
	private int frameIndex;							// Number of the current sprite within that sequence
	private boolean looping;						// Whether the current sequence is looping or not
	private long frameStartTime;				// Time at which the current sprite was displayed
	private boolean transformed;				// Whether the sprite sheet frames have been transformed (e.g. flipped)
	
	//*******************************************************************************
    //	Class constructor.
    //	- path: the path of the image with all the sprites.
	//	- fd: the table with the definition of the frames of each sequence.
	//	- sequences: the table with the sprite layout of each frame.
	//	- rgns: the table with the regions in the image for each sprite.
	//	- trsf: not used; the regions are always treated as untransformed.
	//*******************************************************************************
	public Animation(final String path, int[][][]fd, final int[][][] sequences, final int[][] rgns, boolean trsf)
	{
		frameData	= fd;
		this.sequences = sequences;
		regions			= rgns;
		// With this false, paint always takes the drawRegion branch.
		transformed	= false;
		loadImage(path);
		// -1 means no sequence is selected until setSequence is called.
		sequenceIndex	= -1;
	}
	
	//*******************************************************************************
	//	This method creates an Image object with the image located in path.
	//*******************************************************************************
	private void loadImage(final String path) 
	{
		// The IOException is swallowed, so a missing image only shows up later as a null image.
		try 
		{
			image = Image.createImage(path);
		}
		catch (IOException e) 
		{
		}
	}

	//*******************************************************************************
	//	Sets the sequence number that should be played.
	//*******************************************************************************
	public final void setSequence(final int n)
	{
		// Requesting the sequence already playing does not restart it.
		if (sequenceIndex == n)
			return;
		
		sequenceIndex	= n;
		
		// A negative number stops playback; paint and advance then do nothing.
		if (sequenceIndex < 0)
			return;
		
		// Row 1 is the first frame, past the header; -1 makes advance start timing on its first
		// call.
		frameIndex		= 1;
		frameStartTime	= -1;
		
		if (frameData[sequenceIndex][0][1] == 1)
			looping = true;
		else
			looping = false;
	}

	//*******************************************************************************
	//	Method that checks the current time against the time when the animation started
	//	to show, and advances a frame if the time set for that frame is up.
	//	It returns true only when the last frame in the sequence has passed.
	//*******************************************************************************
	public final boolean advance()
	{
		if (sequenceIndex < 0)
			return false;
		
		boolean endOfAnimation = false;
		
		if (frameStartTime == -1)
			frameStartTime = System.currentTimeMillis();
		
		// The frame changes only once the elapsed time strictly exceeds its duration, and by at
		// most one frame per call, however late the call is.
		if (System.currentTimeMillis() - frameStartTime > frameData[sequenceIndex][frameIndex][3])
		{
			frameIndex++;
			
			if (frameIndex >= frameData[sequenceIndex].length)
			{
				// Wrapping goes back to row 1 and defers the clock, so the first frame gets its
				// full duration counted from the next call.
				frameIndex		= 1;
				frameStartTime	= -1;
				endOfAnimation	= true;
			}
			else
			{
				frameStartTime	= System.currentTimeMillis();
			}
		}

		// Both branches yield endOfAnimation, so a looping sequence also returns true each time it
		// wraps.
		if (!looping && endOfAnimation == true)
			return true;
		else
			return endOfAnimation;
	}
	
	//*******************************************************************************
	//	Renders the current frame of the current sequence to the graphics context.
	//*******************************************************************************
	public final void paint(final Graphics g, final int x, final int y)
	{
		if (sequenceIndex < 0)
			return;
		
		final int[][] sequence = currentSequence();
		int iX, iY;
		int startFrame, startY;
		
		startFrame	= x + frameData[sequenceIndex][frameIndex][1];
		// The y offset is subtracted, so a positive value draws the frame higher.
		startY		= y - frameData[sequenceIndex][frameIndex][2];
		
		for (int i = 1; i < sequence.length; i++)
		{
			if (transformed)
			{
				Image temp;
				int index	= sequence[i][0];
				int transf	= sequence[i][3];	
				if (frames != null)
				{	
					if (transf == 0) {
						temp = frames[index];
					} else {
						temp = Image.createImage(frames[index], 0, 0, frames[index].getWidth(), frames[index].getHeight(), transf);
					}		
				}
				else
				{
					temp = Image.createImage(image, regions[index][1], regions[index][2], regions[index][3], regions[index][4], transf);
				}
				
				iX = startFrame + sequence[i][1];
				iY = startY + sequence[i][2];
			
				GameCanvas.drawImageAt(g, temp, iX, iY, 0);			
			}
			else
			{
				int index = sequence[i][0];
				iX = startFrame + sequence[i][1];
				iY = startY + sequence[i][2];
	
				g.drawRegion(image, regions[index][1], regions[index][2], regions[index][3], regions[index][4], 0, iX, iY, 0);
			}
		}		
	}
	
	//*******************************************************************************
	//	Returns the current sequence definition.
	//*******************************************************************************
	private int[][] currentSequence()
	{
		// Needs a selected sequence; with sequenceIndex at -1 this indexing throws.
		return sequences[frameData[sequenceIndex][frameIndex][0]];
	}

	//*******************************************************************************
	//	Frees all resources associated to this Animation object.
	//*******************************************************************************
	public final void dispose()
	{
		image		= null;
		frames		= null;
		regions		= null;
		sequences	= null;
		frameData	= null;
		// Resetting the index makes later paint and advance calls return before touching the
		// released tables.
		sequenceIndex = -1;
		System.gc();
	}

	//*******************************************************************************
	//	Determines the width (minus clipping) of the current sequence.
	//*******************************************************************************
	public final int getSequenceWidth() 
	{
		// The sentinels are replaced by the first part; a layout with only its header row yields
		// -99999 - 99999 = -199998.
		int min = 99999;
		int max = -99999;
		
		final int[][] sequence = currentSequence();

		for (int i = 1; i < sequence.length; i++)
		{
			int index = sequence[i][0];
			int x = sequence[i][1];
			int w = regions[index][3];
			
			if (x < min) {
				min = x;
			}

			if (x + w > max) {
				max = x + w;
			}
		}

		// For parts at x=0 width 20 and x=10 width 30, min is 0 and max is 40, so the width is 40.
		return (max - min);
	}
	
	//*******************************************************************************
	//	Obtains the width taking all the sprites into account.
	//*******************************************************************************
	public final int getMaxWidth()
	{
		int min = 99999;
		int max = -99999;
		
		for (int frame = 1; frame < frameData[sequenceIndex].length; frame++)
		{
			final int[][] sequence	= sequences[frameData[sequenceIndex][frame][0]];
			
			for (int j = 1; j < sequence.length; j++)
			{
				int index = sequence[j][0];
				int x = sequence[j][1];
				int w = regions[index][3];
				
				if (x < min) {
					min = x;
				}
	
				if (x + w > max) {
					max = x + w;
				}
			}
		}		

		return (max - min);
	}
	
	//*******************************************************************************
	//	Determines the height (minus clipping) of the current frame.
	//*******************************************************************************
	public final int getFrameHeight()
	{
		int min = 99999;
		int max = -99999;

		int currentFrame;

		if ((currentFrame = frameIndex) >= sequences.length)
			currentFrame = 1;
		
		final int[][] currentSequence	= currentSequence();

		for (int i = 1; i < currentSequence.length; i++)
		{
			int index = currentSequence[i][0];
			int y = currentSequence[i][2];
			int h = regions[index][4];
			
			if (y < min) {
				min = y;
			}

			if (y + h > max) {
				// y + h is a part's bottom edge; the result spans from the topmost top to the
				// lowest bottom.
				max = y + h;
			}
		}

		return (max - min);		
	}
}
