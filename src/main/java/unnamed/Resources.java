/*
 * Loads and holds the game's images and background music in static arrays, reached through a
 * lazily created singleton. The private constructor loads the font image once. loadAllImages and
 * loadLogoImages fill the other arrays only where they are null, and releaseImages and
 * releaseLogoImages empty and null them so that the next load call reads them again. Images come
 * either one per PNG file under the fixed getImagePath folder, or several from one pack file. Load
 * failures are swallowed, leaving null slots or a null array. Music uses one static Player that
 * playMusic creates and stopMusic shuts down.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Resources
{
    public static final String[] infoPageTitle = {
         "\u041c\u0415\u041d\u042e"
    };


    public static final String[] aboutTexts = {
          "\u041e\u0411 \u0410\u0412\u0422\u041e\u0420\u0410\u0425"
         , " "
         , "\u0420\u0410\u0417\u0420\u0410\u0411\u041e\u0422\u041a\u0410:"
         , "BLUE FERN GAMES"
         , "WAP.BLUEFERNGAMES.EXAMPLE"
         , " "
         , " "
         , "(C) 2006"
    };


    public static final String[] settingsMenuItems = {
          "\u0417\u0412\u0423\u041a \u0412\u041a\u041b\u042e\u0427\u0415\u041d"
         , "\u0421\u0411\u0420\u041e\u0421\u0418\u0422\u042c \u0420\u0415\u041a\u041e\u0420\u0414"
         , "\u041d\u0410\u0417\u0410\u0414"
    };


    public static final String[] mainMenuItems = {
          "\u041d\u0410\u0427\u0410\u0422\u042c"
         , "\u0410\u0412\u0422\u041e\u0420\u042b"
         , "\u0420\u0415\u041a\u041e\u0420\u0414\u042b"
         , "\u041d\u0410\u0421\u0422\u0420\u041e\u0419\u041a\u0418"
         , "\u0412\u042b\u0425\u041e\u0414"
    };


    public static final String[] pauseMenuItems = {
          "\u041f\u0420\u041e\u0414\u041e\u041b\u0416\u0418\u0422\u042c"
         , "\u041d\u0410\u0427\u0410\u0422\u042c \u0421\u041d\u0410\u0427\u0410\u041b\u0410"
         , "\u0410\u0412\u0422\u041e\u0420\u042b"
         , "\u0420\u0415\u041a\u041e\u0420\u0414\u042b"
         , "\u041d\u0410\u0421\u0422\u0420\u041e\u0419\u041a\u0418"
         , "\u0412\u042b\u0425\u041e\u0414"
    };


    /**
     * Names in these arrays are resolved against getImagePath, so "back1.png" is read as
     * "/img176x208/back1.png".
     */
    private static String[] fontImageNames = {
         "cw_font.png"
    };


    private static String[] backgroundImageNames = {
         "back1.png"
    };


    private static String[] looseImageNames = {
          "leftLoose.png"
         , "rightLoose.png"
    };


    private static String[] recordImageNames = {
         "record.png"
    };


    /**
     * This is a pack file name with no extension, read by loadImagePack into ballImages, not a
     * single PNG.
     */
    private static String imageSetName = "best";


    private static String[] roadImageNames = {
          "road01.PNG"
         , "road02.PNG"
         , "road03.PNG"
    };


    private static Resources instance = null;


    /**
     * Private and set only by the constructor; getFontImage reads slot 0.
     */
    private static Image[] fontImages = null;
    public  static Image[] backgroundImages = null;
    public  static Image[] ballImages = null;
    public  static Image[] roadImages = null;
    public  static Image[] looseImages = null;
    public  static Image[] recordImages = null;


    private static String[] logoImageNames = {
          "mlogo.png"
         , "rj_start.png"
    };


    private static Image[] logoImages = null;


    /**
     * releaseLogoImages clears and nulls this array together with logoImages.
     */
    public  static Image[] extraImages = null;


    /**
     * The constructor loads the font image, so the first call here is when cw_font.png is read.
     */
    public static final Resources getInstance() {
        if (null == instance) {
            instance = new Resources();
        }
        return instance;
    }


    public static final String getImagePath() {
        return "/img176x208/";
    }


    /**
     * Reads exactly size bytes. If the stream ends early, that exception is ignored and the partly
     * filled buffer is still decoded, so any decode error surfaces to the caller.
     */
    private Image readImage(DataInputStream is, int size) {
        byte[] data = new byte[size];
        try {
            is.readFully(data);
        } catch (Exception ignore) {
        }
        return Image.createImage(data, 0, size);
    }


    // Формат пакета: число картинок, размер каждой, затем данные картинок подряд
    private Image[] loadImagePack(String fileName) {
        // Pack layout is a big-endian int count N, then N int sizes, then the N images back to
        // back. For example, a count of 2 with sizes 100 and 200 gives a 12-byte header, the first
        // image in bytes 12 to 111 and the second in bytes 112 to 311. If the resource is missing,
        // the first read fails and null is returned.
        DataInputStream is = new DataInputStream(getClass()
         .getResourceAsStream(getImagePath() + fileName));
        Image[] images = null;
        try {
            int[] sizes = new int[is.readInt()];
            for (int i = 0; i < sizes.length; i++) {
                sizes[i] = is.readInt();
            }
            // The array is assigned before the loop, so a failure partway through returns it with
            // the later slots still null.
            images = new Image[sizes.length];
            for (int i = 0; i < images.length; i++) {
                images[i] = readImage(is, sizes[i]);
            }
            is.close();
        } catch (Exception ignore) {
        }
        return images;
    }


    /**
     * Each file is loaded on its own, so a missing file leaves only its slot null and the array
     * length always equals fileNames.length.
     */
    private Image[] loadImages(String[] fileNames) {
        Image[] images = new Image[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            try {
                images[i] = Image.createImage(getImagePath() + fileNames[i]);
            } catch (Exception ignore) {}
        }
        return images;
    }


    /**
     * Each slot is nulled before the array is dropped, so code still holding the old array also
     * lets go of its images. Font and logo images are not touched.
     */
    public final void releaseImages() {
        if (null != backgroundImages) {
            clearImages(backgroundImages);
        }
        if (null != ballImages) {
            clearImages(ballImages);
        }
        if (null != roadImages) {
            clearImages(roadImages);
        }
        if (null != looseImages) {
            clearImages(looseImages);
        }
        if (null != recordImages) {
            clearImages(recordImages);
        }
        backgroundImages = null;
        ballImages = null;
        roadImages = null;
        looseImages = null;
        recordImages = null;
    }


    /**
     * Only arrays that are null get loaded, so repeated calls are cheap. Null slots left by a
     * failed load are not retried until after releaseImages.
     */
    public final void loadAllImages() {
        if (null == backgroundImages) {
            backgroundImages = loadImages(backgroundImageNames);
        }
        if (null == ballImages) {
            ballImages = loadImagePack(imageSetName);
        }
        if (null == roadImages) {
            roadImages = loadImages(roadImageNames);
        }
        if (null == looseImages) {
            looseImages = loadImages(looseImageNames);
        }
        if (null == recordImages) {
            recordImages = loadImages(recordImageNames);
        }
    }


    public final Image getFontImage() {
        // Returns null if cw_font.png failed to load.
        return fontImages[0];
    }


    private Resources() {
        if (null == fontImages) {
            fontImages = loadImages(fontImageNames);
        }
    }


    public final void loadLogoImages() {
        if (null == logoImages) {
            logoImages = loadImages(logoImageNames);
        }
    }


    private void clearImages(Image[] images) {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }


    public final Image getLogoImage(int index) {
        // Call loadLogoImages first, because the length check reads logoImages, which is null
        // before loading and after releaseLogoImages. An out-of-range index such as 2 with two
        // logo names returns null.
        if (index >= 0 && logoImages.length > index) {
            return logoImages[index];
        }
        return null;
    }


    public final void releaseLogoImages() {
        if (null != logoImages) {
            clearImages(logoImages);
        }
        if (null != extraImages) {
            clearImages(extraImages);
        }
        logoImages = null;
        extraImages = null;
    }


    public final void stopMusic() {
        try {
            if (null != player) {
                // Stops, deallocates, then closes. player is set to null only if all three steps
                // succeed.
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * Static, so the one Player is shared through the singleton.
     */
    private static Player player = null;


    public final void playMusic() {
        try {
            InputStream is = getClass().getResourceAsStream("/musicMID/music.mid");
            player = Manager.createPlayer(is, "audio/midi");
            // A loop count of 1000 replays the MIDI up to 1000 times. If creation fails, player
            // keeps its previous value.
            player.setLoopCount(1000);
            player.start();
        } catch (Exception ignore) {
        }
    }
}
