/*
 * Stacks three rows in one GridBag column: a transparent spacer, a JF4LinksPanel, and a
 * transparent filler that takes the remaining vertical space. paintComponent draws a BufferedImage
 * at the top-left corner beneath them. The spacer height follows the zoom ratio and is recomputed
 * on each zoom change.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.UIUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class ImagePanel extends CommonPanel {

	private static final long serialVersionUID = 1L;
	private BufferedImage bufferedImage;
	private LoginDialogController loginDialogController;
	private JF4LinksPanel jf4LinksPanel;
	private CommonPanel spacerPanelBetweenUpperEdgeAndEnvironmentButtons;

	/**
	 * The image may be null, in which case only the normal panel background is painted.
	 */
	public ImagePanel(BufferedImage bufferedImage, LoginDialogController loginDialogController) {
		this.bufferedImage = bufferedImage;
		this.loginDialogController = loginDialogController;
		this.build();
	}

	private void build() {
		spacerPanelBetweenUpperEdgeAndEnvironmentButtons = new CommonPanel();
		spacerPanelBetweenUpperEdgeAndEnvironmentButtons.setOpaque(false);

		this.setLayout(new GridBagLayout());

		jf4LinksPanel = new JF4LinksPanel(loginDialogController);

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this,
				spacerPanelBetweenUpperEdgeAndEnvironmentButtons);

		GridBagLayoutHelper.add(0, 1, 1.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, jf4LinksPanel);

		// With weighty 1.0 in the last row, the filler absorbs extra height and keeps the spacer
		// and links panel pinned to the top.
		CommonPanel fillerPanel = new CommonPanel();
		fillerPanel.setOpaque(false);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTH;
		GridBagLayoutHelper.add(0, 2, 1.0, 1.0, 1, 1, 0, 0, 0, 0, gbc, this, fillerPanel);

		changeZoomMode();
	}

	@Override
	public void applyNewTheme() {
		super.applyNewTheme();
	}

	@Override
	public void applyZoomMode() {
		super.applyZoomMode();
		changeZoomMode();
	}

	private void changeZoomMode() {
		float zoomRatio = UIUtil.getZoomRatio();
		// The height is (constant + 5) * zoomRatio, truncated by the int cast. For example, a
		// constant of 20 at a ratio of 1.5 gives 25 * 1.5 = 37.5, which becomes 37. The width is
		// fixed at 10.
		int height = (int) ((UIElementsLayout.VERTICAL_SPACE_BETWEEN_UPPER_EDGE_AND_ENVIRONMENT_BUTTONS + 5) * zoomRatio);

		spacerPanelBetweenUpperEdgeAndEnvironmentButtons.setAllSizesNoAutoScale(new Dimension(10, height));

		// Revalidation of the spacer and the whole panel is queued on the event dispatch thread,
		// so the new size is laid out after the current event finishes.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				spacerPanelBetweenUpperEdgeAndEnvironmentButtons.revalidate();
				spacerPanelBetweenUpperEdgeAndEnvironmentButtons.repaint();

				ImagePanel.this.revalidate();
				ImagePanel.this.repaint();
			}
		});
	}

	private Dimension getScaledSize() {
		IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
		IAppearanceThemeManager.ZoomMode currentZoomMode = appearanceThemeManager.getCurrentZoomMode();
		float ratio = currentZoomMode.getRatio();
		Dimension scaledSize = new Dimension((int) (RightPanel.INITIAL_SIZE.width * ratio),
				(int) (RightPanel.INITIAL_SIZE.height * ratio));
		return scaledSize;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The background is painted first. The image is then drawn unscaled at 0,0, with no image
		// observer, and shows through the transparent spacer and filler.
		super.paintComponent(g);

		if (bufferedImage != null) {
			g.drawImage(bufferedImage, 0, 0, null);
		}
	}

}
