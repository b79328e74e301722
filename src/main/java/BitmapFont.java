/*
 * Draws text from a glyph-sheet image laid out in rows of charsPerRow cells, where each glyph's
 * width is the cell advance minus its left and right trims. Glyph width and sheet position come
 * from a linear search of the chars string. It also drives two small animations: animate pulses
 * offset between its base value and just over five times it, while start and nextBounceOffset move
 * a bounce value between -3 and 3. reset puts both back at rest.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private Image image;
	private String chars;
	private int charsPerRow, advance, lineHeight;
	private int charMetrics[][];
	private int offset, gap, spaceWidth;
	private static long lastTick = System.currentTimeMillis();
	//Animación de expandir
	private boolean growing = false;//aumentar la fuente
	private int baseOffset;
	//Lo mismo, pero de saltar arriba y abajo
	private boolean animating = false;
	private boolean bounceDown = false;
	//Dirección y desplazamiento con los que arranca el próximo salto
	private boolean savedDirection = false;
	private int savedBounce = 0;
	private int bounceOffset;
	public Font font = null;
	
	public BitmapFont(String fontFile,String chars,int firstUnused,int charsPerRow,int advance,int secondUnused,int charMetrics[][],int offset,int thirdUnused,int fourthUnused) {
		this.chars = chars;
		this.charsPerRow = charsPerRow;
		this.advance = advance;
		this.lineHeight = 15;
		this.charMetrics = charMetrics;
		this.offset = offset;
		gap = 3;
		spaceWidth = 6;
		
		try {
			// If loading fails, the exception is swallowed and image stays null, so getImage
			// returns null.
			image = Image.createImage(fontFile);
		} catch (Exception error) {}

		baseOffset = offset;
	}
	
	public final int getLineHeight() { return lineHeight; }
	
	public final int getOffset() { return offset; }
	
	public final int getSpaceWidth() { return spaceWidth; }
	
	public final int getCellHeight() { return lineHeight + gap; }
	
	public final Image getImage() { return image; }
	
	public final int getCharWidth(char letter) {
		int i = 0;
		if(letter == ' ') return spaceWidth;
		
		do {
			// Example: with advance 12 and trims {2,3}, the width is 12-2-3 = 7. A character
			// missing from chars gets width 0.
			if(letter == chars.charAt(i)) return advance-charMetrics[i][0]-charMetrics[i][1];
			++i;
		} while(i < chars.length());
		
		return 0;
	}
	
	public final void dispose() {
		charMetrics = null;
		chars = null;
		image = null;
	}
	
	public final int[] getCharPosition(char letter) {
		if(letter == ' ') return null;
		
		int i = 0;
		int column = 0;
		int xoff = 0;
		int yoff = 0;
		int letterPos[] = new int[2];
		
		try {
			do {
				if(letter == chars.charAt(i)) {
					// The walk moves across cells row by row. With 10 per row, index 12 sits at x
					// = 2*advance plus its left trim, and at y = 15.
					letterPos[0] = xoff+charMetrics[i][0];
					letterPos[1] = yoff;
					
					return letterPos;
				}
				
				xoff += advance;
				++i;
				
				if(++column >= charsPerRow) {
					column = 0;
					xoff = 0;
					yoff += lineHeight;
				}
			} while(i < chars.length());
			
			return null;
		} catch (Exception error) {
			return null;
		}
	}
	
	public final void animate(int step) {
		if(growing) {
			// With baseOffset 2, offset climbs to 11 and then falls back to 2. Each turn spends
			// one call without moving.
			if(offset > baseOffset * 5) {
				growing = false;

				return;
			}
			
			offset++;
		} else {
			if(offset <= baseOffset) {
				growing = true;

				return;
			}
			
			offset--;
		}
	}
	
	public final int nextBounceOffset() {
		if(animating) {
			if(bounceDown) {
				// At ±3 a call only flips direction, so the extreme value is returned twice.
				if(bounceOffset <= -3) bounceDown = false;
				else bounceOffset--;
			} else {
				if(bounceOffset >= 3) bounceDown = true;
				else bounceOffset++;
			}
			
			return bounceOffset;
		}
		
		return 0;
	}
	
	public final void start() {
		bounceOffset = savedBounce;
		bounceDown = savedDirection;
		offset = baseOffset+1;
		
		// lastTick is static, so the saved bounce advances at most once per 10 ms across all
		// fonts.
		if(System.currentTimeMillis() - lastTick > 10) {
			lastTick = System.currentTimeMillis();
			
			if(savedDirection) {
				if(savedBounce <= -3) savedDirection = false;
				else savedBounce--;
			}
			else {
				if(savedBounce >= 3) savedDirection = true;
				else savedBounce++;
			}
		}
		animating = true;
	}
	
	public final void reset() {
		growing = false;
		offset = baseOffset;
		animating = false;
		bounceDown = false;
		savedDirection = false;
		savedBounce = 0;
		bounceOffset = 0;
	}
	
	public final boolean isDone() { return false; }
}
