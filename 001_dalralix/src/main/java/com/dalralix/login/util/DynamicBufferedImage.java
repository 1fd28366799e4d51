package com.dalralix.login.util;

import com.dalralix.login.util.ImageFactory.ImageType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A copy of an icon image in the colour of the current look and feel for its {@link ImageType}:
 * each pixel keeps its transparency and takes that colour. Types without a colour of their own,
 * and look and feels without it, keep the image's colours. The icons make new copies when the
 * theme or the zoom changes.
 */
public class DynamicBufferedImage extends BufferedImage {

    public DynamicBufferedImage(BufferedImage source, ImageType imageType) {
        super(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();
        Color color = imageType.getColor();
        if (color != null) {
            int rgb = color.getRGB() & 0x00FFFFFF;
            for (int y = 0; y < getHeight(); y++) {
                for (int x = 0; x < getWidth(); x++) {
                    setRGB(x, y, (getRGB(x, y) & 0xFF000000) | rgb);
                }
            }
        }
    }
}
