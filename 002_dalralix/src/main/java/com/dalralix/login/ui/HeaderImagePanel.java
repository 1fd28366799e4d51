/*
 * Displays a company logo in a label that fills the panel, with the label's background taken from
 * the look-and-feel key "CommonPanel.background". The logo is loaded once, from the controller's
 * resources provider or from a bundled image path when no provider exists. On theme and zoom
 * changes, applyColors rebuilds the shown icon from that stored image. The panel registers itself
 * with the appearance theme manager when it is constructed.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.utils.ImageUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderImagePanel extends CommonPanel implements IAppearanceThemeObservable {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HeaderImagePanel.class);
	
	private JLabel pictureHolder;
	private LoginDialogController loginDialogController;
	private ImageIcon companyLogoImageIcon;
	
	
	public HeaderImagePanel(LoginDialogController loginDialogController) {
		super();
		this.loginDialogController = loginDialogController;
		build();
		
		// Registration happens after build, so pictureHolder and the logo icon already exist
		// before any theme callback can reach applyColors.
		UICoreServiceProvider.getAppearanceThemeManager()
				.addAppearanceThemeChangeListener(this);
	}

	private void build() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		pictureHolder = new JLabel();
		// JLabel is not opaque by default, so without this the background colour set in
		// applyColors would not be painted.
		pictureHolder.setOpaque(true);
		
		// setImage must run before applyZoomMode because applyColors dereferences
		// companyLogoImageIcon.
		setImage();
		
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		

		// Weights of 1 in both directions, together with fill BOTH, let the label take all of the
		// panel's space.
		GridBagLayoutHelper.add(0, 0, 1D, 1D, 0, 0, 0, 0, 0, 0,
				constraints, this, pictureHolder);
		
		applyZoomMode();
	}
	
	public void setImage() {
		try {
			IResourcesProvider mainResourceProvider = this.loginDialogController.getResourcesProvider();
			if (mainResourceProvider != null) {
				companyLogoImageIcon = mainResourceProvider
						.getCompanyLogo();
			} else {
				// The bundled fallback is used when the controller has no resources provider.
				companyLogoImageIcon = ImageUtils.createImageIcon("rc/images/DC_logo_100_no_offset.png");	
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// In the catch block, the fallback is loaded only if no icon is held yet, so a logo
			// from an earlier successful call is kept.
			if (companyLogoImageIcon == null) {
				companyLogoImageIcon = ImageUtils.createImageIcon("rc/images/DC_logo_100_no_offset.png");
			}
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
		Color color = UIManager.getColor("CommonPanel.background");
		pictureHolder.setBackground(color);
		// Each call resizes the stored original, never the previous resized icon, so repeated
		// theme or zoom changes do not compound the scaling.
		Image originalImage = companyLogoImageIcon.getImage();
		Image resizedImage = ImageFactory.getResizedImage(originalImage,  
				ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null, ImageFactory.PREV_DEFAULT_IMAGE_RATIO);
		ImageIcon resizedIcon = new ImageIcon(resizedImage);
		pictureHolder.setIcon(resizedIcon);
	}
	
}
