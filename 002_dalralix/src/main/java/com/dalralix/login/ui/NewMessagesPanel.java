/*
 * Displays one login dialog message at a time as a right-aligned label, sized to a single line of
 * the theme's label font. Each add call replaces the stored LoginDialogMessageBean and redraws it.
 * localize and theme changes redraw from that stored bean, and zoom changes also recompute the
 * line height first. The panel registers itself with the controller as the messages target. Sizing
 * waits until the panel has a Graphics, retrying on the event queue until one is available.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.localization.Localizable;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.ui.table.LoginDialogMessageBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewMessagesPanel extends CommonPanel implements Localizable, ILoginDialogMessage {

    private static Logger LOGGER = LoggerFactory.getLogger(NewMessagesPanel.class);
    
    public static final Color WARN_COLOR        = new Color(250, 240, 190);
    public static final Color ERR_COLOR         = new Color(255, 0, 0);
    public static final Color INFOCLIENT_COLOR  = new Color(0, 0, 0);
    public static final Color NOTIFCLIENT_COLOR = new Color(168, 228, 249);
    
    private LoginDialogController loginDialogController;
    
    private JLocalizableLabel messageLabel = null;

    /**
     * The only message kept. Every add replaces it, and clear sets it to null, after which redraws
     * do nothing.
     */
    private LoginDialogMessageBean loginDialogMessageBean;
    
    public NewMessagesPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }
    
    private void build() {

        // Sizing is deferred to the event thread because getGraphics returns null while the panel
        // is not yet displayable, which is the case while the constructor runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                changePanelSize();
            }
        });

        // A single space rather than empty text keeps the label's preferred height at one text
        // line while no message is shown.
        messageLabel = new JLocalizableLabel(" ");
        
        this.setLayout(new GridBagLayout());
        
        GridBagConstraints constraints = new GridBagConstraints();
        
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        // filler label
        GridBagLayoutHelper.add(0, 0, 1, 0, 1, 1, 0, 0, 0, 0, constraints, this, new JLabel());

        // With NONE and LINE_END, the label keeps its preferred width and sits at the trailing
        // edge, leaving the empty label to its left.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LINE_END;
        GridBagLayoutHelper.add(1, 0, 0, 0, 1, 1, 0, 0, 0, 0, constraints, this, messageLabel);
        
        // Registers this panel with the controller during construction, before LoginPanel makes
        // its own set calls.
        loginDialogController.setLoginDialogMessagesImpl(this);
    }
    
    /**
     * Sets the minimum and preferred height to one line of CommonLabel.font from the theme
     * manager. For a font whose metrics report a height of 14, the panel asks for 10 by 14. The
     * width of 10 is nominal, since LoginPanel stretches this panel horizontally. Any exception is
     * logged and the size is left unchanged.
     */
    private void changePanelSize() {
        
        try {
            
            Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font");
            Graphics graphics = this.getGraphics();
            
            if (graphics == null) {
                // not displayable yet, retry later and relayout the window
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        changePanelSize();
                        Window window = loginDialogController.getWindow();
                        window.revalidate();
                        window.repaint();
                        window.pack();
                    }
                });
            } else {
                final FontMetrics fontMetrics = graphics.getFontMetrics(font);
                int height = fontMetrics.getHeight();

                this.setMinimumSize(new Dimension(10, height));
                this.setPreferredSize(new Dimension(10, height));
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }
    
    /**
     * A theme change can change UIManager's CommonLabel.defaultForeground, so the message is
     * redrawn to pick up the new colour.
     */
    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        displayMessage();
    }

    /**
     * Zoom may change the theme font, so the line height is recomputed before the message is
     * redrawn.
     */
    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        changePanelSize();
        displayMessage();
    }
    
    /**
     * Messages with no type are treated as info.
     */
    @Override
    public void addMessage(String message) {
        addInfoMessage(message);
    }

    @Override
    public void addInfoMessage(String message) {
        loginDialogMessageBean = new LoginDialogMessageBean(message, LoginDialogMessageBean.LoginDialogMessageType.INFO);
        displayMessage();
    }

    @Override
    public void addErrorMessage(String message) {
        loginDialogMessageBean = new LoginDialogMessageBean(message, LoginDialogMessageBean.LoginDialogMessageType.ERROR);
        displayMessage();
    }

    @Override
    public void addInfoMessage(String message, Object[] loginDialogMessageParams) {
        loginDialogMessageBean = new LoginDialogMessageBean(message, LoginDialogMessageBean.LoginDialogMessageType.INFO, loginDialogMessageParams);
        displayMessage();
    }

    @Override
    public void addErrorMessage(String message, Object[] loginDialogMessageParams) {
        loginDialogMessageBean = new LoginDialogMessageBean(message, LoginDialogMessageBean.LoginDialogMessageType.ERROR, loginDialogMessageParams);
        displayMessage();
    }

    /**
     * A blank space instead of empty text keeps the one-line height. Dropping the bean means
     * localize and theme changes show nothing until the next add.
     */
    @Override
    public void clear() {
        messageLabel.setText(" ");
        loginDialogMessageBean = null;
    }
    
    @Override
    public void localize() {
        displayMessage();
    }
    
    /**
     * Re-applies the stored key and parameters to the label. The parameters go first, so the label
     * already holds them when it receives the key.
     */
    private void displayMessage() {
        if (loginDialogMessageBean == null) {
            return;
        }
        
        String resultMessageToDisplay = loginDialogMessageBean.getMessageKey();
        Object[] messageParameters = loginDialogMessageBean.getMessageParameters();
        messageLabel.setTextKeyParams(messageParameters);
        messageLabel.setText(resultMessageToDisplay);

        // Only errors not also flagged as warnings turn red. Info messages and warnings use the
        // theme's default label foreground, which is read again on each call so theme switches
        // take effect.
        if (!loginDialogMessageBean.isWarning() && loginDialogMessageBean.isError()) {
            messageLabel.setForeground(ERR_COLOR);
        } else {
            Color resetForeground = UIManager.getColor("CommonLabel.defaultForeground");
            messageLabel.setForeground(resetForeground);
        }
    }
}
