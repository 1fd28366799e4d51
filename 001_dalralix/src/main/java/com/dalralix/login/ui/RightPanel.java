/*
 * Builds a fixed-size panel for the login dialog around a Batik SVG canvas. The canvas shows
 * either the provider's company logo, wrapped into an SVG document, or a bundled animation loaded
 * from the classpath. The constructor runs build once: it loads the document, places a static
 * image of it in the same grid cell as the canvas, and lays out a spacer, the links panel and a
 * filler inside the canvas. It then hands the document to the canvas. A renderer listener removes
 * the static image when the canvas finishes rendering, so the image only covers the time the SVG
 * takes to load. The theme and zoom hooks re-read UIManager colours and recompute the panel size
 * and spacer height.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.UIUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.util.XMLResourceDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGDocument;

public class RightPanel extends CommonPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(RightPanel.class);

    /**
     * Supplies the resources provider used for the logo, and is passed on to the image panel and
     * the links panel.
     */
    private LoginDialogController loginDialogController;

    /**
     * Created during field initialization, before the constructor body runs, so build can
     * configure it. It is both a child of this panel and the container for the spacer, links and
     * filler panels.
     */
    private JSVGCanvas svgCanvas = new JSVGCanvas();

    /**
     * Panel size at zoom ratio 1; getScaledSize multiplies both sides by the current zoom mode
     * ratio.
     */
    public static final Dimension INITIAL_SIZE = new Dimension(424, 384);

    private ImagePanel imagePanel;
    private JF4LinksPanel jf4LinksPanel;

    /**
     * Its height is recomputed on every zoom change in applyNewZoomForAnimationCanvas.
     */
    private CommonPanel spacerPanelBetweenUpperEdgeAndEnvironmentButtons;


    public RightPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }

    private void build() {
        
        spacerPanelBetweenUpperEdgeAndEnvironmentButtons = new CommonPanel();
        spacerPanelBetweenUpperEdgeAndEnvironmentButtons.setOpaque(false);

        svgCanvas.setFocusable(false);
        // ALWAYS_DYNAMIC makes Batik treat the document as dynamic even without scripts, which
        // animated SVG content needs.
        svgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // Use the company logo from the resources provider, otherwise the bundled animation
        SVGDocument svgDocument = getSVGDocument();
        
        // The static image is made from the same document at the scaled size. It occupies this
        // panel's cell (0,0) until the canvas has rendered.
        ImageExtractor imageExtractor = new ImageExtractor();
        Dimension scaledSize = getScaledSize();
        BufferedImage bufferedImage = imageExtractor.getBufferedImage(Float.valueOf(scaledSize.width), Float.valueOf(scaledSize.height), svgDocument);
        imagePanel = new ImagePanel(bufferedImage, loginDialogController);
        imagePanel.setBorder(null);

        // One constraints object is reused for every add below, so anchor and fill are set again
        // before each call.
        GridBagConstraints panelConstraints = new GridBagConstraints();
        panelConstraints.fill = GridBagConstraints.BOTH;
        panelConstraints.anchor = GridBagConstraints.PAGE_START;
        // The canvas gets its own grid so the spacer, links panel and filler are laid out on top
        // of the SVG.
        svgCanvas.setLayout(new GridBagLayout());
        GridBagLayoutHelper.add(0, 0, 1.0, 1.0, 1, 1, 0, 0, 0, 0, panelConstraints, this, imagePanel);

        panelConstraints.anchor = GridBagConstraints.PAGE_START;
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 0, 0, 0, 0, panelConstraints, svgCanvas, spacerPanelBetweenUpperEdgeAndEnvironmentButtons);
        
        jf4LinksPanel = new JF4LinksPanel(loginDialogController);
        panelConstraints.anchor =  GridBagConstraints.PAGE_START;
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, 1, 1.0, 0.0, 1, 1, 0, 0, 0, 0, panelConstraints, svgCanvas, jf4LinksPanel);
        
        
        panelConstraints.anchor = GridBagConstraints.PAGE_START;
        panelConstraints.fill = GridBagConstraints.BOTH;
        // The filler is the only canvas child passed 1.0 for both weights, where the spacer and
        // links panel get 0.0, so leftover height goes to it below the links.
        CommonPanel fillerPanel = new CommonPanel();
        fillerPanel.setOpaque(false);
        GridBagLayoutHelper.add(0, 2, 1.0, 1.0, 1, 1, 0, 0, 0, 0,
                panelConstraints, svgCanvas, fillerPanel);
        
        
        
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.PAGE_START;
        // The canvas shares cell (0,0) of this panel with the image panel added earlier.
        GridBagLayoutHelper.add(0, 0, 1.0, 1.0, 1, 1, 0, 0, 0, 0, gbc, this, svgCanvas);

        // Colours and sizes are applied before the document is set, so the first render uses the
        // current theme and zoom.
        applyNewThemeForAnimationCanvas();
        applyNewZoomForAnimationCanvas();

        // With a null document no listener is added, and the image panel stays in place.
        if (svgDocument != null) {

            svgCanvas.setDocument(svgDocument);

            svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
                @Override
                public void gvtRenderingCompleted(GVTTreeRendererEvent e) {

                    // drop the static image once the SVG has been rendered

                    remove(imagePanel);
                }
            });
        }

    }

    /**
     * Theme hook from CommonPanel; here only the canvas colours depend on the theme.
     */
    @Override
    public void applyNewTheme() {
        applyNewThemeForAnimationCanvas();
    }

    @Override
    public void applyZoomMode() {
        applyNewZoomForAnimationCanvas();
    }

    private void applyNewZoomForAnimationCanvas() {
        Dimension scaledSize = getScaledSize();

        // Pinning preferred, minimum and maximum to the same size keeps layout managers from
        // stretching or shrinking the panel.
        setPreferredSize(scaledSize);
        setMaximumSize(scaledSize);
        setMinimumSize(scaledSize);
        
        float zoomRatio = UIUtil.getZoomRatio();
        
        // The spacer uses UIUtil's zoom ratio, while the panel size uses the theme manager's zoom
        // mode ratio. For example, ratio 1.5 gives (56 + 5) * 1.5 = 91.5, truncated to 91 px.
        int spacerHeight = (int)((UIElementsLayout.VERTICAL_SPACE_BETWEEN_UPPER_EDGE_AND_ENVIRONMENT_BUTTONS + 5) * zoomRatio);
        spacerPanelBetweenUpperEdgeAndEnvironmentButtons.setAllSizesNoAutoScale(new Dimension(10, spacerHeight));

        // Revalidation and repaint are queued on the event dispatch thread, spacer first and then
        // this panel, so the new sizes apply after the current event completes.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                
                
                spacerPanelBetweenUpperEdgeAndEnvironmentButtons.revalidate();
                spacerPanelBetweenUpperEdgeAndEnvironmentButtons.repaint();
                
                
                revalidate();
                repaint();
            }
        });
        
        
    }

    /*--------------------------- Appearance Management ------------------------------*/
    private void applyNewThemeForAnimationCanvas() {
        // Both colours are read from the look-and-feel defaults on each call, so the canvas
        // follows whichever theme is active.
        String lafPropertyBackground = "CommonPanel.background";
        String lafPropertyForeground = "CommonPanel.foreground";
        svgCanvas.setBackground(UIManager.getColor(lafPropertyBackground));
        svgCanvas.setForeground(UIManager.getColor(lafPropertyForeground));
    }

    /*------------------------- End of Appearance Management ---------------------------*/

    private Dimension getScaledSize() {

        IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
        IAppearanceThemeManager.ZoomMode currentZoomMode = appearanceThemeManager.getCurrentZoomMode();

        float ratio = currentZoomMode.getRatio();
        
        // Casting truncates: ratio 1.25 gives 530 x 480, and ratio 1.1 gives 466 x 422.
        Dimension scaledSize = new Dimension((int) (INITIAL_SIZE.width * ratio), (int) (INITIAL_SIZE.height * ratio));
        
        return scaledSize;
    }

    /**
     * Returns the logo document, else the bundled animation, else null. The factory uses the XML
     * parser class that Batik reports.
     */
    private SVGDocument getSVGDocument() {

        SVGDocument svgDocument = null;
        
        String parser = null;
        SAXSVGDocumentFactory factory = null;
        
        // The context class loader finds the bundled animation on the classpath, both in the else
        // branch and in the fallback.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        
        try {
            parser = XMLResourceDescriptor.getXMLParserClassName();
            factory = new SAXSVGDocumentFactory(parser);
            
            IResourcesProvider resourcesProvider = loginDialogController.getResourcesProvider();
            if (resourcesProvider != null) {
                // The provider holds the logo as an icon: its image goes into an SVG document as a
                // PNG. A null logo throws NullPointerException here. That lands in the
                // catch below, which falls back to the bundled animation. A non-SVG document fails
                // the cast and falls back the same way.
                ImageIcon companyLogoIcon = resourcesProvider.getCompanyLogo();
                // The icon is copied into an ARGB image so its pixels can be encoded as PNG. An
                // icon with zero width or height makes this constructor throw, which also ends in
                // the fallback.
                BufferedImage logoImage = new BufferedImage(companyLogoIcon.getIconWidth(), companyLogoIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                logoImage.createGraphics().drawImage(companyLogoIcon.getImage(), 0, 0, null);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(logoImage, "png", png);
                // The PNG travels as a base64 data URI inside a minimal SVG sized to the logo.
                // %1$d and %2$d reuse the width and height, and %s takes the third argument, the
                // encoded bytes.
                byte[] companyLogo = String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"%d\" height=\"%d\">"
                        + "<image width=\"%1$d\" height=\"%2$d\" xlink:href=\"data:image/png;base64,%s\"/></svg>", logoImage.getWidth(), logoImage.getHeight(),
                        Base64.getEncoder().encodeToString(png.toByteArray())).getBytes(StandardCharsets.UTF_8);
                ByteArrayInputStream bais = new ByteArrayInputStream(companyLogo);
                svgDocument = (SVGDocument) factory.createDocument(null, bais);
            } else {
                // try-with-resources closes the classpath stream once parsing is done.
                try (InputStream in = classLoader.getResourceAsStream("rc/images/initial_animation.svg");) {
                    svgDocument = (SVGDocument) factory.createDocument(null, in);
               } 
            }


        } catch (Exception e) {
            // Any failure in the logo path is logged, and then the bundled animation is tried
            // again. If the parser or factory could not be created, factory is still null, this
            // retry fails too, and the method returns null.
            LOGGER.error(e.getMessage(), e);
            try (InputStream in = classLoader.getResourceAsStream("rc/images/initial_animation.svg");) {
                svgDocument = (SVGDocument) factory.createDocument(null, in);
           } catch (Exception ee) {
               LOGGER.error(ee.getMessage(), ee);
           }
        } 

        return svgDocument;
    }
}
