/*
 * Lays out a captcha panel pushed right by a blank indent whose width scales with the zoom, with a
 * filler below that takes the remaining space. The view registers itself with the appearance theme
 * manager at construction. Its applyZoomMode override recomputes the indent size whenever the zoom
 * mode is applied again.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.UIUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.SwingUtilities;

public class CaptchaView extends CommonPanel {

	private static final long serialVersionUID = 1L;
	private CommonPanel leftIndentPanel;
	private CaptchaPanel captchaPanel;
	private LoginDialogController loginDialogController;

	public CaptchaView(CaptchaPanel captchaPanel, LoginDialogController loginDialogController) {
		UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
		this.captchaPanel = captchaPanel;
		leftIndentPanel = new CommonPanel();
		this.loginDialogController = loginDialogController;
		build();
	}

	private void build() {
		// main CaptchaView panel creation
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.PAGE_START;
		GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, // must be 0.0, 0.0
				0, 0, 0, 0, gbc, this, leftIndentPanel);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.PAGE_START;
		GridBagLayoutHelper.add(1, 0, 0.0, 0.0, 1, 1, // must be 0.0, 0.0
				0, 0, 0, 0, gbc, this, captchaPanel);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.PAGE_START;
		// The filler spans both columns and takes all extra width and height, which keeps the
		// indent and the captcha at the top left.
		GridBagLayoutHelper.add(0, 1, 1.0, 1.0, 2, 1,
				0, 0, 0, 0, gbc, this, UIUtil.getFillerPanel());
		// apply zoom mode
		changeZoomMode();

	}

	@Override
	public void applyZoomMode() {
		super.applyZoomMode();
		changeZoomMode();
	}

	/**
	 * The indent width is 64 times the zoom ratio, truncated: a ratio of 1.25 gives 80 by 10. The
	 * revalidate and repaint are queued on the event dispatch thread, so they run after the size
	 * change.
	 */
	private void changeZoomMode() {
		float zoomRatio = UIUtil.getZoomRatio();
		int leftSideIndent = (int) (64 * zoomRatio);
		leftIndentPanel.setAllSizesNoAutoScale(new Dimension(leftSideIndent, 10));
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				leftIndentPanel.revalidate();
				leftIndentPanel.repaint();
			}
		});

	}
}
