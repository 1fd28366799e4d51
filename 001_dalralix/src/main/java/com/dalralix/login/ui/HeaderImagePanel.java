/*
 * Shows the company logo supplied by the controller's resource provider in a single opaque label
 * that fills the whole panel. The panel registers itself with the appearance theme manager so that
 * theme changes reach applyNewTheme.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderImagePanel extends CommonPanel implements IAppearanceThemeObservable {

	private static final Logger LOGGER = LoggerFactory.getLogger(HeaderImagePanel.class);

	private JLabel pictureHolder;
	private LoginDialogController loginDialogController;
	private Image companyLogoImage;

	public HeaderImagePanel(LoginDialogController loginDialogController) {
		this.loginDialogController = loginDialogController;
		this.build();
        // Registration happens after build, so any theme callback finds pictureHolder already
        // created.
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

	private void build() {
        this.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

		this.pictureHolder = new JLabel();
		pictureHolder.setOpaque(true);

        this.setImage();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        GridBagLayoutHelper.add(0, 0, 1.0, 1.0, 0, 0, 0, 0, 0, 0, gbc, this, pictureHolder);

		// Runs the zoom hook once at the end of build, so the panel starts in the same state a
		// later zoom change would give it.
		this.applyZoomMode();
    }

	/**
	 * A null provider or a null logo leaves the current icon unchanged. Exceptions are logged and
	 * swallowed, so the label may remain without an icon.
	 */
	public void setImage() {

        try {
            IResourcesProvider resourcesProvider = loginDialogController.getResourcesProvider();
            if (resourcesProvider != null) {
                companyLogoImage = resourcesProvider.getCompanyLogo();
                if (companyLogoImage != null) {
                    pictureHolder.setIcon(new ImageIcon(companyLogoImage));
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

	@Override
	public void applyZoomMode() {
		applyColors();
	}

    @Override
    public void applyNewTheme() {
        applyColors();
    }

    private void applyColors() {
    }

}
