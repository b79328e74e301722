/*
 * Holds text in a buffer and draws it wrapped inside a fixed rectangle, scrolled vertically by
 * scrollY. paint records where the text ended in textBottom and draws an arrow strip to the right
 * of the box when text is hidden above or below. scroll moves the text 5 px only toward a side
 * that still has hidden text, so it relies on textBottom from the previous paint. release drops
 * the buffer and arrow images, after which the box cannot be used.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTextBox {
	private TextRenderer renderer;
	private int posX;
	private int posY;
	private int width;
	private int height;
	private boolean hasBorder;
	private boolean hasSeparator;
	
	private Image upArrow;
	private Image downArrow;
	
	private int arrowPadding;
	
	private int gap;
	private int lineColor;
	private int margin;
	private int align;
	private int textX;
	/**
	 * Top y of the text, starting at posY + margin; scroll and clear change it.
	 */
	private int scrollY;
	/**
	 * Bottom of the drawn text plus one font height, updated on each paint.
	 */
	private int textBottom;
	private StringBuffer text;
	private boolean filled;
	private int fillColor;
    private static boolean sharedFlag = false;
	
	public ScrollingTextBox(TextRenderer renderer,
							int x,
			                int y,
			                int width,
			                int height,
			                int borderColor,
			                boolean option,
			                boolean hasSeparator) {
		this.arrowPadding = 2;
		this.gap = 0;
		this.lineColor = 15002604;
		this.margin = 3;
		this.filled = false;
		this.renderer = renderer;
		this.text = new StringBuffer("");
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.hasBorder = false;
		this.align = 1;
		this.hasSeparator = hasSeparator;
		
		// The alignment is fixed to 1 here, so the text is always anchored at the box's horizontal
		// centre.
		this.scrollY = this.textBottom = this.posY + this.margin;
		this.textX   = this.posX + this.margin;
		if (this.align == 1) {
			this.textX = this.posX + (this.width >> 1);
		} else if (this.align == 2) {
			this.textX = (this.posX + this.width) - (this.margin << 1);
		}
		// If loading fails the arrows stay null, and paint then returns before drawing the arrow
		// strip.
		try {
	        this.upArrow   = Image.createImage(GameAssets.panelArrowUpPath);	
	        this.downArrow = Image.createImage(GameAssets.panelArrowDownPath);	
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}
	
	// The argument is ignored; the fill is always black.
	public final void enableFill(int color) {
		this.filled = true;
		this.fillColor = 0;
	}
	
	public final boolean isEmpty() {
		return this.text.toString().equals("");
	}
	
	public final void clear() {
		this.text.delete(0, this.text.length());
		// Returns to the top as well as emptying the buffer.
		this.scrollY = this.posY + this.margin;
	}
	
	public final void append(String s, boolean newline) {
		// Prefixes the literal two-character backslash-n sequence, not a newline character.
		if (newline)
			s = "\\n".concat(s);
		this.text.append(s);
		System.gc();
	}
	
	public final void appendMarked(String s) {
		// Puts the text on a new line between " ^ " markers.
		s = "\\n".concat(" ^ ".concat(s.concat(" ^ ")));
		this.text.append(s);
	}
	
	public final void paint(Graphics g) {
		if (this.filled) {
			g.setColor(this.fillColor);
			g.fillRect(this.posX, this.posY, this.width, this.height);
		}
		if (this.hasBorder) {
			g.setColor(0);
			g.drawRect(this.posX, this.posY, this.width, this.height);
		}
		
		// Clips 1 px inside the box edges, then restores the full-screen clip after drawing.
		g.setClip(this.posX + 1, this.posY + 1, this.width - 2, this.height - 2);
		TextRenderer.loadFont(1);
		this.textBottom = this.renderer.drawWrappedText(g, this.text.toString(), 
				this.textX, this.scrollY, this.align, 
				this.width - (this.margin << 1), 0) 
				+ TextRenderer.currentFontHeight();
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight); 
		
		// The strip spans the middle half of the box height, widened by arrowPadding. The down
		// arrow shows while text extends below the box, and the up arrow while the text top is
		// above it.
		if ((this.textBottom > (this.posY + this.height)) || (this.scrollY < this.posY)) {
			if (upArrow == null)
				return;
			g.setColor(7109515);
			g.fillRect(this.posX + this.width,
					this.posY + (this.height >> 2) - this.arrowPadding, 
					this.upArrow.getWidth() + (this.arrowPadding << 1), 
					(this.height >> 1) + (this.arrowPadding << 1));
			g.setColor(12632256);
			g.fillRect(this.posX + this.width + 2,
					this.posY + (this.height >> 2) - this.arrowPadding + 2, 
					this.upArrow.getWidth() + (this.arrowPadding << 1) - 4, 
					(this.height >> 1) + (this.arrowPadding << 1) - 4);
			g.setColor(0);
			g.drawRect(this.posX + this.width, 
					this.posY + (this.height >> 2) - this.arrowPadding, 
					this.upArrow.getWidth() + (this.arrowPadding << 1), 
					(this.height >> 1) + (this.arrowPadding << 1));
			if (this.textBottom > (this.posY + this.height)) {
				GameCanvas.drawImageAt(g, this.downArrow, this.posX 
								+ this.width + 2, this.posY + (this.height >> 1) 
								+ (this.height >> 2) 
								- this.downArrow.getHeight(), 0);
			}
			if (this.scrollY < this.posY) {
				GameCanvas.drawImageAt(g, this.upArrow, 
						this.posX + this.width + 2, this.posY + (this.height >> 2), 0);
			}
			if (this.hasSeparator) {
				g.setColor(this.lineColor);
				g.drawLine(this.posX + 10, this.posY + this.height - 1, 
						this.posX + this.width - 20, this.posY + this.height - 1);
			}
		} 
	}
	
	/**
	 * Direction 0 moves the text up to reveal lower lines and 1 moves it back down. E.g. posY 0,
	 * height 100 and textBottom 130: each scroll(0) lowers scrollY by 5 until a later paint yields
	 * textBottom at most 100.
	 */
	public final void scroll(int direction) {
		if (direction == 0) {
			if (this.textBottom > (this.posY + this.height)) {
				this.scrollY -= 5;
			}
		} else if (direction == 1) {
			if (this.scrollY < this.posY) {
				this.scrollY += 5;
			}
		}
	}
	
	/**
	 * After this the buffer is null, so isEmpty, clear, append, appendMarked and paint would
	 * throw.
	 */
	public final void release() {
		this.downArrow = null;
		this.upArrow   = null;
		this.text      = null;
		System.gc();
	}
	
	public final int getY() {
		return this.posY;
	}
	
	public final int getHeight() {
		return this.height;
	}
	
	public final int getX() {
		return this.posX;
	}
	
	public final int getWidth() {
		return this.width;
	}
}
