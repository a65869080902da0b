import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Base of every screen. Launcher calls update, paint and onKey on the current screen. The static
 * helpers load images, draw frames, text and numbers, play the music tracks and send SMS.
 */
public abstract class BaseScreen {

    public static int screenWidth;

    public static int screenHeight;

    public static boolean hasTouch;

    /** Extra milliseconds the Launcher loop sleeps each frame. */
    static int frameDelay;

    /** Payment messages sent in this run. */
    public static int retryCount;

    private static Image[] numberedImages = new Image[64];

    private static boolean soundOn;

    /** Players of the tracks playTrack starts, indexed by track id. */
    private static Player[] players = new Player[7];

    private static Player currentPlayer;

    public abstract void update();

    public abstract void paint(Graphics g);

    public void onKey(int key) {
    }

    /** Empties the cache of numbered images. */
    public void releaseImage() {
        numberedImages = new Image[64];
    }

    /** Loads /NAME.png, or returns null when it cannot be read. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /** Loads PREFIX+n once and returns the cached image afterwards. */
    public static Image loadNumberedImage(String prefix, int n) {
        if (numberedImages[n] == null) {
            numberedImages[n] = loadImage(prefix + n);
        }
        return numberedImages[n];
    }

    public static void setDelay(int ms) {
        frameDelay = ms;
    }

    /** Big-endian int of four bytes. */
    public static int readLength(byte[] four) {
        return ((four[0] & 0xff) << 24) | ((four[1] & 0xff) << 16) | ((four[2] & 0xff) << 8) | (four[3] & 0xff);
    }

    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Frees memory before a screen loads its images. */
    public static void prepareScreen() {
        System.gc();
    }

    /** Draws the w x h cell at (col*w, row*h) of img at x,y. */
    public static void drawFrame(Image img, int col, int x, int y, int w, int h, int row, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - col * w, y - row * h, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Draws text in lines of charsPerLine characters from x,y down. */
    public static void drawWrappedText(Graphics g, String text, int x, int y, int charsPerLine) {
        int lineHeight = g.getFont().getHeight();
        for (int i = 0; i < text.length(); i += charsPerLine) {
            g.drawString(text.substring(i, Math.min(i + charsPerLine, text.length())), x, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }
    }

    /** Black over w x h at opacity min(level, 255) / 255. */
    public void drawFade(int level, int w, int h, Graphics g) {
        if (level <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        int black = Math.min(level, 255) << 24;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = black;
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, true), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws value in decimal from a strip of ten w x h cells, digit d in cell d. */
    public static void drawNumber(Graphics g, int value, int x, int y, int w, int h, Image digits) {
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            drawFrame(digits, text.charAt(i) - '0', x + i * w, y, w, h, 0, g);
        }
    }

    /** Number keys 2, 8, 4, 6 and 5 act as up, down, left, right and fire. */
    public static int toGameKey(int key) {
        switch (key) {
            case '2':
                return -1;
            case '8':
                return -2;
            case '4':
                return -3;
            case '6':
                return -4;
            case '5':
                return -5;
            default:
                return key;
        }
    }

    public static void setSound(boolean on) {
        soundOn = on;
        if (!on) {
            stopSound();
        }
    }

    public static boolean soundStatus() {
        return soundOn;
    }

    /** Creates and prefetches the players of the tracks that playTrack starts. */
    public static void loadAssets() {
        String[] ids = {"2", "3", "6"};
        for (int i = 0; i < ids.length; i++) {
            try {
                Player player = Manager.createPlayer(ResourceLoader.openResource(BaseScreen.class, "/SFX/" + ids[i] + ".mid"), "audio/midi");
                player.prefetch();
                players[Integer.parseInt(ids[i])] = player;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Loops track id while sound is on, stopping the track before it. */
    public static void playTrack(String id) {
        stopSound();
        if (!soundOn) {
            return;
        }
        try {
            currentPlayer = players[Integer.parseInt(id)];
            currentPlayer.setLoopCount(-1);
            currentPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopSound() {
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        currentPlayer = null;
    }

    /** Sends text to number as an SMS. Returns false on any failure. */
    public static boolean sendSms(String number, String text) {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
