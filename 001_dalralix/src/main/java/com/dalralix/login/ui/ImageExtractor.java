/*
 * Rasterizes SVG, supplied either as an SVGDocument or as a context-classpath resource, into a
 * BufferedImage. Batik transcodes the SVG to PNG bytes in memory, and ImageIO then decodes those
 * bytes back into an image. Width and height are optional Batik hints; null leaves the size to the
 * SVG itself. Any failure is logged and returns null instead of throwing.
 */
package com.dalralix.login.ui;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.batik.gvt.renderer.ImageRenderer;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGDocument;

public class ImageExtractor {

    private final static Logger LOGGER = LoggerFactory.getLogger(ImageExtractor.class);

    /**
     * Shorthand that renders the document at its own size by passing null for both dimensions.
     */
    public BufferedImage getBufferedImage(SVGDocument svgDocument) {
        return getBufferedImage(null, null, svgDocument);
    }

    /**
     * A null document returns null without attempting a transcode. Otherwise the PNG is written to
     * a byte buffer and read back, and any exception from either step is logged and yields null.
     */
    public BufferedImage getBufferedImage(Float width, Float height, SVGDocument svgDocument) {
        if (svgDocument != null) {
            try {
                ByteArrayOutputStream imageAsBaos = getPngImageAsBaos(width, height, svgDocument);
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageAsBaos.toByteArray()));
                return image;
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            return null;
        }
        return null;
    }

    public BufferedImage getBufferedImage(Float width, Float height, String pathToImage) {
        try {
            // pathToImage names the resource that is loaded
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Try-with-resources closes the resource stream once decoding finishes. An exception
            // from loading, transcoding or decoding falls through to the outer catch and yields
            // null.
            try (InputStream in = classLoader.getResourceAsStream(pathToImage)) {
                ByteArrayOutputStream imageAsBaos = getPngImageAsBaos(width, height, in);
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageAsBaos.toByteArray()));
                return image;
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Each call uses a fresh transcoder, so size hints never carry over between images. Only the
     * hints that were actually given are set.
     */
    private ByteArrayOutputStream getPngImageAsBaos(Float width, Float height, InputStream is) throws Exception {
        ByteArrayOutputStream baosOfPngImage = new ByteArrayOutputStream();
        TranscoderInput transcoderInput = new TranscoderInput(is);
        TranscoderOutput transcoderOutput = new TranscoderOutput(baosOfPngImage);
        CustomPNGTranscoder customPNGTranscoder = new CustomPNGTranscoder();
        if (width != null) {
            customPNGTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, width);
        }
        if (height != null) {
            customPNGTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, height);
        }
        customPNGTranscoder.transcode(transcoderInput, transcoderOutput);
        return baosOfPngImage;
    }

    /**
     * Same steps as the stream overload, but the Batik input wraps an already parsed document.
     */
    private ByteArrayOutputStream getPngImageAsBaos(Float width, Float height, SVGDocument svgDocument) throws Exception {
        ByteArrayOutputStream baosOfPngImage = new ByteArrayOutputStream();
        TranscoderInput transcoderInput = new TranscoderInput(svgDocument);
        TranscoderOutput transcoderOutput = new TranscoderOutput(baosOfPngImage);
        CustomPNGTranscoder customPNGTranscoder = new CustomPNGTranscoder();
        if (width != null) {
            customPNGTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, width);
        }
        if (height != null) {
            customPNGTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, height);
        }
        customPNGTranscoder.transcode(transcoderInput, transcoderOutput);
        return baosOfPngImage;
    }

    /**
     * Changes only the renderer's hints and leaves the rest of the PNG transcoding as Batik does
     * it.
     */
    private static class CustomPNGTranscoder extends PNGTranscoder {

        public CustomPNGTranscoder() {
        }

        @Override
        protected ImageRenderer createRenderer() {
            // Starts from the hints of the renderer Batik creates and adds to them, then sets the
            // merged set back on the renderer.
            ImageRenderer r = super.createRenderer();

            RenderingHints rh = r.getRenderingHints();
            rh.add(new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY));
            rh.add(new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
            rh.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
            rh.add(new RenderingHints(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY));
            rh.add(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE));
            rh.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
            rh.add(new RenderingHints(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE));

            // Fractional metrics are on while text antialiasing is off, whereas shapes are
            // antialiased through KEY_ANTIALIASING above.
            rh.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON));
            rh.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF));
            r.setRenderingHints(rh);
            return r;
        }
    }
}
