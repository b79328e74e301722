/*
 * Holds one participant's name, slot, score, win and loss counts, lifeline flags and display
 * status. It also holds images loaded on demand: a per-player image, an avatar cached per person
 * type, and a shared shadow. Each image loads the first time it is drawn or fetched, and the
 * unload methods release images so they load again on next use. Menu.paintPlayerList reads the
 * avatar, name, score and status.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public
  final class Player2 {
  private int slot;
  private String name;
  private int index;
  /**
   * One slot per entry in GameAssets.personTypes, shared by all players; players with the same
   * index share one avatar.
   */
  private static Image[] avatarImages = new Image[GameAssets.personTypes.length];
  
  private Image image;
  
  /**
   * Shared by all players and loaded on the first call to drawWithShadow.
   */
  private static Image shadowImage;
  
  private boolean active;
  
  private int score;
  
  private boolean fiftyFifty;
  
  private boolean changeQuestion;
  
  private int wins;
  
  private int losses;
  
  /**
   * Read by Menu.paintPlayerList: 2 draws the selector icon, 1 draws the banner icon, and 0 draws
   * neither.
   */
  private int status;

  
  public Player2(int slot, String name, int index) {
    this.slot = slot;
    this.name = name;
    this.index = index;
    this.active = true;
    this.score = 0;
    this.wins = this.losses = 0;
    this.fiftyFifty = this.changeQuestion = false;
    this.status = 0;
  }
  
  /**
   * Loads the avatar on first use; if loading fails, null is returned.
   */
  public final Image getAvatarImage() {
    if (avatarImages[this.index] == null) {
      loadAvatar();
    }
    return avatarImages[this.index];
  }
  
  public final int getIndex() {
    return this.index;
  }
  
  public final Image getImage() {
    if (this.image == null) {
      loadImage();
    }
    
    return this.image;
  }
  
  public final String getName() {
    return this.name;
  }
  
  public final void setSlot(int slot) {
    this.slot = slot;
  }

  
  public final void drawAvatar(Graphics g, int x, int y, int anchor) {
    if (avatarImages[this.index] == null) {
      loadAvatar();
    }
    GameCanvas.drawImageAt(g, avatarImages[this.index], x, y, anchor);
  }

  
  /**
   * Draws a black ellipse 10 pixels high across the image's bottom 5 pixels, then the image, then
   * the shadow image. The shadow is centred under the image, shifted 5 pixels right, with its
   * bottom 10 pixels below the image's bottom.
   */
  public final void drawWithShadow(Graphics g, int x, int y) {
    if (this.image == null) {
      loadImage();
    }
    
    if (shadowImage == null) {
      try {
        shadowImage = Image.createImage(GameAssets.palcoPath);
      }
      catch (IOException e) {
        e.printStackTrace();
      } 
    }
    
    g.setColor(0);
    g.fillArc(x, y + this.image.getHeight() - 5, this.image.getWidth(), 10, 0, 360);
    GameCanvas.drawImageAt(g, this.image, x, y, 0);
    GameCanvas.drawImageAt(g, shadowImage, x + (this.image.getWidth() >> 1) - (shadowImage
        .getWidth() >> 1) + 5, y + this.image
        .getHeight() - shadowImage
        .getHeight() + 10, 0);
  }

  
  public final void drawImage(Graphics g, int x, int y) {
    if (this.image == null) {
      loadImage();
    }

    
    GameCanvas.drawImageCenteredX(g, this.image, 0, x, GameCanvas.screenWidth);
  }
  
  /**
   * The path is "/", then the person type name, then ".png". A failed load leaves image null, so
   * the next use tries again.
   */
  private void loadImage() {
    try {
      this.image = Image.createImage(new StringBuffer()
          .append("/").append(GameAssets.personTypes[this.index]).append(".png")
          .toString());
    }
    catch (IOException e) {
      
      e.printStackTrace();
    } 
  }

  
  /**
   * Replaces the cached avatar even if one is already loaded; the path ends in "_avatar.png".
   */
  public final void loadAvatar() {
    try {
      avatarImages[this.index] = Image.createImage(new StringBuffer()
          .append("/").append(GameAssets.personTypes[this.index]).append("_avatar.png")
          .toString());
    }
    catch (IOException e) {
      e.printStackTrace();
    } 
  }

  
  public final boolean isActive() {
    return this.active;
  }
  
  public final void deactivate() {
    this.active = false;
  }
  
  public final void unloadImages() {
    // Also clears the shared shadow, so the next drawWithShadow by any player loads it again.
    this.image = shadowImage = null;
  }
  
  public final void unloadAvatar() {
    // Clears the shared cache entry for every player with the same index.
    avatarImages[this.index] = null;
  }
  
  public final void addScore(int amount) {
    this.score += amount;
  }
  
  public final int getScore() {
    return this.score;
  }
  
  public final void recordResult(boolean win) {
    if (win) {
      this.wins++;
    } else {
      this.losses++;
    } 
  }
  
  public final int getSlot() {
    return this.slot;
  }
  
  public final boolean hasFiftyFifty() {
    return this.fiftyFifty;
  }
  
  public final boolean hasChangeQuestion() {
    return this.changeQuestion;
  }
  
  public final void setFiftyFifty(boolean fiftyFifty) {
    this.fiftyFifty = fiftyFifty;
  }
  
  public final void setChangeQuestion(boolean changeQuestion) {
    this.changeQuestion = changeQuestion;
  }
  
  /**
   * Returns a whole percentage rounded down; for example, 2 wins and 1 loss give 200 / 3 = 66.
   * With zero wins it returns 0 before dividing, so no games played means no division by zero.
   */
  public final int getWinRate() {
    if (this.wins == 0) {
      return 0;
    }
    return this.wins * 100 / (this.wins + this.losses);
  }

  
  public final void setStatus(int status) {
    this.status = status;
  }

  
  public final int getStatus() {
    return this.status;
  }
}
