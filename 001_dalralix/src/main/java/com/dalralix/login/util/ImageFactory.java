package com.dalralix.login.util;

import com.dalralix.login.service.UICoreServiceProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the dialog's icons from the files under {@code loginform/res/icons/}: SVG icons as
 * {@link SvgResizableIcon}, other images through ImageIO, each at the current zoom and in the
 * colours its {@link ImageType} asks for.
 */
public class ImageFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImageFactory.class);
    private static final String IMAGES_PATH = "loginform/res/icons/";

    /**
     * What an image that cannot be made shows instead: a transparent square.
     */
    public static final BufferedImage NOT_FOUND_IMAGE = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

    /**
     * The zoom ratio the bundled raster images were drawn for.
     */
    public static final float PREV_DEFAULT_IMAGE_RATIO = 1f;

    /**
     * The sizes of icons at standard zoom.
     */
    public enum BaseSize {
        SIZE_16x16(16, 16),
        TOOLBAR(18, 18);

        private final int width;
        private final int height;

        private BaseSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * How an icon is coloured: the single-colour kinds take the look and feel's colour of their use
     * (the UIManager key); COLORED, PLATFORM_THEME_APPLICABLE and STATIC keep their own colours.
     */
    public enum ImageType {
        MONOCHROME("Label.foreground"),
        ARROWS("Label.foreground"),
        BORDER_LINE("Label.foreground"),
        TAB_FOREGROUND("TabbedPane.foreground"),
        CHECKBOX("textHighlight"),
        CHECKBOX_FOCUS("textHighlight"),
        HOVER("textHighlight"),
        HOVER_MENU("MenuItem.selectionForeground"),
        DISABLED("Label.disabledForeground"),
        DISABLED_BOXES("Label.disabledForeground"),
        COLORED(null),
        PLATFORM_THEME_APPLICABLE(null),
        STATIC(null);

        private final String colorKey;

        private ImageType(String colorKey) {
            this.colorKey = colorKey;
        }

        /**
         * The colour of the current look and feel, null for the kinds that keep their own colours.
         */
        Color getColor() {
            return colorKey == null ? null : UIManager.getColor(colorKey);
        }
    }

    public static ClassLoader getClassLoader() {
        return ImageFactory.class.getClassLoader();
    }

    /**
     * @throws SvgResizableIcon.NoSuchIconException when there is no such icon
     */
    public static SvgResizableIcon getResizableIcon(String iconName, ImageType imageType, BaseSize baseSize) {
        return new SvgResizableIcon(iconName, imageType, baseSize);
    }

    /**
     * The named icon at the current zoom; null, after logging, when it is absent or unreadable.
     */
    public static Icon getResizedIcon(String iconName, ImageType imageType) {
        URL url = getClassLoader().getResource(IMAGES_PATH + iconName);
        if (url == null) {
            LOGGER.error("The icon is absent: " + IMAGES_PATH + iconName);
            return null;
        }
        return getResizedIcon(url, imageType);
    }

    public static Icon getResizedIcon(URL url, ImageType imageType) {
        try {
            if (url.getPath().toLowerCase().endsWith(".svg")) {
                return new SvgResizableIcon(url, imageType, null);
            }
            BufferedImage image = ImageIO.read(url);
            if (image == null) {
                LOGGER.error("Cannot read the icon: " + url);
                return null;
            }
            return new ImageIcon(getResizedImage(image, imageType, null, PREV_DEFAULT_IMAGE_RATIO));
        } catch (Exception e) {
            LOGGER.error("Cannot read the icon: " + url);
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The image scaled from the ratio it was drawn for to the current zoom, coloured for its type.
     *
     * @param size the size at standard zoom, null for the image's own size
     * @param imageRatio the zoom ratio the image was drawn for
     */
    public static Image getResizedImage(Image image, ImageType imageType, Dimension size, float imageRatio) {
        BufferedImage source = toBufferedImage(image);
        float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio() / imageRatio;
        int width = Math.max(1, Math.round((size == null ? source.getWidth() : size.width) * ratio));
        int height = Math.max(1, Math.round((size == null ? source.getHeight() : size.height) * ratio));
        BufferedImage scaled = source;
        if (width != source.getWidth() || height != source.getHeight()) {
            scaled = toBufferedImage(source.getScaledInstance(width, height, Image.SCALE_SMOOTH));
        }
        return imageType == ImageType.STATIC ? scaled : new DynamicBufferedImage(scaled, imageType);
    }

    /**
     * The image as an ARGB BufferedImage, waiting for a toolkit image to load;
     * {@link #NOT_FOUND_IMAGE} when it has no size.
     */
    public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        Image loadedImage = new ImageIcon(image).getImage();
        int width = loadedImage.getWidth(null);
        int height = loadedImage.getHeight(null);
        if (width <= 0 || height <= 0) {
            return NOT_FOUND_IMAGE;
        }
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bufferedImage.createGraphics();
        g.drawImage(loadedImage, 0, 0, null);
        g.dispose();
        return bufferedImage;
    }
}
