package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.UIUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.SwingUtilities;

/**
 * Left panel that holds left indent panel and login form container
 *
 */
public class LeftPanel extends CommonPanel {

    private static final long serialVersionUID = 1L;

    private CommonPanel leftIndentPanel;
    private CommonPanel loginPanel;

    private LoginDialogController loginDialogController;

    public LeftPanel(CommonPanel leftIndentPanel, CommonPanel loginPanel,
                     LoginDialogController loginDialogController) {
        this.leftIndentPanel = leftIndentPanel;
        this.loginPanel = loginPanel;
        this.loginDialogController = loginDialogController;
        // The panel registers itself with the controller before its layout is built.
        this.loginDialogController.setLeftPanel(this);
        build();
    }

    /**
     * Adds all components into the panel and sets appropriate displaying mode
     */
    private void build() {
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // 1) left side indent
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.PAGE_START;
        GridBagLayoutHelper.add(0, 0, 0d, 0d, 1, 1, 0, 0, 0, 0, gbc, this, leftIndentPanel);

        // 2) login
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.PAGE_START;
        GridBagLayoutHelper.add(1, 0, 0d, 0d, 1, 1, 0, 0, 0, 0, gbc, this, loginPanel);

        // 3) spring panel
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.PAGE_START;
        // This filler spans both columns of the second row and takes all spare space in both
        // directions. That keeps the indent and the login form pinned to the top left at their own
        // sizes.
        GridBagLayoutHelper.add(0, 1, 1d, 1d, 2, 1, 0, 0, 0, 0, gbc, this, new CommonPanel());

        // The indent is sized once here; applyZoomMode repeats it after every zoom change.
        changeZoomMode();
    }

    @Override
    public void applyZoomMode() {
        super.applyZoomMode();

        changeZoomMode();
    }

    /**
     * Changes components' state and sets appropriate displaying mode.
     */
    private void changeZoomMode() {
        // 1) compute a zoom (proportionate) ratio
        float zoomRatio = UIUtil.getZoomRatio();
        // 2) compute a new left side indent
        int leftSideIndent = (int) (64 * zoomRatio);

        // 3) set a new size to the left indent panel
        leftIndentPanel.setAllSizesNoAutoScale(new Dimension(leftSideIndent, 10));

        // At zoom 1.5 the indent becomes (int) (64 * 1.5) = 96 pixels wide, height 10. The
        // relayout and repaint are deferred to the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // 4) request to re-layout components in their containers
                leftIndentPanel.revalidate();
                // 5) request repainting of the panel
                leftIndentPanel.repaint();
            }
        });
    }

}
