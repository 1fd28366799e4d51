/*
 * Wraps a determinate progress bar running from 0 to 100 in a panel whose height follows the zoom
 * mode, and exposes the bar through the IProgressComponent interface. The height is computed at
 * construction and again each time applyZoomMode is called.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class ProgressBarPanel extends CommonPanel {

   private LoginDialogController loginDialogController;
   private SimpleProgressBar simpleProgressBar;

   public ProgressBarPanel(LoginDialogController loginController) {
      this.loginDialogController = loginController;

      build();
   }

   private void build() {
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.CENTER;

      setBorder(BorderFactory.createEmptyBorder());

      simpleProgressBar = new SimpleProgressBar(0, 100);
      simpleProgressBar.setIndeterminate(false);

      GridBagLayoutHelper.add(0, 0, 1.0, 1.0, 1, 1,
         0, 0, 0, 0, gbc, ProgressBarPanel.this, simpleProgressBar);

      changeZoomMode();
   }

   public IProgressComponent getProgressBar() {
      return simpleProgressBar;
   }

   /**
    * Standard, 85% and 110% zoom give a height of 1, while 125% and 150% give 2. Any mode not
    * listed keeps the initial 1.
    */
   private void changeZoomMode() {
      int progressBarHeight = 1;
      IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
      IAppearanceThemeManager.ZoomMode currentZoomMode = appearanceThemeManager.getCurrentZoomMode();
      switch (currentZoomMode) {
         case STANDARD:
         case SMALL_85:
         case LARGE_110:
            progressBarHeight = 1;
            break;
         case LARGE_125:
         case LARGE_150:
            progressBarHeight = 2;
            break;
      }

      final int pbh = progressBarHeight;
      // The size changes are queued on the event dispatch thread and followed by revalidate and
      // repaint, so the parent layout picks up the new height.
      SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               setMinimumSize(new Dimension(10, pbh));
               setPreferredSize(new Dimension(10, pbh));
               revalidate();
               repaint();
            }
      });
   }

   @Override
   public void applyZoomMode() {
      super.applyZoomMode();

      changeZoomMode();
   }

}
