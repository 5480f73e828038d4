/*
 * Lays out and paints a filled box with image corners, anchored to the bottom of a 240×320 screen.
 * The box holds either one string wrapped into fixed-width lines or a numbered list of option
 * strings. Each constructor loads the shared corner images, measures the font and works out how
 * many wide characters fit on a line. From the wrapped line count it derives the box height and
 * top edge. drawText goes with the String constructor and drawOptions with the String[]
 * constructor, since each reads only the fields its constructor filled. charsPerLine, textOffsetX,
 * lineHeight and boxY are static, so the most recent construction sets them for every instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox {

	public String text;					// 消息框内容
	public int optionCount = 3; 		// 消息框选项数
	public Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ); // 信息框字体
	public String[] options; 			// 消息框选项
	public int[] optionStart = new int[optionCount];	// 每个选项开始的行数
	public int[] optionLines = new int[optionCount];	// 每个选项占的行数
	
	// 屏幕和信息框属性
	private static int screenWidth = 240;
	private static int screenHeight = 320;
	/**
	 * Fixed at class load from screenWidth; the right-hand corner images are placed relative to
	 * this width.
	 */
	private static int boxWidth = screenWidth;
	public int boxHeight;
	private static int originX = 0;
	/**
	 * Static although assigned through this, so getBoxY returns the top edge of whichever box was
	 * constructed last.
	 */
	private static int boxY;
	private static int charsPerLine = 11; 	// 单行可容纳字数
	public static int lineHeight = 20;
	private static int padding = 3;
	private static int textOffsetX = 6;  	// 文本行起始X坐标
	public int lineCount;

	// 四个角的图形
	public static Image cornerLeftUp;
	public static Image cornerRightUp;
	public static Image cornerLeftDown;
	public static Image cornerRightDown;

	//存放消息框序号，避免每次都new对象
	public StringBuffer numberBuffer = new StringBuffer( );	
	public int textIndent;

	public MessageBox( String text ) {
		// A null argument returns before any field is set, leaving text null, lineCount and
		// boxHeight zero and the corner images possibly unloaded.
		if( text == null ) return;
		this.text = text;
		
		try 
		{
			// Images are loaded only while still null, so all boxes share them; an IOException is
			// printed and leaves the images not yet loaded as null.
			if( cornerLeftUp == null )
				cornerLeftUp = Image.createImage( "/res/leftup.png" );
			if( cornerLeftDown == null )
				cornerLeftDown = Image.createImage( "/res/leftdown.png" );
			if( cornerRightUp == null )
				cornerRightUp = Image.createImage( "/res/rightup.png" );
			if( cornerRightDown == null )
				cornerRightDown = Image.createImage( "/res/rightdown.png" );
		}
		catch ( IOException e ) 
		{
			e.printStackTrace();
		}
		
		lineHeight = font.getHeight();
		// Width is measured on a full-width character, leaving one column spare; e.g. a 12 px
		// glyph gives 240/12 - 1 = 19 per line and textOffsetX = (240 - 228)/2 = 6, centring the
		// lines.
		charsPerLine = screenWidth / font.charWidth( '好' ) - 1;
		textOffsetX = ( screenWidth - charsPerLine * font.charWidth( '好' ) ) / 2;

		// Ceiling division: 25 characters at 11 per line gives 25/11 = 2 plus 1 for the remainder,
		// so 3 lines; an empty string gives 0 lines and a 6 px box.
		this.lineCount = ( this.text.length( ) % charsPerLine == 0 ) ? this.text.length( ) / charsPerLine : this.text.length( ) / charsPerLine + 1;
		this.boxHeight = lineCount * lineHeight + 2 * padding;  // 实际高度比字体尺寸多出2*3=6个像素
		// With this offset the box bottom, boxY + boxHeight, lands 3 px past screenHeight.
		this.boxY = screenHeight - this.boxHeight + 3;
	}

	public MessageBox( String[] options ) {
		if( options == null ) return;
		this.options = options;
		optionCount = options.length;

		try {
			if( cornerLeftUp == null )
				cornerLeftUp = Image.createImage( "/res/leftup.png" );
			if( cornerLeftDown == null )
				cornerLeftDown = Image.createImage( "/res/leftdown.png" );
			if( cornerRightUp == null )
				cornerRightUp = Image.createImage( "/res/rightup.png" );
			if( cornerRightDown == null )
				cornerRightDown = Image.createImage( "/res/rightdown.png" );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		
		// 序号 "1)" 所占宽度加2像素间隔
		int cornerSpareHeight = font.charWidth( ')' ) + font.charWidth( '1' ) + 2;

		lineHeight = font.getHeight( );
		
		// Lines exclude the number column; the leftover width is split evenly, so textIndent
		// places the number and textOffsetX starts the text right after it.
		charsPerLine = ( screenWidth - cornerSpareHeight ) / font.charWidth( '好' );
		textIndent = ( screenWidth - charsPerLine * font.charWidth( '好' ) )/2;	// 选项序号缩进
		textOffsetX = textIndent + cornerSpareHeight;

		this.lineCount = 0;
		for( int i = 0; i < optionCount; i++ ) {
			// optionStart is a running line total: at 10 characters per line, options of length 5
			// and 12 take 1 and 2 lines, start at rows 0 and 1, and lineCount ends at 3.
			optionStart[i] = lineCount;
			optionLines[i] = ( this.options[i].length( ) % charsPerLine == 0 ) ? this.options[i].length( ) / charsPerLine : this.options[i].length( ) / charsPerLine + 1;
			lineCount += optionLines[i];
		}

		this.boxHeight = lineCount * lineHeight + 2 * padding;
		this.boxY = screenHeight - this.boxHeight + 2;
	}

	public final void drawText( Graphics g ) {
		g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
		g.setColor( 0xe281bf );
		g.fillRect( originX, boxY, screenWidth, this.boxHeight );
		g.drawImage( cornerLeftUp, originX, boxY, 0 );
		g.drawImage( cornerLeftDown, originX, boxY + boxHeight - cornerLeftDown.getHeight( ), 0 );
		g.drawImage( cornerRightUp, originX + boxWidth - cornerRightUp.getWidth( ), boxY, 0 );
		g.drawImage( cornerRightDown, originX + boxWidth - cornerRightUp.getWidth( ), boxY + boxHeight - cornerRightDown.getHeight( ), 0 );
		g.setColor( 0xffffff );
		g.setFont( font );
		// Every line but the last draws charsPerLine characters from i*charsPerLine; the last
		// draws only the remainder, so drawSubstring stays inside the string. The term (boxHeight
		// - lineCount*lineHeight)/2 equals padding, 3 px.
		for( int i = 0; i < this.lineCount; i++ ) {
			if( i == this.lineCount - 1 ) {
				g.drawSubstring( this.text, i * charsPerLine, this.text.length( ) - ( lineCount - 1 ) * charsPerLine, originX + textOffsetX,
						boxY + ( boxHeight - lineCount * lineHeight ) / 2 + i * lineHeight, 0 );
			} else {
				g.drawSubstring( this.text, i * charsPerLine, charsPerLine, originX + textOffsetX,
						boxY + ( boxHeight - lineCount * lineHeight ) / 2 + i * lineHeight, 0 );
			}				
		}
	}

	public final void drawOptions( Graphics g ) {
		g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
		g.setColor( 0xe281bf );
		g.fillRect( originX, boxY, screenWidth, this.boxHeight );
		g.drawImage( cornerLeftUp, originX, boxY, 0 );
		g.drawImage( cornerLeftDown, originX, boxY + boxHeight - cornerLeftDown.getHeight( ), 0 );
		g.drawImage( cornerRightUp, originX + boxWidth - cornerRightUp.getWidth( ), boxY, 0 );
		g.drawImage( cornerRightDown, originX + boxWidth - cornerRightUp.getWidth( ), boxY + boxHeight - cornerRightDown.getHeight( ), 0 );
		g.setColor( 0xffffff );
		g.setFont( font );
		for( int i = 0; i < optionCount; i++ ) {
			int curLine = optionStart[i];
			// The reused buffer is emptied and refilled with e.g. "2)" for the second option,
			// drawn at textIndent 1 px below that option's first text row.
			numberBuffer.delete( 0, numberBuffer.length( ) );
			numberBuffer.append( i + 1 ).append( ")" );
			g.drawString( numberBuffer.toString( ) , originX + textIndent, boxY + ( boxHeight - lineCount * lineHeight ) / 2 + curLine * lineHeight + 1, 0 );
			// curLine advances per wrapped line, so option i fills rows optionStart[i] through
			// optionStart[i] + optionLines[i] - 1.
			for( int j = 0; j < optionLines[i]; j++ ) {
				if( j == optionLines[i] - 1 ) {
					g.drawSubstring( this.options[i], j * charsPerLine, options[i].length( ) - ( optionLines[i] - 1 ) * charsPerLine, originX + textOffsetX,
							boxY + ( boxHeight - lineCount * lineHeight ) / 2 + curLine * lineHeight, 0 );
				} else {
					g.drawSubstring( options[i], j * charsPerLine, charsPerLine, originX + textOffsetX,
							boxY + ( boxHeight - lineCount * lineHeight ) / 2 + curLine * lineHeight, 0 );
				}
				curLine++;
			}
		}
	}

	public static int getBoxY(){
		return boxY;
	}
}
