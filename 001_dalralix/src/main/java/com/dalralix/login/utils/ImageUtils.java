/*
 * Resolves a class-path resource to an AWT image. SVG is rendered by a Batik transcoder subclass
 * that captures its result in a field, and every other format is read with ImageIO; the icon
 * method only wraps that image, passing null through.
 */
package com.dalralix.login.utils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads images from class-path resources: SVG files at their own size, other formats through
 * ImageIO. A missing or unreadable resource gives null, after logging it.
 */
public class ImageUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImageUtils.class);

    /**
     * The path is resolved by the class loader, so it is relative to the class-path root and takes
     * no leading slash.
     */
    public static Image createImage(String resourcePath) {
        URL url = ImageUtils.class.getClassLoader().getResource(resourcePath);
        if (url == null) {
            LOGGER.error("The image resource is absent: " + resourcePath);
            return null;
        }
        try {
            // The check ignores case, so "logo.SVG" also takes the SVG branch.
            if (resourcePath.toLowerCase().endsWith(".svg")) {
                SvgImageTranscoder transcoder = new SvgImageTranscoder();
                try (InputStream in = url.openStream()) {
                    // A null output is enough here, because the rendered image reaches the field
                    // through writeImage below.
                    transcoder.transcode(new TranscoderInput(in), null);
                }
                return transcoder.image;
            }
            // ImageIO returns null, with no exception and so no log line, when no registered
            // reader knows the format.
            return ImageIO.read(url);
        } catch (Exception e) {
            LOGGER.error("Cannot read the image " + resourcePath);
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    public static ImageIcon createImageIcon(String resourcePath) {
        Image image = createImage(resourcePath);
        return image == null ? null : new ImageIcon(image);
    }

    /**
     * Keeps the rendered image instead of writing it to an output.
     */
    private static class SvgImageTranscoder extends ImageTranscoder {

        private BufferedImage image;

        @Override
        public BufferedImage createImage(int width, int height) {
            // ARGB keeps the SVG's transparent areas transparent.
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        @Override
        public void writeImage(BufferedImage image, TranscoderOutput output) {
            this.image = image;
        }
    }
}
