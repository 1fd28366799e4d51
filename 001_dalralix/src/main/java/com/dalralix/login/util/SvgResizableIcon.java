/*
 * Loads SVG icon resources, renders them to bitmaps with a Batik PNG transcoder, and serves them
 * as a Swing icon whose size follows the theme manager's zoom ratio. The constructor fixes a base
 * size, which is either the SVG's own rendered size or a given BaseSize, and multiplies it by the
 * zoom ratio. The rendered image is kept in static maps shared by every instance, and the image
 * maps are emptied whenever a different zoom mode is seen. When the image is drawn at another
 * size, a matching variant is reused or a new one is rendered and appended.
 */
package com.dalralix.login.util;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.IAppearanceThemeManager.ZoomMode;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.util.ImageFactory.BaseSize;
import com.dalralix.login.util.ImageFactory.ImageType;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.AbstractMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

import org.apache.batik.gvt.renderer.ImageRenderer;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Img must be SVG
 */
public class SvgResizableIcon extends AbstractMultiResolutionImage implements Icon {

    private static final Logger LOGGER = LoggerFactory.getLogger(SvgResizableIcon.class);
    private static final String IMAGES_PATH = "loginform/res/icons/";
    /**
     * Raw SVG bytes keyed by URL string and never cleared, so each file is read once per process;
     * a failed read yields null, which computeIfAbsent does not store, so the read is retried next
     * time.
     */
    private static final Map<String, byte[]> cachedRawBytes = new ConcurrentHashMap<>();
    /**
     * Zoom mode the two image maps were filled under; it starts null, so the first
     * validateSourceCache call adopts the current mode.
     */
    private static ZoomMode cachedSourcesZoomMode;
    /**
     * Zoomed source images keyed by URL string plus the BaseSize suffix.
     */
    private static final Map<String, BufferedImage> cachedSourceBaseImages = new ConcurrentHashMap<>();
    /**
     * Images rendered at an exact pixel size, keyed by URL, width, a space and height, for example
     * the URL followed by "25 24".
     */
    private static final Map<String, BufferedImage> cachedSourceScaledImages = new HashMap<>();
    /**
     * One transcoder per thread, because every render first sets or removes the width and height
     * hints on the transcoder it uses.
     */
    private static final ThreadLocal<PNGTranscoder> pngTranscoder = new ThreadLocal<>() {
        @Override
        protected PNGTranscoder initialValue() {
            return new PNGTranscoder() {
                @Override
                protected ImageRenderer createRenderer() {
                    // Quality rendering hints are added to the renderer's existing hints, with
                    // text antialiasing turned off.
                    final ImageRenderer r = super.createRenderer();
                    final RenderingHints rh = r.getRenderingHints();
                    rh.add(new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY));
                    rh.add(new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
                    rh.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
                    rh.add(new RenderingHints(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY));
                    rh.add(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE));
                    rh.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
                    rh.add(new RenderingHints(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE));
                    rh.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON));
                    rh.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF));
                    r.setRenderingHints(rh);
                    return r;
                }
            };
        }
    };

    /**
     * Element 0 is the zoomed base image, or its wrapper; getResolutionVariant appends further
     * sizes.
     */
    private final List<Image> resolutionVariants = new ArrayList<>();
    private final URL iconUrl;
    private final ImageType imageType;
    private final String keySizeSufix;
    private final int baseWidth;
    private final int baseHeight;
    /**
     * Base size times the current zoom ratio; applyZoomMode recomputes it.
     */
    private float zoomedBaseWidth;
    private float zoomedBaseHeight;


    /**
     * Resolves the name under IMAGES_PATH through ImageFactory's class loader; a missing resource
     * gives a null URL.
     */
    SvgResizableIcon(String iconName, ImageType imageType, BaseSize baseSize) {
        this(ImageFactory.getClassLoader().getResource(IMAGES_PATH + iconName), imageType, baseSize);
    }


    SvgResizableIcon(URL iconUrl, ImageType imageType, BaseSize baseSize) {
        if (iconUrl == null) {
            throw new NoSuchIconException();
        }
        IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();

        this.iconUrl = iconUrl;
        this.imageType = imageType;
        // The suffix keeps the same SVG at different BaseSizes apart in the cache; it is empty for
        // the SVG's own size.
        this.keySizeSufix = baseSize == null ? "" : baseSize.name();
        ZoomMode zoomMode = themeManager.getCurrentZoomMode();
        // Runs before any cache read, so images rendered under another zoom mode are never reused.
        validateSourceCache(zoomMode);

        // Without a BaseSize the SVG is rendered once at its own size to measure it; under
        // STANDARD that image is stored under the URL key, which equals URL plus the empty suffix,
        // so the lookup below reuses it.
        if (baseSize == null) {
            byte[] svgBytes = loadSvgBytes(iconUrl);
            BufferedImage baseImg = constructBaseImage(svgBytes);
            baseWidth = baseImg.getWidth(null);
            baseHeight = baseImg.getHeight(null);
            if (zoomMode == ZoomMode.STANDARD) {
                cachedSourceBaseImages.put(iconUrl.toString(), baseImg);
            }
        } else {
            baseWidth = baseSize.getWidth();
            baseHeight = baseSize.getHeight();
        }

        // For example, a 16 px base with ratio 1.5 gives 24.0.
        zoomedBaseWidth = baseWidth * zoomMode.getRatio();
        zoomedBaseHeight = baseHeight * zoomMode.getRatio();

        // On a miss, including any non-STANDARD mode without a BaseSize, the SVG is rendered
        // directly at the zoomed size.
        BufferedImage sourceBaseImage = cachedSourceBaseImages.computeIfAbsent(iconUrl.toString() + keySizeSufix, k -> {
            byte[] svgBytes = loadSvgBytes(iconUrl);
            return constructScaledImage(svgBytes, zoomedBaseWidth, zoomedBaseHeight);
        });

        // STATIC images are used as they are; other types are wrapped in a DynamicBufferedImage
        // built with that type.
        resolutionVariants.add(imageType == ImageType.STATIC ? sourceBaseImage : new DynamicBufferedImage(sourceBaseImage, imageType));
        themeManager.addResizableIcon(this);
    }


    /**
     * Re-reads the zoom mode, rebuilds the source image for it and replaces every earlier variant
     * with that single image.
     */
    public void applyZoomMode() {
        ZoomMode zoomMode = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode();
        zoomedBaseWidth = baseWidth * zoomMode.getRatio();
        zoomedBaseHeight = baseHeight * zoomMode.getRatio();

        validateSourceCache(zoomMode);

        BufferedImage sourceBaseImage = cachedSourceBaseImages.computeIfAbsent(iconUrl.toString() + keySizeSufix, k -> {
            byte[] svgBytes = loadSvgBytes(iconUrl);
            return constructScaledImage(svgBytes, zoomedBaseWidth, zoomedBaseHeight);
        });

        resolutionVariants.clear();
        resolutionVariants.add(imageType == ImageType.STATIC ? sourceBaseImage : new DynamicBufferedImage(sourceBaseImage, imageType));
    }


    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        // Passing this multi-resolution image lets the Graphics choose a variant for the device
        // scale through getResolutionVariant.
        g.drawImage(this, x, y, c);
    }


    @Override
    public int getIconWidth() {
        // The cast truncates: 15 × 1.25 = 18.75 gives 18.
        return (int) zoomedBaseWidth;
    }


    @Override
    public int getIconHeight() {
        return (int) zoomedBaseHeight;
    }


    @Override
    public List<Image> getResolutionVariants() {
        // Returns a copy, so callers cannot change the internal list.
        return List.copyOf(resolutionVariants);
    }


    @Override
    protected Image getBaseImage() {
        return resolutionVariants.get(0);
    }


    @Override
    public Image getResolutionVariant(double destImageWidth, double destImageHeight) {
        // Fractional sizes round up: 24.3 × 24.0 becomes 25 × 24.
        int destImgWidthInt = (int) Math.ceil(destImageWidth);
        int destImgHeightInt = (int) Math.ceil(destImageHeight);

        for (Image rvImage : resolutionVariants) {
            // The width must match exactly, but the height may be larger; the first match in list
            // order wins.
            if (destImgWidthInt == rvImage.getWidth(null) && destImgHeightInt <= rvImage.getHeight(null)) {
                return rvImage;
            }
        }

        BufferedImage scaledSourceImage = cachedSourceScaledImages.computeIfAbsent(iconUrl.toString() + destImgWidthInt + " " + destImgHeightInt, k -> {
            byte[] svgBytes = loadSvgBytes(iconUrl);
            return constructScaledImage(svgBytes, destImgWidthInt, destImgHeightInt);
        });

        Image newVariant = imageType == ImageType.STATIC ? scaledSourceImage : new DynamicBufferedImage(scaledSourceImage, imageType);
        // Appending lets a later request for the same size be met by the loop above.
        resolutionVariants.add(newVariant);
        return newVariant;
    }


    /**
     * Keeps the two image maps tied to one zoom mode; raw bytes are kept, because they do not
     * depend on zoom.
     */
    private static void validateSourceCache(ZoomMode currentZoomMode) {
        if (currentZoomMode != cachedSourcesZoomMode) {
            cachedSourceBaseImages.clear();
            cachedSourceScaledImages.clear();
            cachedSourcesZoomMode = currentZoomMode;
        }
    }


    public static byte[] loadSvgBytes(URL iconUrl) {
        return cachedRawBytes.computeIfAbsent(iconUrl.toString(), k -> {
            try (InputStream is = iconUrl.openStream()) {
                return is.readAllBytes();
            } catch (IOException e) {
                LOGGER.error("Cannot load SVG icon: " + iconUrl.getPath(), e);
                return null;
            }
        });
    }


    private static BufferedImage constructBaseImage(byte[] rawBytes) {
        try {
            // Clears any size hints left by constructScaledImage on this thread's transcoder, so
            // the SVG renders at its own size.
            pngTranscoder.get().removeTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH);
            pngTranscoder.get().removeTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT);

            TranscoderInput input = new TranscoderInput();
            input.setInputStream(new ByteArrayInputStream(rawBytes));
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            TranscoderOutput output = new TranscoderOutput(ostream);
            pngTranscoder.get().transcode(input, output);
            // The PNG bytes are decoded by the Toolkit and then converted through
            // ImageFactory.toBufferedImage.
            Image image = Toolkit.getDefaultToolkit().createImage(ostream.toByteArray());
            return ImageFactory.toBufferedImage(image);

        } catch (TranscoderException e) {
            LOGGER.error("Svg icon transcoding error: ", e);
        }
        // Reached only after a transcoding error.
        return ImageFactory.NOT_FOUND_IMAGE;
    }


    private static BufferedImage constructScaledImage(byte[] rawBytes, float scaledWidth, float scaledHeight) {
        try {
            // These hints stay on this thread's transcoder until constructBaseImage removes them.
            pngTranscoder.get().addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, scaledWidth);
            pngTranscoder.get().addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, scaledHeight);

            TranscoderInput input = new TranscoderInput();
            input.setInputStream(new ByteArrayInputStream(rawBytes));
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            TranscoderOutput output = new TranscoderOutput(ostream);
            pngTranscoder.get().transcode(input, output);
            Image image = Toolkit.getDefaultToolkit().createImage(ostream.toByteArray());
            return ImageFactory.toBufferedImage(image);
            
        } catch (TranscoderException e) {
            LOGGER.error("Svg icon transcoding error: ", e);
        }
        return ImageFactory.NOT_FOUND_IMAGE;
    }


    /**
     * Unchecked exception thrown by the constructor when the icon URL is null.
     */
    public class NoSuchIconException extends RuntimeException {

    }


}
