/*
 * Draws text from a bitmap font image split into four rows of glyph cells: Latin capitals,
 * Cyrillic capitals, digits, then punctuation and space. Each character is drawn by clipping to
 * one cell and offsetting the whole image so the chosen glyph lands in it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
        //font-----------------
	private	static	Image	fontImage = Resources.getInstance().getFontImage();
	
	private	static	int	charHeight	= (Resources.getInstance().getFontImage().getHeight() / 4) - 1;
        private static int charRow = 0;
	
	
	public	static	final int	getCharHeight() {	return charHeight; }
	public	static	final int	getLineHeight() {	return charHeight + 1; }
	
	public	static	final void	drawText( Graphics bkg, String text, int x, int y, int anchor ) {
		// Cells are sized from the image height alone: a 48-pixel-tall image gives cells 11 wide
		// and 12 tall.
		int charWidth	= (fontImage.getHeight() / 4) - 1;
                int charHeight = fontImage.getHeight() / 4;
		int oldHeight	= 0;
		int oldWidth	= 0;
		int oldCX		= bkg.getClipX();
		int oldCY		= bkg.getClipY();		
		
		if( text == null ) return;
		
		
		oldHeight = bkg.getClipHeight();
		oldWidth  = bkg.getClipWidth();
		
		
		
		// Only centered and top-right anchors shift the origin; any other anchor is drawn as
		// top-left.
		if( anchor == (Graphics.VCENTER | Graphics.HCENTER) ) {
			x -= (text.length() * charWidth) / 2;
			y -= charHeight / 2;
		}
		
		if( anchor == (Graphics.TOP | Graphics.RIGHT) ) {
			x -= text.length() * charWidth;
		}
		
		for( int i = 0; i < text.length(); i++ ) {
			bkg.setClip( x, y, charWidth, charHeight );
			
			// charToFrame also sets charRow, so it has to run before the draw call that reads it.
			int j = charToFrame(text.charAt(i));
			
			bkg.drawImage( fontImage, x - j * charWidth, y - charRow * charHeight, Graphics.TOP | Graphics.LEFT );
			
			x += charWidth;
		}
		
		bkg.setClip( oldCX, oldCY, oldWidth, oldHeight );
	}
	
        private static int charToFrame( char c ) {

            if( c >= '0' && c <= '9' ) {
                charRow = 2;
                return c - '0';
            } else if( c >= 'A' && c <= 'Z' ) {
                charRow = 0;

                return c - 'A';
            } else if( c >= 'А' && c <= 'Я' ) {
                charRow = 1;

                return c - 'А';
            }

            charRow = 3;
            if( c == ' ' ) return 28;

            // Any other character takes its position in this string as its column.
            return ("`!@#$%^&*()-+|,.\"';:[]!!\\/<> {}").indexOf( String.valueOf(c) );   
        }
}
