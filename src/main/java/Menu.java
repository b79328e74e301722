/*
 * Drives a scrollable list menu: setMenuType picks item ids for a menu type, resolves each id to a
 * text line from GameCanvas.textBundle, and sets how many rows show at once. moveSelection and
 * pageSelection then move selectedIndex and slide the scrollOffset window so the selection stays
 * visible. Three paint methods draw the same state in different styles: ranked player rows,
 * stacked buttons, or a centred text panel. setMenuType must run before painting or moving,
 * because itemIds and labels start null. The arrow images are static and shared by every instance;
 * reset drops them, and the constructor or setMenuType loads them again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu
{
  /**
   * Set by setMenuType; a value of -1 makes every paint method return without drawing anything.
   */
  public int menuType;
  /**
   * selectedIndex and scrollOffset index into this array, and labels is kept parallel to it.
   */
  public int[] itemIds;
  /**
   * Rows drawn at once. It equals itemIds.length unless the menu type asks for a window, as type 8
   * does by showing 5 of 10 entries.
   */
  public int visibleCount;
  /**
   * Static, so one loaded pair serves every Menu until reset clears them.
   */
  public static Image upArrow = null,
    downArrow = null;
  private String[] labels;
  
  public Menu() {
    loadImages();
  }
  
  /**
   * Loads only the arrows that are still null, so repeated calls from the constructor and
   * setMenuType cost nothing after the first success. An IOException leaves the failing arrow
   * null; paintPlayerList and paintMenu check for null before drawing arrows.
   */
  private static void loadImages() {
    try {
      if (upArrow == null) {
        upArrow = Image.createImage(GameAssets.menuArrowsUpPath);
      }
      if (downArrow == null) {
        downArrow = Image.createImage(GameAssets.menuArrowsDownPath);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    } 
  }

  
  private static String getLabel(int id) {
    switch (id) {
      // Ids 1 to 10 are the language entries built by menu type 0; id n reads line n-1.
      case 1:
        return GameCanvas.textBundle.getLine(0);
      case 3:
        return GameCanvas.textBundle.getLine(2);
      case 4:
        return GameCanvas.textBundle.getLine(3);
      case 5:
        return GameCanvas.textBundle.getLine(4);
      
      case 6:
        return GameCanvas.textBundle.getLine(5);
      case 7:
        return GameCanvas.textBundle.getLine(6);
      case 8:
        return GameCanvas.textBundle.getLine(7);
      case 9:
        return GameCanvas.textBundle.getLine(8);
      case 10:
        return GameCanvas.textBundle.getLine(9);
      
      case 2:
        return GameCanvas.textBundle.getLine(1);
      
      case 17:
        return GameCanvas.textBundle.getLine(21);
      case 33:
        return GameCanvas.textBundle.getLine(25);
      case 21:
        return GameCanvas.textBundle.getLine(26);
      
      case 30:
        return GameCanvas.textBundle.getLine(29);
      case 31:
        return GameCanvas.textBundle.getLine(30);
      case 32:
        return GameCanvas.textBundle.getLine(31);
      
      case 44:
        return GameCanvas.textBundle.getLine(27);
      case 45:
        return GameCanvas.textBundle.getLine(35);
      case 46:
        return GameCanvas.textBundle.getLine(36);
      case 47:
        return GameCanvas.textBundle.getLine(37);

      
      case 19:
        return GameCanvas.textBundle.getLine(24);

      
      case 20:
        return GameCanvas.textBundle.getLine(23);

      
      case 18:
        // label followed by the current on/off state
        if (GameCanvas.soundEnabled) {
          return new StringBuffer()
            .append(GameCanvas.textBundle.getLine(22))
            .append(":")
            .append(GameCanvas.textBundle.getLine(11)).toString();
        }
        return new StringBuffer()
          .append(GameCanvas.textBundle.getLine(22))
          .append(":")
          .append(GameCanvas.textBundle.getLine(12)).toString();

      
      case 40:
        return new StringBuffer()
          .append("1 ").append(GameCanvas.textBundle.getLine(27)).toString();
      case 41:
        return new StringBuffer()
          .append("2 ").append(GameCanvas.textBundle.getLine(28)).toString();
      case 42:
        return new StringBuffer()
          .append("3 ").append(GameCanvas.textBundle.getLine(28)).toString();
      case 43:
        return new StringBuffer()
          .append("4 ").append(GameCanvas.textBundle.getLine(28)).toString();
    } 
    
    return "ERROR MENU STRING";
  }
  
  public int selectedIndex;
  
  /**
   * Sets both fields to 0 in one initializer.
   */
  public int scrollOffset = this.selectedIndex = 0;
  
  /**
   * Rebuilds every label from itemIds, which also discards any suffix added by appendToLabel.
   * itemIds must already be set.
   */
  public final void refreshLabels() {
    this.labels = new String[this.itemIds.length];
    for (int i = 0; i < this.itemIds.length; ) { this.labels[i] = getLabel(this.itemIds[i]); i++; }
  
  } public final void appendToLabel(int id, String suffix) {
    // Each entry whose id matches first gets its base label back, then the suffix, so repeated
    // calls replace the suffix instead of stacking it. Duplicate ids all change, and an id that is
    // not found changes nothing.
    for (int idx = 0; idx < this.itemIds.length; idx++) {
      if (this.itemIds[idx] == id) {
        this.labels[idx] = getLabel(this.itemIds[idx]);
        this.labels[idx] = (new StringBuffer()).append(this.labels[idx]).append("").append(suffix).toString();
      } 
    } 
  }

  
  /**
   * Reloads missing arrows, resets fonts and the selection to the top, chooses the ids, then
   * settles visibleCount and rebuilds labels. The type must be 0, 1, 3, 6, 7 or 8; for any other
   * value, ids stays null when ids.length is read below.
   */
  public final void setMenuType(int type) {
    loadImages();
    this.menuType = type;
    TextRenderer.resetFonts();
    
    this.scrollOffset = this.selectedIndex = 0;
    
    int[] ids = null;
    // 0 means every item is visible at once
    int menuLen = 0;
    switch (this.menuType) {
      case 1:
        // Item 19 appears only when more than one language is available, so a single-language list
        // has five entries instead of six.
        if (GameCanvas.languageOrder.length > 1) {
          ids = new int[] { 17, 18, 19, 20, 33, 21 };
        } else {
          ids = new int[] { 17, 18, 20, 33, 21 };
        } 
        menuLen = 0;
        break;
      case 3:
        ids = new int[] { 30, 31, 32 };
        menuLen = 0;
        break;
      
      case 6:
        // The four ids are copied into a fresh array. menuLen is then set back to 0, so all four
        // rows show.
        int[] countIds = new int[] { 40, 41, 42, 43 };
        menuLen = 4;
        ids = new int[menuLen];
        for (int i = 0; i < menuLen; ) { ids[i] = countIds[i]; i++; }
        
        menuLen = 0;
        break;
      case 0:
        // Adds one entry per languageOrder element, turning language code c into id c+1. A code
        // outside 0 to 9 leaves its slot at 0, which getLabel maps to the error string.
        ids = new int[GameCanvas.languageOrder.length];
        for (int idx = 0; idx < GameCanvas.languageOrder.length; idx++) {
          switch (GameCanvas.languageOrder[idx]) {
            case 0:
              ids[idx] = 1;
              break;
            case 1:
              ids[idx] = 2;
              break;
            case 2:
              ids[idx] = 3;
              break;
            case 3:
              ids[idx] = 4;
              break;
            case 4:
              ids[idx] = 5;
              break;
            case 5:
              ids[idx] = 6;
              break;
            case 6:
              ids[idx] = 7;
              break;
            case 7:
              ids[idx] = 8;
              break;
            case 8:
              ids[idx] = 9;
              break;
            case 9:
              ids[idx] = 10;
              break;
          } 
        
        } 
        menuLen = 0;
        break;

      
      case 7:
        ids = new int[] { 44, 45, 46, 47 };
        menuLen = 0;
        break;
      case 8:
        ids = new int[10];
        // Uses the slot numbers of the first ten rankingEntries, so at least ten entries must
        // exist. menuLen 5 turns the list into a five-row window.
        for (int idx = 0; idx < 10; ) { ids[idx] = GameCanvas.rankingEntries[idx].getSlot(); idx++; }
        
        menuLen = 5;
        break;
    } 
    
    // A value of 0 means all rows show. A positive value smaller than the length is kept, and
    // anything else is clamped to the length. For example, type 8 keeps 5 because 5 < 10.
    if (menuLen == 0) {
      menuLen = ids.length;
    } else if (menuLen < ids.length && menuLen > 0) {
      menuLen = menuLen;
    } else {
      menuLen = ids.length;
    } 

    
    this.visibleCount = menuLen;
    this.itemIds = ids;
    
    this.labels = new String[this.itemIds.length];
    for (int i = 0; i < this.itemIds.length; ) { this.labels[i] = getLabel(this.itemIds[i]); i++; }
  
  }
  /**
   * Draws visibleCount rows starting at scrollOffset. Each row has a centred box, an avatar at x =
   * 5, the text "rank.name" after the widest avatar, the score at the box's inner right edge, and
   * an optional status icon. players must hold at least scrollOffset + visibleCount entries.
   */
  public final void paintPlayerList(Graphics g, Image box, Player2[] players, int startY, int spacing) {
    if (this.menuType == -1)
      return; 
    int y = startY;
    // Centres the box horizontally; for example, a 240-pixel screen and a 200-pixel box give x =
    // 20.
    int x = (GameCanvas.screenWidth >> 1) - (box.getWidth() >> 1);

    
    // Refreshed once per paint; the up arrow subtracts shakeOffset and the down arrow adds it, so
    // the two arrows move in opposite directions.
    GameCanvas.updateShakeOffset();
    
    // The up arrow shows only when the list is windowed and some rows are hidden above the window.
    if (this.visibleCount < this.itemIds.length && this.scrollOffset > 0 && 
      upArrow != null) {
      GameCanvas.drawImageAt(g, upArrow, (GameCanvas.screenWidth >> 1) - (upArrow
          .getWidth() >> 1), startY - upArrow
          .getHeight() - 2 - GameCanvas.shakeOffset, 0);
    }

    
    int avatarWidth = 0;
    // Finds the widest visible avatar so every name starts in the same column.
    for (int idx = 0; idx < this.visibleCount; ) { if (players[idx + this.scrollOffset].getAvatarImage().getWidth() > avatarWidth) {
        avatarWidth = players[idx + this.scrollOffset].getAvatarImage().getWidth();
      }
      idx++; }
    
    for (int i = 0; i < this.visibleCount; i++) {
      
      int itemIdx = i + this.scrollOffset;
      GameCanvas.drawImageAt(g, box, x, y, 0);
      // Centres the text in the box; for example, a 40-pixel box and a 12-pixel font give y + 20 -
      // 6 = y + 14.
      int textY = (box.getHeight() >> 1) - TextRenderer.currentFontHeight() / 2 + y;
      
      int avY = (box.getHeight() >> 1) - players[itemIdx].getAvatarImage().getHeight() / 2 + y;
      players[itemIdx].drawAvatar(g, 5, avY, 0);

      
      GameCanvas.font.drawLine(g, new StringBuffer()
          .append(itemIdx + 1).append(".").append(players[itemIdx].getName()).toString(), 5 + avatarWidth + 5, textY, 0);

      
      GameCanvas.font.drawLine(g, new StringBuffer().append("")
          .append(players[itemIdx].getScore()).toString(), x + box.getWidth() - 5, textY, 2);


      
      // Status 2 draws selectorImage and status 1 draws bannerImage. The icon sits left of the
      // score: the box's right edge, minus the icon width, minus the score's text width, minus 10,
      // centred vertically in the box.
      if (players[itemIdx].getStatus() == 2) {
        int avX = x + box.getWidth() - GameCanvas.selectorImage.getWidth() - 
          GameCanvas.font.measureWidth(new StringBuffer().append("")
            .append(players[itemIdx].getScore()).toString()) - 10;
        GameCanvas.drawImageAt(g, GameCanvas.selectorImage, avX, y + (box.getHeight() >> 1) - (GameCanvas.selectorImage
            .getHeight() >> 1), 0);
      }
      else if (players[itemIdx].getStatus() == 1) {
        int avX = x + box.getWidth() - GameCanvas.bannerImage.getWidth() - 
          GameCanvas.font.measureWidth(new StringBuffer().append("")
            .append(players[itemIdx].getScore()).toString()) - 10;
        GameCanvas.drawImageAt(g, GameCanvas.bannerImage, avX, y + (box.getHeight() >> 1) - (GameCanvas.bannerImage
            .getHeight() >> 1), 0);
      } 
      
      // Each row moves down by the box height plus 25 pixels.
      y += box.getHeight() + 25;
    } 

    
    // Shown when rows remain below the window. After the loop, y is moved back by the box height
    // and forward by 3, which puts the arrow 28 pixels below the top of the last row.
    if (this.visibleCount < this.itemIds.length && this.scrollOffset + this.visibleCount < this.itemIds.length && 
      downArrow != null) {
      y -= box.getHeight();
      y += 3;
      GameCanvas.drawImageAt(g, downArrow, (GameCanvas.screenWidth >> 1) - (upArrow
          .getWidth() >> 1), y + GameCanvas.shakeOffset, 0);
    } 
  }

  
  /**
   * Stacks buttons from a fixed top of y = 40 at offsetX. The selected row uses buttonHighlight,
   * and labels are inset 5 pixels. Both arrows are drawn on every call, whether or not the list
   * scrolls.
   */
  public final void paintButtons(Graphics g, Image button, Image buttonHighlight, int offsetX, int offsetY, int spacing, boolean active) {
    if (this.menuType == -1)
      return; 
    int y = 40;
    int x = offsetX;

    
    GameCanvas.updateShakeOffset();
    
    x += 5;
    GameCanvas.drawImageAt(g, upArrow, offsetX + (button.getWidth() >> 1) - (downArrow
        .getWidth() >> 1), y - upArrow
        .getHeight() - 2 + GameCanvas.shakeOffset, 0);

    
    for (int i = 0; i < this.visibleCount; i++) {
      if (i + this.scrollOffset == this.selectedIndex) {
        GameCanvas.drawImageAt(g, buttonHighlight, offsetX, y, 0);
      } else {
        GameCanvas.drawImageAt(g, button, offsetX, y, 0);
      } 
      // Every row centres its text against the highlight image's height, even rows drawn with the
      // plain button.
      int textY = (buttonHighlight.getHeight() >> 1) - TextRenderer.currentFontHeight() / 2 + y;
      
      GameCanvas.font.drawLine(g, this.labels[i + this.scrollOffset], x, textY, 0);
      y += buttonHighlight.getHeight() + 6;
    } 
    
    y += 6;
    GameCanvas.drawImageAt(g, downArrow, offsetX + (button.getWidth() >> 1) - (downArrow
        .getWidth() >> 1), y - upArrow
        .getHeight() - GameCanvas.shakeOffset, 0);
  }

  
  /**
   * Draws a splash-image grid sized by visibleCount, then centres each label on the screen from y
   * = 80, moving down by the splash height plus 1 per row. The selected row uses font 0: align 0
   * animates it with 5, align 1 starts it, and any other align value just uses font 0.
   */
  public final void paintMenu(Graphics g, int x, int align) {
    if (this.menuType == -1)
      return; 
    GameCanvas.updateShakeOffset();
    int y = 80;


    
    // Derived from the first text line at y = 80; for example, a 16-pixel font and a 30-pixel
    // splash give 80 + 8 - 15 = 73.
    int panelX = 80 + (TextRenderer.fonts[TextRenderer.fontIndex].font.getHeight() >> 1) - (GameCanvas.getSplashImage().getHeight() >> 1);
    GameCanvas.drawImageGrid(g, GameCanvas.getSplashImage(), panelX, 6, this.visibleCount);
    
    for (int i = 0; i < this.visibleCount; i++) {
      
      // unselected items randomly switch between fonts 1 and 2
      if (GameCanvas.randomRange(0, 9) > 7) {
        TextRenderer.loadFont(2);
      } else {
        TextRenderer.loadFont(1);
      } 
      
      // The selected row replaces the random font with font 0 just before drawing.
      if (i + this.scrollOffset == this.selectedIndex) {
        TextRenderer.loadFont(0);
        switch (align) {
          case 0:
            TextRenderer.currentFont().animate(5);
            break;
          case 1:
            TextRenderer.currentFont().start();
            break;
        } 
      
      } 
      GameCanvas.font.drawLine(g, this.labels[i + this.scrollOffset], (GameCanvas.screenWidth >> 1), y, 1);
      y += GameCanvas.getSplashImage().getHeight() + 1;
    } 

    
    // Drawn after the text, so the outline lies on top of the labels.
    GameCanvas.drawGridOutline(g, GameCanvas.getSplashImage(), panelX, 6, this.visibleCount);
    
    if (this.visibleCount < this.itemIds.length && this.scrollOffset > 0 && 
      upArrow != null) {
      GameCanvas.drawImageAt(g, upArrow, (GameCanvas.screenWidth >> 1) - (upArrow
          .getWidth() >> 1), 80 - upArrow
          .getHeight() - 2, 0);
    }

    
    if (this.visibleCount < this.itemIds.length && this.scrollOffset + this.visibleCount < this.itemIds.length && 
      downArrow != null) {
      GameCanvas.drawImageAt(g, downArrow, (GameCanvas.screenWidth >> 1) - (upArrow
          .getWidth() >> 1), y, 0);
    }
  }

  
  /**
   * Direction 0 moves up and 1 moves down; other values do nothing. Moving up from the top of a
   * scrolled window first moves the window up one row. Wrapping past the first item jumps to the
   * last and moves the window to its end. Moving down, for example with 10 items, 5 visible,
   * offset 0 and selection 4, gives selection 5, which is at least 0 + 5, so the offset becomes 1.
   * Wrapping past the end returns both values to 0.
   */
  public final void moveSelection(int direction) {
    boolean canScroll = (this.visibleCount < this.itemIds.length);
    if (direction == 0) {
      if (canScroll && this.scrollOffset > 0 && 
        this.selectedIndex == this.scrollOffset) {
        this.scrollOffset--;
      }

      
      this.selectedIndex--;
      
      if (this.selectedIndex < 0) {
        this.selectedIndex = this.itemIds.length - 1;
        if (canScroll) {
          this.scrollOffset = this.itemIds.length - this.visibleCount;
        } else {
          this.scrollOffset = 0;
        } 
      } 
    } else if (direction == 1) {
      this.selectedIndex++;
      if (canScroll && this.selectedIndex >= this.scrollOffset + this.visibleCount && this.scrollOffset + this.visibleCount < this.itemIds.length)
      {
        
        this.scrollOffset++;
      }
      
      if (this.selectedIndex >= this.itemIds.length) {
        this.selectedIndex = 0;
        this.scrollOffset = this.selectedIndex;
      } 
    } 
  }
  
  /**
   * Jumps by one page of visibleCount, then lines the window up so it starts at the selection.
   * With 10 items and 5 visible, paging up moves 0 to 5, 3 to 0 and 7 to 2. Paging down moves 2 to
   * 7, which is clamped to 5 because 7 + 5 > 10, and moves 5 to 10, which wraps to 0.
   */
  public final void pageSelection(int direction) {
    if (this.visibleCount > this.itemIds.length)
      return; 
    if (direction == 0) {
      if (this.selectedIndex == 0) {
        this.selectedIndex = this.itemIds.length - this.visibleCount;
      }
      else if (this.selectedIndex - this.visibleCount < 0) {
        this.selectedIndex = 0;
      } else {
        this.selectedIndex -= this.visibleCount;
      } 
      
      if (this.selectedIndex < 0) {
        this.selectedIndex = this.itemIds.length - this.visibleCount;
      }
      this.scrollOffset = this.selectedIndex;
    }
    else if (direction == 1) {

      
      this.selectedIndex += this.visibleCount;

      
      if (this.selectedIndex >= this.itemIds.length) {
        this.selectedIndex = 0;
      
      }
      else if (this.selectedIndex + this.visibleCount > this.itemIds.length) {
        this.selectedIndex = this.itemIds.length - this.visibleCount;
      } 
      
      this.scrollOffset = this.selectedIndex;
    } 
  }
  
  /**
   * Clears the selection, the labels and the shared arrows. Other Menu instances also lose the
   * arrows until loadImages runs again, and labels must be rebuilt before the next paint.
   */
  public final void reset() {
    this.scrollOffset = this.selectedIndex = 0;
    this.labels = null;
    upArrow = downArrow = null;
  }
}
