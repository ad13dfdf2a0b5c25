/*
 * Static helpers for a MIDP game: bounded random numbers, little-endian reading of packed resource
 * files, line and percent-marker string parsing, outlined and wrapped text drawing, MIDI playback
 * with one current player, and a byte-array save slot kept in RMS. A packed file starts with a
 * 4-byte entry count and that many 4-byte offsets. openDataStream and readDataBlock seek to an
 * entry, and loadImage, loadText, loadTextWithHeader and loadSounds build on them. All state is
 * static and the byte buffers are shared, so calls must not overlap across threads. loadSounds
 * must run before any sound call, and initSaveData before any save call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameUtils {
    
    private GameUtils() {
        
    }

    
    // Random functions
    
    private static final Random random = new Random();

    static {
        // Seeds from the clock so each run gets a different sequence.
        random.setSeed(System.currentTimeMillis());
    }    

    /**
     * Returns a value in 0..range-1. A negative draw is folded by taking the remainder and
     * negating it, e.g. range 10 and draw -37 give -(-7) = 7, and 7 % 10 stays 7. A range of 0
     * throws ArithmeticException from the remainder.
     */
    public static final int nextRandom(final int range) {
        int result = random.nextInt();

        if (result < 0) {
            result = -(result % range);
        }

        return (result % range);
    }  
    

    // Data Loading interface
    
    private static byte[] oneByteBuf  = new byte[1];
    /**
     * Shared scratch buffers reused by every read; their contents are overwritten on each call.
     */
    private static byte[] twoByteBuf  = new byte[2];
    
    public static final byte readByte(InputStream inputStream) 
                                        throws IOException {
        inputStream.read(oneByteBuf);        
        return oneByteBuf[0];   
    }
    
    
    /**
     * Reads two bytes as a little-endian short, e.g. bytes 0x34, 0x12 give 0x1234.
     */
    public static final short readShort(InputStream inputStream) 
                                        throws IOException {
        inputStream.read(twoByteBuf);        
        return (short)((twoByteBuf[1] << 8) | ((twoByteBuf[0]) & 0xff));
    }


    private static byte[] fourByteBuf = new byte[4];
    
    /**
     * Decodes len bytes starting at offset as a little-endian signed value. It walks from the
     * highest byte down, shifting left 8 bits each step. Bytes {0x34, 0x12} with len 2 give 0x1200
     * | 0x34 = 0x1234.
     */
    public static final int bytesToInt(final byte data[], final int offset, final int len) {
        int    result = 0;

        for (int i = len - 1; i >= 0; --i) {
            result  = result << 8;
            if ( i == len - 1 ) {
                // The top byte is OR-ed without masking, so its sign spreads into the result:
                // bytes {0xFF, 0xFF} with len 2 give -1, not 65535. Lower bytes are masked so they
                // add only their 8 bits.
                result |= data[ i + offset ];
            } else {
                result |= (data[ i + offset ] & 0xff);
            }
        }
        return result;
    }


    /**
     * Decodes one entry of a packed file as an image; if the entry cannot be read, data is null
     * and data.length throws NullPointerException.
     */
    public final static Image loadImage(final String fileName, final int index) {
        byte[] data  = readDataBlock(fileName, index);
        Image result = Image.createImage(data, 0, data.length);

        System.gc();
        return result;
    }

    
    /**
     * Treats the entry as 16-bit little-endian characters and drops the first 2-byte unit, e.g. a
     * 10-byte block gives 4 chars from bytes 2..9. An odd trailing byte is ignored.
     */
    public final static String loadText(final String fileName, final int index) {
        byte[] data   = GameUtils.readDataBlock(fileName, index);                
        // A 2-byte block gives an empty string; a 0-byte block gives size -1 and throws
        // NegativeArraySizeException.
        char[] buffer = new char[ (data.length / 2 - 1) ];
        for (int i = 1; i < data.length / 2; i++) {
            buffer[i - 1] = (char)(bytesToInt(data, i * 2, 2));
        }        
        String result = new String(buffer);
                       
        System.gc();
        return result;
    }

    
    /**
     * Entry layout: bytes 0-1 a signed 16-bit value into header[0], bytes 2..5 one signed byte
     * each into header[1..4], bytes 6-7 the text length in bytes, then the text as 16-bit
     * little-endian chars from byte 8. header needs at least 5 slots. The result is null when the
     * entry cannot be read.
     */
    public final static String loadTextWithHeader(final String fileName, final int index, 
                                                final int[] header )  {
        String result   = null;        
        byte[] data     = null;
         
        data = GameUtils.readDataBlock(fileName, index);
        if (data != null) {            
            header[0] = bytesToInt(data, 0, 2);
            header[1] = bytesToInt(data, 2, 1);
            header[2] = bytesToInt(data, 3, 1);
            header[3] = bytesToInt(data, 4, 1);
            header[4] = bytesToInt(data, 5, 1);
        
            char[] buffer = null;
            // The stored length is in bytes, so it is halved: 12 gives 6 chars read from bytes
            // 8..19.
            int    length = bytesToInt(data, 6, 2) / 2;

            buffer = new char[length];
            for (int i = 0; i < length; i++) {
                buffer[i] = (char)(bytesToInt(data, 8 + i * 2, 2));
            }       
            result = new String(buffer);

            System.gc();
        }
     
        return result;
    }

    
    /**
     * Returns the stream positioned at the first byte of entry dataIndex; the caller owns it and
     * must close it. If dataIndex is not below the entry count, start stays 0 and the stream sits
     * just past the offset table. Any exception gives null.
     */
    public final static InputStream openDataStream(final String fileName, 
                                            final int    dataIndex ) {
        int    start = 0;
        try {
            // getClass() here is String.class, so the name is resolved by
            // Class.getResourceAsStream; a missing resource yields null and the following read
            // throws into the catch.
            InputStream inputStream = fileName.getClass().getResourceAsStream(fileName);
            
            inputStream.read(fourByteBuf);
            final int dataNum = bytesToInt(fourByteBuf, 0, 4);

            for (int i = 0 ; i < dataNum; i++) {
                inputStream.read( fourByteBuf );
                if ( i == dataIndex ) {
                    start = bytesToInt( fourByteBuf, 0, 4 );
                }
            }
            // 4 + 4 * dataNum bytes are already consumed, so offsets count from the end of the
            // offset table.
            inputStream.skip( start );
            return inputStream;

        } catch (Exception e) {
            System.out.println("Exception: Function.openDataFile( ) err : " + e);
        }
 
        return null;
    }

    
    /**
     * Reads entry dataIndex whole. Its length is the next entry's offset minus its own, e.g.
     * offsets {0, 120, 300} and index 1 give start 120 and 180 bytes. The last entry has no
     * following offset, so end stays 0 and an empty array comes back. Errors give null.
     */
    public final static byte[] readDataBlock(final String fileName, final int dataIndex) {
        int    start, end;
        start = end = 0;
        InputStream inputStream = null;
        
        try {      
            inputStream = fileName.getClass().getResourceAsStream(fileName);
           
            inputStream.read(fourByteBuf);            
            final int dataNum = bytesToInt(fourByteBuf, 0, 4);

            for (int i = 0 ; i < dataNum; i++) {
                inputStream.read( fourByteBuf );
                if ( i == dataIndex ) {
                    start = bytesToInt( fourByteBuf, 0, 4 );
                } else if( i == dataIndex + 1 ) {
                    end   = bytesToInt( fourByteBuf, 0, 4 ) - start;
                }
            }
            inputStream.skip( start );
            byte[] serData = new byte[ end ];
            // readFully keeps reading until the array is full, and throws EOFException if the file
            // ends first, which the catch turns into a null result.
            new DataInputStream( inputStream ).readFully( serData );
            return serData;

        } catch (Exception e) {
            System.out.println("Exception: Function.readDataFile( ) err : " + e);
        } finally {
            try {
                // Runs on every path; if the resource was missing the stream is null and the
                // exception is swallowed.
                inputStream.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
    

    // String process interface

    public static final String getLine(final String  srcString, int lineCount) {
        // Returns the zero-based lineCount-th line of text split on "\r\n", or null if there are
        // fewer lines. For "ab\r\ncd\r\nef", 1 gives "cd", 2 gives "ef" through the tail check
        // after the loop, and 3 gives null.
        int pos = 0, offset = 0;

        while ((offset = srcString.indexOf('\r', pos)) != -1) {
            lineCount--;

            if (lineCount < 0) {
                return    srcString.substring(pos, offset);
            }
            // Skips the '\r' and the '\n' assumed to follow it.
            pos = offset + 2;
        }

        if (--lineCount < 0) {
            return srcString.substring(pos);
        }

        return null;
    }


    /**
     * For "Take %2% steps" this gives "Take ". A '%' at index 0 counts as no marker, so the result
     * is "".
     */
    public static final String getTextBeforePercent(final String tempString) {
        int    posPercent = tempString.indexOf("%");

        if ( posPercent > 0 ) {
            return tempString.substring( 0, posPercent );
        } else {
            return "";
        }
    }

    
    /**
     * Parses the single character after the first '%', e.g. 2 for "Take %2% steps". A non-digit
     * throws NumberFormatException, and a '%' at the very end throws
     * StringIndexOutOfBoundsException.
     */
    public static final int getDigitAfterPercent(final String tempString) {
        int    posPercent = tempString.indexOf("%");

        if ( posPercent > 0 ) {
            String digitString = tempString.substring( posPercent + 1, posPercent + 2 );
            return Integer.parseInt( digitString );
        } else {
            return -1;
        }
    }


    /**
     * Returns everything after the second '%', e.g. " steps" for "Take %2% steps". It returns ""
     * if there is no second marker or the first is at index 0.
     */
    public static final String getTextAfterPercent(final String tempString) {
        int    posPercent  = tempString.indexOf("%");
        int    posPercent2 = tempString.indexOf("%", posPercent + 1);

        if ( posPercent > 0 && posPercent2 > posPercent ) {
            return tempString.substring( posPercent2 + 1 );
        } else {
            return "";
        }
    }


    // Draw interface

    public static final boolean drawTextLines(final Graphics       graphics, 
                                        final String         textString, 
                                        int                     skipLines,
                                        int                     maxLines,
                                        final int               tX,                                       
                                        int                     tY,
                                        final int               lineHeight,
                                        final int               anchor       ) {
        // Splits on "\r\n", skips skipLines lines, then draws up to maxLines lines outlined in
        // fixed colors, moving down lineHeight per line. It returns true if the last line was
        // reached and false if text remains. For "a\r\nb\r\nc" with skip 1 and max 1, only "b" is
        // drawn and the result is false.
        int    pos = 0, offset = 0;
        final int fontColor = 0xFCFF4D;
        final int backColor = 0x005000;

        do {           
            offset = textString.indexOf('\r', pos);

            skipLines--;
            if (skipLines < 0) {
                maxLines--;
                if (offset == -1) {
                    drawOutlinedText(graphics, textString.substring(pos), tX, tY,
                            anchor, backColor, fontColor);
                } else {
                    drawOutlinedText(graphics, textString.substring(pos, offset), tX, tY,
                            anchor, backColor, fontColor);
                }
                tY += lineHeight;
            }

            // When offset is -1 this sets pos to 1, but the loop condition ends the walk before
            // pos is used.
            pos = offset + 2;
        } while (offset >= 0 && maxLines > 0);

        if (offset < 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Draws the text at the eight one-pixel neighbours in borderColor, then once on top in
     * textColor, giving a one-pixel outline. The Graphics color is left at textColor.
     */
    public static final void drawOutlinedText(final Graphics graphics, 
                                        final String   text, 
                                        final int      posX, 
                                        final int      posY,
                                        final int      anchor, 
                                        final int      borderColor, 
                                        final int      textColor) {
        graphics.setColor(borderColor);

        // UP
        graphics.drawString(text, posX, posY - 1, anchor);
        // UPLEFT
        graphics.drawString(text, posX - 1, posY - 1, anchor);
        // LEFT
        graphics.drawString(text, posX - 1, posY, anchor);
        // LEFTDOWN
        graphics.drawString(text, posX - 1, posY + 1, anchor);
        // DOWN
        graphics.drawString(text, posX, posY + 1, anchor);
        // DOWNRIGHT
        graphics.drawString(text, posX + 1, posY + 1, anchor);
        // RIGHT
        graphics.drawString(text, posX + 1, posY, anchor);
        // RIGHTUP
        graphics.drawString(text, posX + 1, posY - 1, anchor);

        graphics.setColor(textColor);
        graphics.drawString(text, posX, posY, anchor);       
    }


    /**
     * Breaks text into rows by pixel width with the current font. Rows before skipRows are
     * measured but not drawn, then up to rows rows are drawn. When wrap is false a row is drawn
     * plainly in the current color; when true it is drawn outlined in edgeColor and textColor.
     * Returns true once every character has been placed in a row.
     */
    public final static boolean drawWrappedText(final Graphics graphics,
                                            final String   text, 
                                            final int      skipRows, 
                                            int            rows,
                                            final int      x, 
                                            int            y,
                                            final int      width,
                                            final int      lineHeight,
                                            final boolean  wrap,
                                            final int      edgeColor,
                                            final int      textColor) {
        int row = 0, i = 0, j = 0;
        final int len = text.length();

        while (i < len && rows > 0) {

            int subStringWidth = 0;
            
            for (j = i + 1; j < len; j++) {
                // x is added on both sides of the comparison, so the test is whether the width of
                // chars i..j-1 reaches width.
                subStringWidth = x + graphics.getFont().substringWidth(text, i, j - i);
                if (subStringWidth >= x + width) {
                    // Steps back so the row ends just before the character that made it reach the
                    // width.
                    j--;
                    break;
                }
            }
            
            row++;
            if (row > skipRows) {              
                if ( wrap == false ) {
                    graphics.drawSubstring(text, i, j - i, x, y, Graphics.TOP | Graphics.LEFT); 
                } else {                   
                    String subString = null;
                    try {
                        subString = text.substring(i, j);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    drawOutlinedText(graphics, subString, x, y,
                                     Graphics.TOP | Graphics.LEFT, edgeColor, textColor);
                }
                y += lineHeight;
                rows--;
            }
            // The next row starts at the first character that did not fit.
            i = j;
        }

        if (i >= len) {
            return true;
        } else {
            return false;
        }
    }


    public final static void fillClipRect(final Graphics graphics, 
                                    final int      posX, 
                                    final int      posY, 
                                    final int      width, 
                                    final int      height, 
                                    final int      color) {
        // The clip is left set to this rectangle, so later drawing stays confined until the caller
        // resets it.
        graphics.setClip(posX, posY, width, height);
        graphics.setColor(color);       
        graphics.fillRect(posX, posY, width, height);
    }


    /**
     * Draws an outlined label anchored bottom-left 3 px from the left edge when onPre, and one
     * anchored bottom-right 3 px from the right edge when onNext, both 2 px above posY. The white
     * set first is replaced inside drawOutlinedText before anything is drawn.
     */
    public final static void drawPageButtons(final Graphics      g, 
                                        final int           scrWidth,
                                        final int           posY,
                                        final boolean       onPre, 
                                        final boolean       onNext) {        
        g.setColor(0xffffff);
            
        if (onPre) {
            drawOutlinedText(g, "翻页", 3, posY - 2, Graphics.BOTTOM | Graphics.LEFT,
                    0x005000, 0xfcff4d);
        }          
        if (onNext) {
            drawOutlinedText(g, "返回", scrWidth - 3, posY - 2, Graphics.BOTTOM | Graphics.RIGHT,
                    0x005000, 0xfcff4d);
        }      
    }
  

    /**
     * Same layout and colors as drawPageButtons, with a different right-hand label.
     */
    public final static void drawSkipButtons(final Graphics      g, 
                                        final int           scrWidth,
                                        final int           posY,
                                        final boolean       onPre, 
                                        final boolean       onNext) {        
        g.setColor(0xffffff);
            
        if (onPre) {
            drawOutlinedText(g, "翻页", 3, posY - 2, Graphics.BOTTOM | Graphics.LEFT,
                    0x005000, 0xfcff4d);
        }          
        if (onNext) {
            drawOutlinedText(g, "跳过", scrWidth - 3, posY - 2, Graphics.BOTTOM | Graphics.RIGHT,
                    0x005000, 0xfcff4d);
        }  
    }


    /**
     * Same layout and colors as drawPageButtons, with a pair of yes/no labels.
     */
    public final static void drawYesNoButtons(final Graphics     g, 
                                        final int           scrWidth,
                                        final int           posY,
                                        final boolean       onPre, 
                                        final boolean       onNext) {                   
        g.setColor(0xffffff);
            
        if (onPre) {
            drawOutlinedText(g, "是", 3, posY - 2, Graphics.BOTTOM | Graphics.LEFT,
                    0x005000, 0xfcff4d);
        }          
        if (onNext) {
            drawOutlinedText(g, "否", scrWidth - 3, posY - 2, Graphics.BOTTOM | Graphics.RIGHT,
                    0x005000, 0xfcff4d);
        }  
    }


    // Music/Sound interface
    
    private static Player[] players = null;
    /**
     * Index of the player last started by playSound, or -1 when none is held; playSound only
     * starts a sound while this is -1.
     */
    private static int currentPlayer = -1;
    /**
     * Ticks left after a start before updateSound may release the player.
     */
    private static int playCountdown;

    /**
     * Builds one realized MIDI player per entry of the packed file, with volume 80, and drops any
     * current-player state. A failing entry is logged and its slot stays null, and playSound skips
     * null slots.
     */
    public final static void loadSounds(final int len, final String fileName) {
        int index = 0;
        InputStream input = null;

        players = new Player[len];
        currentPlayer = -1;

        for (index = 0; index < len; index++) {
            try {
                input = openDataStream(fileName, index);                
                if (players[index] == null) {
                    players[index] = Manager.createPlayer(input, "audio/midi");
                    players[index].realize();

                    GameUtils.setVolume( index, 80 );
                }
            } catch (Exception e) {
                System.out.println(" Function.createSoud err : " + e);
                e.printStackTrace();
            }
        }
    }

    
    /**
     * Each call counts down one tick. After a start sets 4, the fifth call brings it to -1, and
     * from then on a player no longer in STARTED, because it ended or was stopped, is deallocated
     * and the slot freed for the next playSound. Exceptions are swallowed.
     */
    public final static void updateSound() {          
        try{
            playCountdown--;
            if( currentPlayer >= 0 
                        && playCountdown < 0 
                        && players[currentPlayer].getState() != Player.STARTED ){
                players[currentPlayer].deallocate();  
                currentPlayer = -1;
            }  
        }catch( Exception e ){
        }
    }


    public final static void playSound(final int soundIndex, final int loopCount) {
        // Ignored while another sound is held, so a new sound cannot cut in until updateSound
        // releases the current one.
        if (currentPlayer < 0 && players[soundIndex] != null) {
            try {
                players[soundIndex].setLoopCount(loopCount);
                players[soundIndex].start();                
                playCountdown = 4;
                currentPlayer = soundIndex;
            } catch (Exception e) {
            }
        }
    }
    

    public final static void stopSound() {
        if (currentPlayer < 0) {
            return;
        }
        try {
            // stop moves the player to PREFETCHED and keeps currentPlayer, which is what isPaused
            // and resumeSound look for.
            if ( players[ currentPlayer ].getState() == Player.STARTED ) {
                players[ currentPlayer ].stop();
            }         
        } catch (Exception ex) {
        }
    }


    public final static void resumeSound() {
        try {
            if( GameUtils.isPaused() ) {
                // Restarts the stopped player from where it stopped; once updateSound has released
                // it, isPaused is false and nothing happens.
                players[currentPlayer].start();
            }
        } catch (Exception ex) {}
    }


    public final static void setVolume(final int soundIndex, final int volumeLevel) {
        // MMAPI volume levels run from 0 to 100; a player without a volume control is left
        // unchanged.
        final VolumeControl volumeControl = (VolumeControl) players[soundIndex].getControl("VolumeControl");

        if (volumeControl != null) {
            volumeControl.setLevel(volumeLevel);
        }
    }


    public final static boolean isPlaying() {
        if (currentPlayer >= 0 && players[currentPlayer].getState() == Player.STARTED) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * PREFETCHED is the state a started player returns to after stopSound.
     */
    public final static boolean isPaused() {
        if( currentPlayer >= 0 && players[currentPlayer].getState() == Player.PREFETCHED) {
            return true;
        } else {
            return false;
        }
    } 


    // Recorder Store function
    
    private static byte[] saveData;
    /**
     * Save layout used by getSaveField and setSaveField: byte 0, byte 1, a 2-byte field at 2, a
     * 2-byte field at 4 and a 4-byte field at 6, all little-endian. size must be at least 10 for
     * the last field.
     */
    private static int  saveSize;
    
    public final static void   initSaveData(final int size) {
        GameUtils.saveSize = size;
        saveData = new byte[saveSize];
        // Byte 1 starts at 80, and the reset paths in accessRecordStore keep it.
        saveData[ 1 ] = 80;
    }
    
    
    public final static void   loadSaveData() {
        accessRecordStore(0);  
    }
    
    
    public final static void   storeSaveData() {
        accessRecordStore(1);
    }


    /**
     * Reads a field by its starting offset. Values are signed because bytesToInt sign-extends, so
     * a stored byte 200 returns -56. Offsets other than 0, 1, 2, 4 and 6 return 0.
     */
    public final static int getSaveField(final int pos) {    
        switch( pos ){
            case 0:            
                return bytesToInt( saveData, 0, 1 );
            case 1:            
                return bytesToInt( saveData, 1, 1 );
            case 2:
                return bytesToInt( saveData, 2, 2 );
            case 4:
                return bytesToInt( saveData, 4, 2 );
            case 6:
                return bytesToInt( saveData, 6, 4 );
        }
        
        return 0;
    }
            

    /**
     * Writes a field little-endian, keeping only as many low bytes as the field holds, e.g.
     * 0x12345 at offset 2 stores 0x45, 0x23. Other offsets are ignored.
     */
    public final static void   setSaveField(final int pos, final int val) {    
        switch( pos ){
            case 0:            
                saveData[ 0 ] = (byte) val;
                break;
            case 1:            
                saveData[ 1 ] = (byte) val;
                break;
            case 2:
                saveData[ 2 ] = (byte) ( ( val ) & 0xff );
                saveData[ 3 ] = (byte) ( ( val >>> 8  ) & 0xff );
                break;
            case 4:
                saveData[ 4 ] = (byte) ( ( val ) & 0xff );
                saveData[ 5 ] = (byte) ( ( val >>> 8  ) & 0xff );  
                break;
            case 6:
                saveData[ 6 ] = (byte) ( ( val ) & 0xff );
                saveData[ 7 ] = (byte) ( ( val >>> 8 ) & 0xff );
                saveData[ 8 ] = (byte) ( ( val >>> 16) & 0xff);
                saveData[ 9 ] = (byte) ( ( val >>> 24) & 0xff);
                break;
        }
    }


    // type 0 loads, type 1 stores, type 2 clears all but byte 1 and then stores
    private static void accessRecordStore(int type) {
        RecordStore rs = null;
        RecordEnumeration re = null;

        try {
            if( type == 2 ) {
                for( int i = 0; i < saveSize; i++ ) {
                    if( i == 1 ) continue;
                    saveData[ i ] = 0;
                }
                type = 1;
            }

            // Only the first record the enumeration returns is used as the save slot.
            rs = RecordStore.openRecordStore("GAME_DATABASE_1.0", true);
            re = rs.enumerateRecords(null, null, false);
            
            if (re.hasNextElement()) {
                int id = re.nextRecordId();
                if( type == 0 ) {
                    // Replaces the buffer with the stored record, so its length becomes the
                    // record's length rather than saveSize.
                    saveData = rs.getRecord(id);
                } else if( type == 1 ) {
                    rs.setRecord(id, saveData, 0, saveSize );
                }
            }else{
                if( type == 0 ) {
                    for( int i = 0; i < saveSize; i++ ) {
                        // With no record yet, a load resets the buffer to zeros but keeps byte 1
                        // and writes nothing.
                        if( i == 1 ) continue;
                        saveData[ i ] = 0;
                    }
                }  else if( type == 1 ) {
                    rs.addRecord(saveData, 0, saveSize );
                }
            }       

        } catch (Exception e) {
            System.out.println("Exception: error: SaveDocument() " + e);
        } finally {
            try {
                // re or rs is null if opening failed; the resulting exceptions are swallowed so
                // both cleanups are always attempted.
                re.destroy();
            } catch (Exception e) {
            }
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
