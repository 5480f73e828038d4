/*
 * Shows a five-row ranking table read from a record store. loadRecords makes the screen visible,
 * fetches the UTF string saved under the name "record" in store "zcqy", splits it by commas into
 * two cells per row, and loads the background image. paint draws only on layer 4 while visible. A
 * cancel key drops the image and hides the screen, and reloads the title menu images when the
 * owner is in state 2.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen extends WrappedText {

    /**
     * Drops the background and requests garbage collection, so the next loadRecords must load the
     * image again.
     */
    private void unload() {
        visible = false;
        background = null;
        System.gc();
    }

    public final void loadRecords() {
        visible = true;
        String s;
        // Row i takes fields 2i and 2i+1. If no record is found, the rows keep their earlier
        // values, which are null on the first load.
        if ((s = findRecord("zcqy", "record")) != null) {
            for (int i = 0; i < 5; i++) {
                rankRows[i][0] = getField(s, i * 2);
                rankRows[i][1] = getField(s, i * 2 + 1);
            }

        }
        try {
            background = Image.createImage("/res/back.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds field num by repeatedly cutting after the next comma. For "a,b,c": num 1 cuts to "b,c"
     * and returns "b", and num 2 reaches "c" with nullCount 1 and returns "c". num 3 hits a second
     * comma-less step, making nullCount 2, and returns null.
     */
    private static String getField(String s, int num) {
        int index = 0;
        int nullCount = 0;
        int limitIndex = s.indexOf(',');
        if (num > 0) {
            while (index < num) {
                s = s.substring(limitIndex + 1);
                limitIndex = s.indexOf(',');
                if (limitIndex == -1) {
                    nullCount++;
                }
                index++;
            }
        }
        if (limitIndex != -1) {
            s = s.substring(0, limitIndex);
        } else {
            if (nullCount > 1) {
                return null;
            }
        }
        return s;
    }

    private static String labelFor(int i) {
        switch (i) {
            case 0:
                return "";
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
            case 4:
                return "";
        }
        return null;
    }

    /**
     * Checks every entry and keeps reading after a match, so a later entry with the same name
     * overrides an earlier one. Returns null when the store is empty or no name matches.
     */
    private static String findRecord(String path, String findName) {
        SaveRecord data = null;
        DataInputStream dataInputStream = null;
        String records = null;
        RecordStorage records_storage = new RecordStorage(path, 4);
        if (records_storage.count > 0) {
            for (int i = 0; i < records_storage.count; i++) {
                data = records_storage.getEntry(i);
                if (records_storage.getName(i).equals(findName)) {
                    dataInputStream = new DataInputStream(new ByteArrayInputStream(data.data));
                    try {
                        records = dataInputStream.readUTF();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }
        return records;
    }

    public HighScoreScreen(GameScreen owner) {
        super("", null, GameScreen.screenWidth, GameScreen.screenHeight);

        rankRows = new String[5][2];
        textBuffer = new StringBuffer();
        setAnchor(Graphics.HCENTER | Graphics.VCENTER);
        setPosition(GameScreen.screenWidth / 2, GameScreen.screenHeight / 2);
        color = 0;
        this.owner = owner;
        visible = false;
    }

    /**
     * Keys other than -7 and -11 do nothing, and nothing reacts while the screen is hidden.
     */
    public final void onKey(int i) {
        if (!visible) {
            return;
        }
        if (i == -7/* cancel */|| i == -11) {
            unload();
            if (owner.state == 2) {
                owner.titleMenu.loadMenuImages();
            }
        }
    }

    /**
     * Rows are 35 pixels apart starting at y 94, with columns at x 13, 102 and 182. The solid fill
     * covers whatever the background image leaves, and null cells draw the fallback string
     * instead.
     */
    public final void paint(Graphics g, int layer) {
        if (!visible) {
            return;
        }
        if (layer == 4) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0x2F635F);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0);
            g.drawImage(background, 0, 0, 0);
            super.paint(g, layer);
            g.drawString("", 90, 15, 0);
            g.drawString("", 13, 59, 0);
            g.drawString("", 102, 59, 0);
            g.drawString("", 182, 59, 0);
            for (int i = 0; i < 5; i++) {
                g.drawString(HighScoreScreen.labelFor(i), 13, 94 + 35 * i, 0);
                if (rankRows[i][0] == null) {
                    g.drawString("", 102, 94 + 35 * i, 0);
                } else {
                    g.drawString(rankRows[i][0], 102, 94 + 35 * i, 0);
                }
                if (rankRows[i][1] == null) {
                    g.drawString("", 182, 94 + 35 * i, 0);
                } else {
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(rankRows[i][1]).append("");
                    g.drawString(textBuffer.toString(), 182, 94 + 35 * i, 0);
                }
            }
        }
    }

    public Image background;
	public GameScreen owner;
    public String rankRows[][];
    public StringBuffer textBuffer;

}
