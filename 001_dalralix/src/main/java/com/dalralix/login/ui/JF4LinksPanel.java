package com.dalralix.login.ui;

import com.dalralix.login.controller.IPlatformLanguageListener;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.label.JLocalizableLinkLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.RegisterDemoUrlProvider;
import com.dalralix.login.util.UIUtil;
import com.dalralix.login.utils.DesktopApi;
import com.dalralix.login.utils.ObjectUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>"open demo"</code> | <code>"open LIVE"</code> panel.<br/>
 * The side indents of the panel are scaled with the zoom ratio and shrunk
 * when the <code>"open demo"</code> text gets wider than its base width.
 *
 */
public class JF4LinksPanel extends CommonPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(JF4LinksPanel.class);

    // base indents at a zoom ratio of 1
    private final int BASE_LEFT_MARGIN = 150;
    private final int BASE_RIGHT_MARGIN = 50;
    // The base text width of the <open DEMO> link
    private final int BASE_TEXT_WIDTH = 74;

    private JLocalizableLinkLabel openDemo = null;
    private JLocalizableLinkLabel openLive = null;

    private LoginDialogController loginDialogController = null;

    private AdvancedSettingsDialog advancedSettingsDialog = null;

    private boolean componentsEnabled = true;

    private IPlatformLanguageListener platformLanguageListener;

    private RegisterDemoUrlProvider registerDemoUrlProvider = new RegisterDemoUrlProvider();

    private String currentRegisterDemoUrl = null;
    private String currentRegisterLiveUrl = null;

    private JPanel leftIndentPanel = null;
    private JPanel rightIndentPanel = null;

    public JF4LinksPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }

    /**
     * Builds the panel
     */
    private void build() {
        try {
            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();

            setOpaque(false);

            openDemo = new JLocalizableLinkLabel("open.demo");
            openDemo.setBorder(getLabelBorder());
            openDemo.setLafPropertyForeground(null);
            openDemo.setAlwaysUpperText(true);
            openDemo.setOpaque(false);
            openDemo.applyNewTheme();
            openDemo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            openDemo.setFocusable(true);
            openDemo.setBorderOnFocusMode(false);
            openDemo.setToolTipText("tooltip.open.demo");
            openDemo.setForegroundColorForDarkTheme(null);
            openDemo.setForegroundColorForDefaultTheme(null);
            openDemo.setMouseEnteredForegroundColor(null);

            openLive = new JLocalizableLinkLabel("open.live");
            openLive.setBorder(getLabelBorder());
            Color foregroundColorDarkTheme = new Color(0xF0, 0x3C, 0x45);
            Color foregroundColorWhiteTheme = new Color(0xF0, 0x3C, 0x45);
            openLive.setForegroundColorForDarkTheme(foregroundColorDarkTheme);
            openLive.setForegroundColorForDefaultTheme(foregroundColorWhiteTheme);
            openLive.setMouseEnteredForegroundColor(foregroundColorWhiteTheme);
            openLive.setLafPropertyForeground(null);
            openLive.setAlwaysUpperText(true);
            openLive.setOpaque(false);
            openLive.applyNewTheme();
            if (registerDemoUrlProvider.isOpenLiveUrlPresent()) {
                openLive.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            openLive.setFocusable(true);
            openLive.setBorderOnFocusMode(false);
            openLive.setToolTipText("tooltip.open.live");
            if (!registerDemoUrlProvider.isOpenLiveUrlPresent()) {
                openLive.setVisible(false);
            }

            // add controls
            // left indent panel
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            leftIndentPanel = new CommonPanel();
            leftIndentPanel.setOpaque(false);
            GridBagLayoutHelper.add(0, 0, 0d, 0d, 1, 1, 0, 0, 0, 0, gbc, this, leftIndentPanel);
            // open LIVE button
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            // LIVE is anchored to the start of its cell and DEMO to the end, so the two links sit
            // against the left and right indents.
            GridBagLayoutHelper.add(1, 0, 1d, 0d, 1, 1, 0, 0, 0, 0, gbc, this, openLive);
            // open DEMO button
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_END;
            GridBagLayoutHelper.add(2, 0, 1d, 0d, 1, 1, 0, 0, 0, 0, gbc, this, openDemo);
            // right indent panel
            rightIndentPanel = new CommonPanel();
            rightIndentPanel.setOpaque(false);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_END;
            GridBagLayoutHelper.add(3, 0, 0d, 0d, 1, 1, 0, 0, 0, 0, gbc, this, rightIndentPanel);

            // initialize registers the listeners, so it runs only after both links exist.
            // applyMargins needs the indent panels created above.
            initialize();

            applyMargins();

        } catch (Throwable e) {
            // Any failure while building is only logged. The panel then keeps whatever was added
            // so far, and has no listeners if the failure came before initialize.
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void initialize() {
        boolean showRegisterDemoUrl = registerDemoUrlProvider.isShowRegisterDemoUrl();
        setVisibleOfregisterNewDemo(showRegisterDemoUrl);
        addListeners();
    }

    private void addListeners() {
        openDemo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Both URLs stay null until the controller first reports a language, so a click
                // before that only logs an error. A click while the links are disabled is ignored
                // silently, but a missing URL is still logged.
                if (!ObjectUtils.isNullOrEmpty(currentRegisterDemoUrl)) {
                    if (componentsEnabled) {
                        openBrowser(currentRegisterDemoUrl);
                    }

                } else {
                    LOGGER.error("Cannot open the <register DEMO> page, the currentRegisterDemoUrl is null or empty.");
                }
            }
        });
        openLive.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!ObjectUtils.isNullOrEmpty(currentRegisterLiveUrl)) {
                    if (componentsEnabled) {
                        openBrowser(currentRegisterLiveUrl);
                    }
                } else {
                    LOGGER.error("Cannot open the <open LIVE> page, the <jnlp.open.live.url> is null or empty.");
                }
            }
        });

        // When the register link is hidden, the DEMO URL is not refreshed and keeps whatever an
        // earlier language set. An exception is only logged; if the LIVE lookup fails, the DEMO
        // URL is already updated and the LIVE URL keeps its previous value.
        platformLanguageListener = new IPlatformLanguageListener() {
            @Override
            public void languageSelected(Language language) {
                try {
                    // "Open DEMO" visibility
                    boolean showRegisterDemoUrl = registerDemoUrlProvider.isShowRegisterDemoUrl();
                    // current DEMO url setup
                    if (showRegisterDemoUrl) {
                        currentRegisterDemoUrl = registerDemoUrlProvider.getUrl(language);
                    }
                    // current LIVE url setup
                    currentRegisterLiveUrl = registerDemoUrlProvider.getOpenLiveUrl(language);
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        };

        loginDialogController.addPlatformLanguageListener(platformLanguageListener);
    }

    /**
     * Opens a specified url in the default browser
     *
     * @param url the url to open
     */
    private void openBrowser(String url) {
        boolean standAloneDialogMode = loginDialogController.isStandAloneDialogMode();
        DesktopApi.browse(url, standAloneDialogMode);
    }

    /**
     * Advanced settings dialog
     *
     * @return the AdvancedSettingsDialog
     */
    public AdvancedSettingsDialog getAdvancedSettingsDialog() {
        return advancedSettingsDialog;
    }

    /**
     * Sets availability of the "open" links.
     *
     * @param enabled whether the links should be enabled
     */
    public void setComponentsEnabled(boolean enabled) {
        this.componentsEnabled = enabled;
        // open demo
        openDemo.setEnabled(enabled);
        // The LIVE link is touched only when its URL exists; otherwise it stays hidden and
        // disabled state is never applied to it.
        openDemo.setFocusable(enabled);
        // LIVE
        if (registerDemoUrlProvider.isOpenLiveUrlPresent()) {
            openLive.setEnabled(enabled);
            openLive.setFocusable(enabled);
        }
    }

    private void setVisibleOfregisterNewDemo(boolean visible) {
        openDemo.setVisible(visible);
    }

    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        // Runs after the superclass step, so the margins are recomputed from the link's current
        // text and font, and fresh borders replace the old ones.
        applyMargins();
        applyBorders();
    }

    /**
     * Applies new borders with scale factors to both links.
     */
    private void applyBorders() {
        openDemo.setBorder(getLabelBorder());
        openLive.setBorder(getLabelBorder());
    }

    /**
     * Applies to the panel new indents and requests repainting of the panel.
     */
    private void applyMargins() {
        // all indent panels have the same height
        int height = 10;
        // 1) compute a zoom (proportionate) ratio
        float zoomRatio = UIUtil.getZoomRatio();
        // 2) compute indents
        int leftMargin = (int) (BASE_LEFT_MARGIN * zoomRatio);
        int rightMargin = (int) (BASE_RIGHT_MARGIN * zoomRatio);

        // to avoid overflowing open LIVE (don't depend on the indents, buttons
        // are located in a horizontal line)
        // 3) get a real width
        int textWidth = getTextWidth(openDemo.getText(), openDemo.getFont());
        // 4) compute a new ratio
        float ratio = (BASE_TEXT_WIDTH * zoomRatio) / textWidth;
        // The shrink applies only when the measured link text is wider than the zoomed base width;
        // a text that fits keeps the plain zoomed margins. An empty text measures 0 wide, which
        // with a positive zoom ratio gives an infinite float ratio, so it also keeps them.
        if (ratio < 1f) {
            leftMargin *= ratio;
            // Worked example at zoom 1 with a 148-pixel text: ratio 0.5, margins 75 and 25, x1 =
            // 148, x2 = 100, so the left margin drops by 48 to 27 while the right one stays 25.
            // The right margin is only scaled; all further shrinking comes out of the left indent.
            rightMargin *= ratio;
            // compute the doubled overflow of the link text
            int x1 = (int) (textWidth - BASE_TEXT_WIDTH * zoomRatio) * 2;
            // compute a decreased value for indents (add all side indents)
            int x2 = (int) (BASE_LEFT_MARGIN * zoomRatio * (1f - ratio)) + (int) (BASE_RIGHT_MARGIN * zoomRatio * (1f - ratio));
            // compute a width difference between 'real' links and 'recommended'
            // links plus the computed outer indents
            leftMargin -= (x1 - x2);
            // A wide enough text makes the subtraction negative, so it is clamped and the indent
            // panel never gets a negative width.
            if (leftMargin < 0) {
                leftMargin = 0;
            }
        }

        // 5) set new sizes to the indent panels
        // left indent
        leftIndentPanel.setPreferredSize(new Dimension(leftMargin, height));
        // Preferred, minimum and maximum are set equal so GridBagLayout keeps the indent at
        // exactly this width even when space is short, where it would otherwise fall back to the
        // minimum size.
        leftIndentPanel.setMinimumSize(new Dimension(leftMargin, height));
        leftIndentPanel.setMaximumSize(new Dimension(leftMargin, height));
        // right indent
        rightIndentPanel.setPreferredSize(new Dimension(rightMargin, height));
        rightIndentPanel.setMinimumSize(new Dimension(rightMargin, height));
        rightIndentPanel.setMaximumSize(new Dimension(rightMargin, height));

        // run on the Event Dispatch Thread
        SwingUtilities.invokeLater(() -> {
            // 6) request to re-layout components in their containers
            revalidate();
            // 7) request repainting of the panel
            repaint();
        });
    }

    /**
     * Obtains a border for links
     *
     * @return the compound border for a link
     */
    private Border getLabelBorder() {
        // A new compound border is built on every call, so each link gets its own instance. The
        // inner empty border adds a fixed 10-pixel left inset.
        return BorderFactory.createCompoundBorder(new CircleBorder(4, Color.RED),
                BorderFactory.createEmptyBorder(0, 10, 0, 0));
    }

    /**
     * Gets a predicted text width
     *
     * @param text the specified text
     * @param font the the specified font for the text
     * @return the text width
     */
    private int getTextWidth(String text, Font font) {
        // Measuring with an identity transform, antialiasing and fractional metrics makes the
        // width independent of the screen device; the fractional width is truncated.
        AffineTransform affinetransform = new AffineTransform();
        FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
        int textwidth = (int) (font.getStringBounds(text, frc).getWidth());
        return textwidth;
    }

}
