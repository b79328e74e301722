import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

//*****************************************************************************************************
//	Class that implements a simple but clean sound playing system.
//*****************************************************************************************************
public final class SoundManager
{
	/**
	 * Static, yet allocated by the constructor, so each new SoundManager replaces the shared
	 * slots.
	 */
	private static Player[] players;					// The sound player instances
	/**
	 * -1 marks a free slot; any other value is the sound ID loaded in that player.
	 */
	private static byte[] playerSounds;					// Determines what sound each player's source is
	private static long lastUpdate;						// The last time the manager was refreshed, given in MS
	private static byte currentPlayer;					// The instance of the player being currently used
	private static boolean looping = false;				// When set to TRUE, the selected player can loop the sound, never stopping it	
	private static byte nextSlot = 0;					// Index of the next slot for sound playback
	
	//*****************************************************************************************************
	//	Class constructor. Allocates and initializes resources.
	//*****************************************************************************************************
	public SoundManager()
	{
		// Build the player data structures.
		players = new Player[4];
		playerSounds = new byte[4];
		for (int i = 0; i < playerSounds.length; i++)
			playerSounds[i] = -1;
		
		currentPlayer	= -1;
		lastUpdate		= System.currentTimeMillis();
	}
	
	//*****************************************************************************************************
	//	This method obtains an available generic sound player for immediate playback.
	//*****************************************************************************************************
	public final int acquirePlayer(byte evSound)
	{
		byte index = -1;
		for (int i = 0; i < playerSounds.length; i++)
		{
			if (playerSounds[i] == evSound)
			{
				return i;
			}
		}

		// With no slot already holding this sound, the first free slot is taken, or else slots are
		// evicted round-robin through nextSlot, 0 to 3.
		for (int i = 0; i < playerSounds.length && index == -1; i++)
		{
			if (playerSounds[i] == -1)
				index = (byte)i;
		}
		
		if (index == -1)
		{
			try
			{
				releasePlayer(nextSlot);
				index = nextSlot;
				nextSlot++;
				if (nextSlot == 4)
					nextSlot = 0;
			}
			catch (Exception e)
			{
				return -1;
			}
		}

		try
		{
			// Only IDs 0 and 2 to 6 map to a resource name here.
			InputStream is = getClass().getResourceAsStream("/" + ((evSound == 0) ? "sonid_menu.mid" : (evSound == 2) ? "acierto.mid" : (evSound == 3) ? "fracaso.mid" : (evSound == 4) ? "barras.mid" : (evSound == 5) ? "Ganas.mid" : (evSound == 6) ? "pierdes.mid" : null ));
			players[index] = Manager.createPlayer(is, "audio/midi");
			playerSounds[index] = evSound;
			return index;
		}
		catch(Exception ex)
		{
			return -1;
		}		
	}
	
	//*****************************************************************************************************
	//	This method stops and frees a single player.
	//*****************************************************************************************************
	private static void releasePlayer(final int index)
	{
		try
		{
			if (players[index] == null) {
				return;
			}
			
			if (players[index].getState() == Player.STARTED) {
				players[index].stop();
			}
	        
	        players[index].close();
	        players[index] = null;
	        playerSounds[index] = -1;
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}
	
	//*****************************************************************************************************
	//	This method releases all allocated resources.
	//*****************************************************************************************************
	public final void releaseAll()
	{
		for (int i = 0; i < playerSounds.length; i++)
		{
			if (playerSounds[i] != -1)
				releasePlayer(i);
		}

		// -1 makes refreshPlayback treat the manager as idle.
		currentPlayer = -1;
		
		System.gc();
	}

	//*****************************************************************************************************
	//	This high-level method simply plays any sound using the right generic player instance.
	//	- soundID: the sound resource to play.
	//	- loop: when set to TRUE, the most current sound's resource assigned to this player will loop continuously.
	//	Setting loop back to FALSE will disable this behaviour.
	//*****************************************************************************************************
	public final void play(final byte soundID, final boolean loop)
	{
		if (!GameCanvas.soundEnabled)
			return;
		
		// play only records the request and refreshPlayback starts it; a failed acquire stores -1,
		// so nothing plays. The looping flag covers whichever player is current, not each player.
		looping				= loop;
		boolean found		= false;
		int index			= 0;
		for (int i = 0; i < playerSounds.length && !found; i++)
		{
			if (playerSounds[i] == soundID)
			{
				found = true;
				index = i;
			}
		}
		
		if (!found)
		{
			index = acquirePlayer(soundID);
		}
		currentPlayer = (byte)index;
	}

	//*****************************************************************************************************
	//	This method is called to immetiately flush and stop all players currently allocated.
	//	All Player instances are kept, but their sound resources are cleared out.
	//*****************************************************************************************************
	public static void stopAll()
	{
		for (int i = 0; i < players.length; i++)
		{
			if (players[i] == null)
			{
				// Empty slots are marked free; loaded players keep their sound ID, so play can
				// reuse them.
				playerSounds[i] = -1;
				continue;
			}
			
			try
			{
				if (players[i].getState() == Player.STARTED) {
					players[i].stop();
					players[i].deallocate();
					players[i].deallocate();
				}
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}

		currentPlayer = -1;
	}
	
	//*****************************************************************************************************
	//	This static method starts and stops the players as requested through play().
	//*****************************************************************************************************
	public static void refreshPlayback()
	{
		// The 200 ms throttle applies only when idle; a pending request is served on the next
		// call.
		if (System.currentTimeMillis() - lastUpdate < 200 && currentPlayer == -1)
			return;
		
		lastUpdate = System.currentTimeMillis();
		try
		{
			if (currentPlayer == -1)
			{
				// When idle, prefetched players release their resources but keep their slot and
				// sound ID.
				for (int i = 0; i < players.length; i++)
				{
					if (players[i] == null)
						continue;
					
					int state = players[i].getState();
					
					if (state == Player.PREFETCHED)
						players[i].deallocate();
				}
				return;
			}
			
			for (int i = 0; i < players.length; i++)
			{
				if (players[i] == null)
					continue;
				
				try
				{				
					if (players[i].getState() == Player.STARTED)
					{
						// Every started player is stopped, except the current one while looping.
						if (!looping || (looping && i != currentPlayer))
						{
							players[i].stop();
							players[i].deallocate();
							players[i].deallocate();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
				
			// currentPlayer stays set while looping, so the sound is restarted on each refresh
			// after it ends.
			if (looping && players[currentPlayer].getState() != Player.STARTED)
			{
				players[currentPlayer].start();
				return;
			}

			if (!looping)
			{
				if (players[currentPlayer].getState() == Player.STARTED)
				{
					players[currentPlayer].stop();
					players[currentPlayer].deallocate();
					players[currentPlayer].deallocate();
				}
				players[currentPlayer].start();
				// Clearing the request makes a one-shot sound play once.
				currentPlayer = -1;
			}
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}
}
