import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PlayerEntryScreen {
	//Variables obtenidas
	private Player2[] players;
	/**
	 * One flag per character type. Confirmed types are skipped when stepping and when picking the
	 * next player's start type.
	 */
	private boolean[] usedSlots;
	private int playerIndex, levelIndex;	//playerIndex marca qué personaje estoy definiendo y levelIndex qué tipo de personaje tiene
	private String playerName;
	private boolean nameEdited;
	//Imágenes
	private Image frameImage, frameBorder;
	public static Image buttonImage, buttonMask;
	private Image previewImage;
	//Multitap
	private boolean capsMode = false;
	private int charIndex = 0;
	/**
	 * Entry i is the character cycle for key index i from keyFlagToIndex, and charIndex points
	 * into it. Pressing the same key again moves one step through its entry.
	 */
	private String[] keyChars = { ".,0¿?!¡()", "1 ", "abc2áABC", "def3éDEF",
	                              "ghi4íGHI", "jkl5JKL", "mno6óñMNO", "pqrs7PQRS",
	                              "tuv8úTUV", "wxyz9WXYZ" };
	private int currentKey = -1;
	private long lastKeyTime;
	private boolean multiTapPending = false;
	private boolean multiTapActive = false;
	//Menú
	private Menu menu;
	private static final byte MODE_NEW_MENU    = 0;
	private static final byte MODE_SAVE_PLAYER = 1;
	private static final byte MODE_LOAD_PLAYER = 2;
	/**
	 * mode and menuResult are static and shared by every instance, so the constructor resets them.
	 */
	private static int mode;
	//Mensaje de salvado y cargado
	private static final byte PLAYER_SAVED       = 0;
	private static final byte PLAYER_EXISTS      = 1;
	private static final byte TOO_MANY_PLAYERS   = 2;
	private static final byte NO_PLAYERS         = 3;
	/**
	 * -1 means no save or load has been tried yet. A successful load reuses PLAYER_SAVED (0).
	 */
	private static int menuResult = -1;
	private boolean saveRequested = false;
	private boolean loadRequested = false;
	//RMS
	private static Player2[] savedPlayers;
	private static int savedIndex;
	
	public PlayerEntryScreen(int totalPlayers) {
		menu = GameCanvas.mainMenu;
		players = new Player2[totalPlayers];
		usedSlots = new boolean[GameAssets.personNames.length];
		playerIndex = 0;
		levelIndex = 0;
		nameEdited = false;
		//Comienzo el timer
		GameCanvas.lastTickTime = System.currentTimeMillis();
		//Cargo el personaje y configuro el modo
		loadLevel();
		// Start in the new-player menu with no pending save or load left from a previous screen.
		mode = MODE_NEW_MENU;
		menuResult = -1;
		saveRequested = false;
		loadRequested = false;
	}
	
	/**
	 * Reloads the preview for levelIndex. The name goes back to the type default only while it is
	 * unedited. On IOException the remaining images stay as before.
	 */
	private void loadLevel() {
		//Cargo imágenes
		try {
			previewImage = Image.createImage("/" + GameAssets.personTypes[levelIndex] + ".png");
			frameImage = Image.createImage(GameAssets.box3Path);
			frameBorder = Image.createImage(GameAssets.box4Path);
			//Defino el nombre
			if(!nameEdited)
				playerName = GameAssets.personNames[levelIndex];
			//Elijo su teclaMultitap
			findCurrentKey();
			//Actualizo el menú de acuerdo con el player y nombre elegido
			if(menu.menuType != -1) {
				// Labels are only set once the menu type exists; the first handleKey call sets
				// them otherwise.
				menu.appendToLabel(44, " " + (playerIndex+1));
				menu.appendToLabel(45, ": " + playerName);
			}
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	public final void handleKey(int keyFlags) {
		//Al iniciar, actualizo el tipo de menú y el label a mí mismo (será la primera vez que lo haga al iniciar el pantalla)
		if(menu.menuType == -1) {
			// The first call switches the menu to type 7; paint draws nothing before that.
			menu.setMenuType(7);
			menu.appendToLabel(44, " " + (playerIndex+1));
			menu.appendToLabel(45, ": " + playerName);
		}
		//Veo qué tecla apretaron
		switch(mode) {
			//Configurando el jugador
			case MODE_NEW_MENU:
				//Arriba
				if((keyFlags & 0x1002) > 0) {
					if(!capsMode) menu.moveSelection(0);
				}
				//Abajo
				else if((keyFlags & 0x2080) > 0) {
					if(!capsMode) menu.moveSelection(1);
				}
				//Derecha
				else if((keyFlags & 0x820) > 0) {
					//Según en qué label estoy, avanzo el valor
					switch(menu.itemIds[menu.selectedIndex]) {
						case 44:
							nextLevel();
							loadLevel();
						break;
					}
				}
				//Izquierda
				else if((keyFlags & 0x408) > 0) {
					//Según en qué label estoy, retrocedo el valor
					switch(menu.itemIds[menu.selectedIndex]) {
						case 44:
							previousLevel();
							loadLevel();
						break;
					}
				}
				//Select
				else if((keyFlags & 0xc010) > 0) {
					//Según en qué label estoy, ejecuto lo que tenga que hacer
					switch(menu.itemIds[menu.selectedIndex]) {
						case 44:
							confirmPlayer();
							// When the last player is confirmed the state changes, and nothing
							// more is handled on this screen.
							if(GameCanvas.currentState != 8) return; 
						break;
						case 45:
							// Any select flag enters typing mode, but only the 0xc000 bits leave
							// it.
							if(!capsMode)
								toggleCaps();
							else if(capsMode && (keyFlags & 0xc000) > 0)
								toggleCaps();
						break;
						case 46:
							// The save runs on the next handleKey call, not this one, so paint can
							// show the "saving" text while menuResult is still -1.
							saveRequested = true;
							//Cambio de modo
							mode = MODE_SAVE_PLAYER;
						break;
						case 47:
							loadRequested = true;
							//Cambio de modo
							mode = MODE_LOAD_PLAYER;
						break;
					}
				}
				//Backspace
				else if((keyFlags & 0x10000) > 0) {
					if(!capsMode)
						GameCanvas.changeState(5, true); 
				}
				
				//Si estoy en el modo caps..
				if(capsMode) {
					//EL TEXT HANDLING SOLO SUCEDE SI ESTOY COMPLETAMENTE EN EL MENÚ DE TIPEO.
					
					//Manejo el textHandling
					handleTextKey(keyFlags);
				}
			break;
			//Salvo el player
			case MODE_SAVE_PLAYER:
				if(saveRequested) {
					menuResult = savePlayer(new Player2(0, playerName, levelIndex));
					//Refresco el timer
					GameCanvas.lastTickTime = System.currentTimeMillis();
					//Ya he salvado cuando venga denuevo acá
					saveRequested = false;
				}
				//Salgo de acá luego de 2 segundos
				else if(System.currentTimeMillis() - GameCanvas.lastTickTime > 2000) {
					//Vuelvo al estado original
					mode = MODE_NEW_MENU;
					//Resto la memoria de los players
					clearSavedPlayers();
					menuResult = -1;
				}
			break;
			//Cargar el player
			case MODE_LOAD_PLAYER:
				if(loadRequested) {
					menuResult = loadPlayers();
					//Refresco el timer
					GameCanvas.lastTickTime = System.currentTimeMillis();
					//Ya he intentado cargar cuando venga denuevo acá
					loadRequested = false;
				}
				//Si algo falla, salgo de acá luego de 2 segundos
				else if(menuResult != 0) {
					if(System.currentTimeMillis() - GameCanvas.lastTickTime > 2000) {
						//Vuelvo al estado original
						mode = MODE_NEW_MENU;
						//Resto la memoria de los players
						clearSavedPlayers();
						menuResult = -1;
					}
				}
				//Si pude cargar a los players..
				//En medio del menú..
				else if(savedPlayers != null) {
					//Des/carga de personaje
					//Derecha
					if((keyFlags & 0x820) > 0) {
						//Des-cargo imágenes
						savedPlayers[savedIndex].unloadImages();
						//Voy hacia adelante
						++savedIndex;
						if(savedIndex >= savedPlayers.length)
							savedIndex = 0;
					}
					//Izquierda
					else if((keyFlags & 0x408) > 0) {
						//Des-cargo imágenes
						savedPlayers[savedIndex].unloadImages();
						//Voy hacia atrás
						--savedIndex;
						if(savedIndex < 0)
							savedIndex = savedPlayers.length-1 ;
					}
					//Si apreté ENTER/SELECT
					else if((keyFlags & 0xc010) > 0) {
						// Marked as edited so loadLevel keeps this name instead of the type's
						// default.
						nameEdited = true;
						previewImage = savedPlayers[savedIndex].getImage();
						playerName = savedPlayers[savedIndex].getName();
						menu.appendToLabel(45, ": " + playerName);
						levelIndex = savedPlayers[savedIndex].getIndex();
						// A type confirmed by an earlier player is skipped, as the arrow keys do.
						if(usedSlots[levelIndex]) { nextLevel(); loadLevel(); }
						clearSavedPlayers();
						menuResult = -1;
						//Vuelvo al menú original
						mode = MODE_NEW_MENU;
					}
					//Si apreté BACKSPACE
					else if((keyFlags & 0x10000) > 0) {
						//Borro al jugador
						deletePlayer(savedIndex);
						//Si ya no queda nadie me voy
						if(savedPlayers.length == 0) {
							clearSavedPlayers();
							menuResult = -1;
							mode = MODE_NEW_MENU;
						}
					}
					//Si estoy en el modo caps..
					if(capsMode) {
						//EL TEXT HANDLING SOLO SUCEDE SI ESTOY COMPLETAMENTE EN EL MENÚ DE TIPEO.
	
						//Manejo el textHandling
						handleTextKey(keyFlags);
					}
				}
			break;
		}
	}
	
	//Deleta los players cargados en memoria
	private static void clearSavedPlayers() {
		if(savedPlayers != null) {
			for(int i=0; i<savedPlayers.length; ++i) {
				if(savedPlayers[i] != null) {
					savedPlayers[i].unloadImages();
					savedPlayers[i].unloadAvatar();
					savedPlayers[i] = null;
				}
			}
		}
		savedPlayers = null;
	}
	
	//Handler para el text typing
	private void handleTextKey(int keyFlags) { 
		//Si venía temporizando, salgo del multitap. La última letra sería automáticamente agregada
		if(multiTapPending && System.currentTimeMillis() - lastKeyTime > 1500) { 
			//Veo que no estoy por pasarme del tamaño máximo de letras
			if(playerName.length() < 7) { 
				multiTapPending = false;
				//Agrego un espacio
				playerName += " "; 
				multiTapActive = false; 
				currentKey = -1;
			} 
		}
		//El timer absoluto: si estoy viendo todos los caracteres o con un - final
		if(System.currentTimeMillis() - GameCanvas.lastTickTime < 500)
			menu.appendToLabel(45, ": \"" + playerName + "\"");
		else
			menu.appendToLabel(45, ": \"" + playerName.substring(0, playerName.length() - 1) + "-\"");
		//Si ya pasó un segundo...
		if(System.currentTimeMillis() - GameCanvas.lastTickTime > 1000)
			//Resteo el reloj
			GameCanvas.lastTickTime = System.currentTimeMillis(); 
		
		//Borrar un caracter
		if((keyFlags & 0x10000) > 0) { 
			//Solo si más de un caracter me va a quedar
			if(playerName.length() > 1) {
				//Strip the last character 
				playerName = playerName.substring(0, playerName.length()-1);
				//Selecciono correctamente la letra con la que seguir
				findCurrentKey();
				//Indico que he editado el nombre
				nameEdited = true;
				//Si me quedé con 1 solo caracter, debiera desactivar la multitap
				if(playerName.length() == 1)
					multiTapActive = false; 
			} 
			return; 
		}
		//Chequear si la tecla presionada es una de numéricas..
		int keyIndex = GameCanvas.keyFlagToIndex(keyFlags); 
		//**Si no fue una de estas, salgo (mezclo teclas)
		if(keyIndex == -1)
			return;
		//Si la tecla que estoy apretando es la misma...
		if(keyIndex == currentKey) {
			//Avanzo la tecla hacia adelante
			++charIndex; 
			// Wraps around. Key index 1 has two entries, so the third press returns to '1'.
			if(charIndex >= keyChars[currentKey].length()) 
				charIndex = 0;
		}
		//Si es otra tecla
		else { 
			//Veo si no estaba activo el multitap
			if(!multiTapActive) { 
				//La asigno
				charIndex = 0; 
				currentKey = keyIndex; 
				//Activo el multitap
				multiTapActive = true; 
			}
			//Si estaba activo...
			else {
				//Fijo el caracter actual (agrego un espacio)
				if(playerName.length() < 7) {
					//Agrego un espacio
					playerName += " ";
					//Elijo la que toca
					charIndex = 0; 
					currentKey = keyIndex; 
				} 
				//Si ya es mayor a 7, pongo este caracter en vez de un espacio
				else { 
					//Continuo con el siguiente caracter
					charIndex = 0; 
					currentKey = keyIndex; 
					playerName = playerName.substring(0, playerName.length()-1) + keyChars[currentKey].charAt(charIndex);
				} 
			} 
		} 
		//Si de todas formas fueron erradas (o estoy agregando un caracter al player name), arranco el multi-tap y resteo el temporizador
		multiTapPending = true; 
		lastKeyTime = System.currentTimeMillis(); 
		//Chequeo: borro la última letra (sea nueva o existente) y le agrego la que me toca según mis caracteres
		playerName = playerName.substring(0, playerName.length()-1) + keyChars[currentKey].charAt(charIndex);
		
		GameCanvas.lastTickTime = System.currentTimeMillis();
		//Indico que se editó el nombre
		nameEdited = true;
	} 
	
	/**
	 * Steps forward with wrap-around past used types. At least one type must be unused or the loop
	 * never ends.
	 */
	private void nextLevel() {
		do {
			if(levelIndex < GameAssets.personNames.length-1) ++levelIndex;
			else levelIndex = 0;
		} while(usedSlots[levelIndex]);
	}
	
	private void previousLevel() {
		do {
			if(levelIndex > 0) --levelIndex;
			else levelIndex = GameAssets.personNames.length-1;
		} while(usedSlots[levelIndex]);
	}
	
	/**
	 * Leaving typing restores the label without quotes or cursor and drops any pending multitap
	 * timeout.
	 */
	private void toggleCaps() {
		multiTapPending = false;
		if(capsMode) menu.appendToLabel(45, ": " + playerName);
		capsMode = !capsMode;
	}
	
	/**
	 * Finds the first keyChars entry holding the name's last character and sets currentKey and
	 * charIndex to it. A name ending in 'e' gives key 3, position 1. currentKey stays -1 when
	 * nothing matches.
	 */
	private void findCurrentKey() {
		int i, j;
		
		currentKey = -1;
		
		for(i=0; i<keyChars.length && currentKey==-1; ++i) {
			for(j=0; j<keyChars[i].length() && currentKey==-1; ++j) {
				if(playerName.length() > 1) {
					if(playerName.charAt(playerName.length()-1) == keyChars[i].charAt(j)) {
						currentKey = i;
						charIndex = j;
					}
				}
				else if(playerName.charAt(0) == keyChars[i].charAt(j)) {
					currentKey = i;
					charIndex = j;
				}
			}
		}
	}
	
	/**
	 * Records the current pick, marks its type used and starts the next player on the lowest
	 * unused type.
	 */
	private void confirmPlayer() {
		//Marco el slot
		usedSlots[levelIndex] = true;
		
		players[playerIndex] = new Player2(playerIndex, playerName, levelIndex);
		
		//Avanzo el contador
		++playerIndex;
		levelIndex = 0;
		while(usedSlots[levelIndex]) ++levelIndex;
		
		//Resteo los valores iniciales del timer
		nameEdited = false;
		GameCanvas.lastTickTime = System.currentTimeMillis();
		
		//Si me quedan personajes por elegir...
		if(playerIndex < players.length) {
			//Cargo el sprite del nuevo jugador y defino su nombre
			loadLevel();
		}
		//Si ya elegí a todos..
		else {
			//Paso al siguiente estado
			GameCanvas.changeState(7, true); 
		}
	}
	
	//Vista del menú
	public final void paint(Graphics g) {
		//Si el menú todavía no fue obtenido...(la 1ra iteración)
		if(menu.menuType == -1) return;
		
		//Paso 1: imagen de fondo
		GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
		
		// The panel is 20 px narrower than the frame and centred. A 240 px screen and 200 px frame
		// give x = 30, width 180.
		g.fillRoundRect((GameCanvas.screenWidth >> 1) - (frameImage.getWidth() >> 1) + 10, 35, frameImage.getWidth()-20, 250, 15, 15);
		
		//Paso 2: título
		GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(34), GameCanvas.screenWidth >> 1, 10, 1);
		
		//Lógica según el estado...
		switch(mode) {
			//Menú original de crear jugador
			case MODE_NEW_MENU:
		
				//Paso 3: menú
				//La primera fila..
				menu.paintButtons(g, frameImage, frameBorder, (GameCanvas.screenWidth >> 1) - (frameImage.getWidth() >> 1), 40, 6, true);
				
				//Paso segundario..? (mostrar cara de player)
				GameCanvas.drawImageCenteredX(g, previewImage, GameCanvas.screenWidth >> 1, 170, 0);
				
				//BottomLabels y otras imágenes (botones)
				switch(menu.itemIds[menu.selectedIndex]) {
					case 44:
						if(playerIndex == players.length-1) GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(21), GameCanvas.textBundle.getLine(17));
						else GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(40), GameCanvas.textBundle.getLine(17));
						//Dibujo imágenes de más
						GameCanvas.drawStackedImages(g, buttonImage, buttonMask, GameCanvas.screenWidth >> 1, 210, previewImage.getWidth() << 1);
					break;
					case 45:
						//Si ya estoy escribiendo
						if(capsMode)
							GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(40), GameCanvas.textBundle.getLine(39));
						//Si no estoy escribiendo (recién entro en el label)
						else
							GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(38), GameCanvas.textBundle.getLine(17));
					break;
					default:
						GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(16), GameCanvas.textBundle.getLine(17));
					break;
				}
			break;
			//Grabación de player
			case MODE_SAVE_PLAYER:
				//La primera fila..
				menu.paintButtons(g, frameImage, frameBorder, (GameCanvas.screenWidth >> 1) - (frameImage.getWidth() >> 1), 40, 6, true);
				
				//Paso segundario? (muestro la cara del player)
				GameCanvas.drawImageCenteredX(g, previewImage, GameCanvas.screenWidth >> 1, 170, 0);
				
				//Paso 03: dibujo el string adentro
				GameCanvas.drawPanelFrame(g, 0x4BA0, 0x3377C4, 0, 50, GameCanvas.screenWidth, TextRenderer.currentFontHeight() << 2, false);
				
				// Text starts half a font height inside the four-line panel, and the second line
				// sits two font heights lower. With a 12 px font: 56, then 80.
				int saveY = 50 + (TextRenderer.currentFontHeight() >> 1);
				
				//Si todavía no se intentó salvar..
				if(menuResult == -1) {
					//Salvando
					GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(41), GameCanvas.screenWidth >> 1, saveY, 1);
					saveY += TextRenderer.currentFontHeight()<<1;
					GameCanvas.font.drawLine(g, playerName, GameCanvas.screenWidth >> 1, saveY, 1);
				}
				//El player ya fue salvado
				else if(menuResult == PLAYER_SAVED) {
					GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(43), GameCanvas.screenWidth >> 1, saveY, 1);
					saveY += TextRenderer.currentFontHeight()<<1;
					GameCanvas.font.drawLine(g, playerName, GameCanvas.screenWidth >> 1, saveY, 1);
				}
				//El player ya existe..
				else if(menuResult == PLAYER_EXISTS) {
					GameCanvas.font.drawWrappedText(g, GameCanvas.textBundle.getLine(42), GameCanvas.screenWidth >> 1, saveY, 1, frameImage.getWidth()-30, 0);
					saveY += TextRenderer.currentFontHeight()<<1;
					GameCanvas.font.drawLine(g, playerName, GameCanvas.screenWidth >> 1, saveY, 1);
				}
				//Demasiados players
				else if(menuResult == TOO_MANY_PLAYERS) {
					GameCanvas.font.drawWrappedText(g, GameCanvas.textBundle.getLine(44), GameCanvas.screenWidth >> 1, saveY, 1, frameImage.getWidth()-30, 0);
				}
			break;
			//Carga de player
			case MODE_LOAD_PLAYER:
				//En medio del menú..
				if(loadRequested) {
					//Dibujo el menú primero
					//La primera fila..
					menu.paintButtons(g, frameImage, frameBorder, (GameCanvas.screenWidth >> 1) - (frameImage.getWidth() >> 1), 40, 6, true);
					
					//Paso segundario? (muestro la cara del player)
					GameCanvas.drawImageCenteredX(g, previewImage, GameCanvas.screenWidth >> 1, 170, 0);
				}
				else {
					//Hay algún menú mensaje específico...
					switch(menuResult) {
						//Si pude cargar
						case PLAYER_SAVED:
							int loadY = 50 + TextRenderer.currentFontHeight();
							GameCanvas.font.drawWrappedText(g, GameCanvas.textBundle.getLine(45), GameCanvas.screenWidth >> 1, loadY, 1, frameImage.getWidth()-30, 0);
							loadY += TextRenderer.currentFontHeight()<<1;
							// A 0 result in load mode means savedPlayers holds at least one entry,
							// and every path that clears it also leaves this mode.
							GameCanvas.font.drawLine(g, savedPlayers[savedIndex].getName(), GameCanvas.screenWidth >> 1, loadY, 1);
							
							//Imagen del player
							GameCanvas.drawImageCenteredX(g, savedPlayers[savedIndex].getImage(), GameCanvas.screenWidth >> 1, 170-(TextRenderer.currentFontHeight()<<1), 0);
							
							//¿Dibujo las flechas de selección de jugador?
							if(savedPlayers.length > 1)
								GameCanvas.drawStackedImages(g, buttonImage, buttonMask, GameCanvas.screenWidth >> 1, 210-(TextRenderer.currentFontHeight()<<1), previewImage.getWidth() << 1);
							
							//Botones
							GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(16), GameCanvas.textBundle.getLine(39));
						break;
						//Si no pude encontrar el save file
						case NO_PLAYERS:
							//La primera fila..
							menu.paintButtons(g, frameImage, frameBorder, (GameCanvas.screenWidth >> 1) - (frameImage.getWidth() >> 1), 40, 6, true);
							
							//Paso segundario? (muestro la cara del player)
							GameCanvas.drawImageCenteredX(g, previewImage, GameCanvas.screenWidth >> 1, 170, 0);
							
							//Texto
							GameCanvas.drawPanelFrame(g, 0x4BA0, 0x3377C4, 0, 50, GameCanvas.screenWidth, TextRenderer.currentFontHeight() << 2, false);
							
							int infoY = 50 + (TextRenderer.currentFontHeight() >> 1);
							GameCanvas.font.drawWrappedText(g, GameCanvas.textBundle.getLine(47), GameCanvas.screenWidth >> 1, infoY, 1, frameImage.getWidth()-30, 0);
						break;
					}
				}
			break;
		}
	}
	
	//Getters
	public final Player2[] getPlayers() { return players; }
	
	//Release
	public final void release() {
		keyChars = null;
		frameImage = frameBorder = null;
		previewImage = null;
		playerName = null;
		System.gc();
	}
	
	/***RMS***/
	
	private static int savePlayer(Player2 player) {
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			//Empiezo
			System.out.println("guardando player");
			// Loaded first: loadPlayers closes the store, which must stay open for the write below.
			int loadrq = loadPlayers();
			rs = RecordStore.openRecordStore("SEQMS_Players", true);
			//Enumerator
			re = rs.enumerateRecords(null, null, false);
			re.reset();
			//Chequeo máximo de players: loadPlayers reads ten at the most
			if(re.numRecords() >= 10) {
				return TOO_MANY_PLAYERS;
			}
			//Existe el mismo player previo?
			if(loadrq != NO_PLAYERS) {
				//Primero verifico que no esté repetida
				for(int i=0; i<savedPlayers.length; ++i) {
					if(savedPlayers[i].getIndex() == player.getIndex() && savedPlayers[i].getName().equals(player.getName())) {
						return PLAYER_EXISTS;
					}
				}
			}
			//Busco el último posible slot
			while(re.hasNextElement())
				re.nextRecord();
			//El primero es el index
			byte[] data = new byte[1];
			// Only type indexes 0 to 127 read back unchanged from the signed byte.
			data[0] = (byte)player.getIndex();
			//Llenar con datos el record store
			byte[] extra = player.getName().getBytes();
			byte[] finalData = new byte[data.length + extra.length];
			//Datos
			for(int i=0, j=0; i<data.length; ++i, ++j) {
				finalData[j] = data[i];
			}
			//Extra
			for(int i=0, j=1; i<extra.length; ++i, ++j) {
				finalData[j] = extra[i];
			}
			//Escribo los datos
			rs.addRecord(finalData, 0, finalData.length);
			//Resto de memoria los players salvados
			savedPlayers = null;
			System.out.println("player guardado RMS");
		}
		catch(RecordStoreException reex) { System.out.println("error al salvar player"); return TOO_MANY_PLAYERS; }
		finally {
			//Cierro
			if (re != null) {
				re.destroy();
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				}
				catch (RecordStoreException ignore) {}
			}
		}
		return PLAYER_SAVED;
	}
	
	//Load
	private static int loadPlayers() {
		savedIndex = 0;
		savedPlayers = new Player2[10];
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			//Comienzo
			System.out.println("cargando player");
			rs = RecordStore.openRecordStore("SEQMS_Players", false);
			//Enumerator
			re = rs.enumerateRecords(null, null, false);
			//Si no hay records, no existe ninguno
			if(re.numRecords() <= 0) {
				// Here savedPlayers is left as ten nulls; callers clear it.
				return NO_PLAYERS;
			}
			//El buffer
			byte[] data;
			//El índice actual
			int i=0;
			//Cargo cada uno
			int record = re.nextRecordId();
			for(i=0; i<savedPlayers.length; ++i) {
				//Si ya no quedan records, asigno como null
				if(record == -1)
					savedPlayers[i] = null;
				else {
					//Record
					data = rs.getRecord(record);
					//Name
					byte index = data[0];
					//Extraigo a partir del 2do
					String name = new String(data, 1, data.length-1);
					//Lo salvo
					savedPlayers[i] = new Player2(i, name, index);
					//Chequeo
					if(re.hasNextElement())
						record = re.nextRecordId();
					else
						record = -1;
				}
			}
			//Contar non-nulls
			int countNotNull = 0;
			for(i=0; i<savedPlayers.length; ++i)
				if(savedPlayers[i] != null)
					++countNotNull;
			//Si no se obtuvo ninguno...
			if(countNotNull == 0) {
				return NO_PLAYERS;
			}
			//Intercambiar
			Player2[] found = new Player2[countNotNull];
			for(i=0, countNotNull = 0; i<savedPlayers.length; ++i) {
				if(savedPlayers[i] != null) {
					found[countNotNull] = savedPlayers[i];
					++countNotNull;
				}
			}
			savedPlayers = found;
		}
		catch(RecordStoreNotFoundException reex) { return NO_PLAYERS; }
		catch(RecordStoreException reex) { return NO_PLAYERS; }
		finally {
			//Cierro
			if (re != null) {
				re.destroy();
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				}
				catch (RecordStoreException ignore) {}
			}
		}
		return PLAYER_SAVED;
	}
	
	//Borrar Player
	private static int deletePlayer(int playerIndex) {
		try {
			//Elegí el que ya está elegido y me fijo su ID
			//Empiezo
			RecordStore rs = RecordStore.openRecordStore("SEQMS_Players", false);
			//Enumerator
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			re.reset();
			//El buffer
			byte[] data;
			//Reviso el nombre
			boolean stop = false;
			int record = re.nextRecordId();
			while(!stop) {
				//Name
				data = rs.getRecord(record);
				//Guardo algunos datos personales
				byte index = data[0];
				//Extraigo a partir del 2do
				String name = new String(data, 1, data.length-1);
				//En base al player guardado (si todavía no fue borrado)
				if(savedPlayers[playerIndex] != null && name.equals(savedPlayers[playerIndex].getName()) && index == savedPlayers[playerIndex].getIndex()) {
					//Elimino el record
					rs.deleteRecord(record);
					//Resto al player
					savedPlayers[playerIndex] = null;
				}
				//Chequeo
				if(re.hasNextElement())
					record = re.nextRecordId();
				else
					stop = true;
			}
			//Defino cuántos que no sean "null" tengo guardados
			Player2[] remaining = new Player2[savedPlayers.length-1];
			int countNotNull = 0;
			for(int i=0; i<savedPlayers.length; ++i) {
				if(savedPlayers[i] != null) {
					remaining[countNotNull] = savedPlayers[i];
					++countNotNull;
				}
			}
			//Intercambiar
			savedPlayers = remaining;
			//Reinicio la selección de lo guardado
			savedIndex = 0;
			System.out.println("player eliminado RMS");
			//Cierro
			if (re != null) {
				re.destroy();
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				}
				catch (RecordStoreException ignore) {}
			}
		}
		catch(RecordStoreException reex) { System.out.println("error al borrar el jugador"); }
		return 0;
	}
}
