/*
 * Shows platform theme and zoom choices as two labelled combo boxes in one column, preselects them
 * from the controller's LoginDialogBean, and exposes the selections through getters or restores
 * defaults through reset(). The constructor runs build(), which creates and lays out the
 * components, and then setValues(); that order matters because setValues needs the combo boxes and
 * the theme list that createComponents fills. The theme combo holds PlatformThemeBean wrappers,
 * light then dark, mapped from PlatformThemeValue via PlatformThemeBean.getBeanForSelection and
 * back via getPlatformThemeValue, while the zoom combo holds PlatformZoomValue constants directly.
 */
package com.dalralix.login.ui.advancedsettings;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.login.settings.DefaultLoginFormSettins;
import com.dalralix.login.ui.PlatformThemeBean;
import com.dalralix.login.ui.components.combobox.CommonComboBox;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualSettingsPanel extends CommonPanel implements IReset {

    private static final long serialVersionUID = 1L;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(VisualSettingsPanel.class);
    
    private ILoginDialogController loginDialogController;
    
    private JDialog settingsDialog;
    
    private JLocalizableLabel platformThemeLabel;
    
    private JLocalizableLabel platformZoomLabel;

    private CommonComboBox<PlatformThemeBean> platformThemeComboBox;
    
    private CommonComboBox<PlatformZoomValue> platformZoomComboBox;
    
    /**
     * Filled once in createComponents; the same list feeds the theme combo and is searched by
     * getBeanForSelection in setValues and reset, so the lookup covers exactly the themes shown.
     */
    private List<PlatformThemeBean> platfromThemes = new ArrayList<PlatformThemeBean>();

    
    
    public VisualSettingsPanel(ILoginDialogController loginDialogController, JDialog settingsDialog) {
        this.loginDialogController = loginDialogController;
        this.settingsDialog = settingsDialog;
        build();
        setValues();
    }
    
    
    private void build() {
        try {
            final int top = 12;
            final int left = 15;
            final int right = 0;
            final int bottom = 0;
            
            // Components must exist before the add calls below place them in the grid.
            createComponents();
            
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            
            // rowIndex is post-incremented on every add, giving rows 0 to 4 in a single column.
            int rowIndex = 0;
            int yInserts;
            
            // first row
            GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 1, 1,
                    left, top, right, bottom, gbc,
                    this, platformThemeLabel);
            
            // The vertical gaps are 12 px above the first label, 6 px between each label and its
            // combo, and 12 px before the second label.
            yInserts = 6;
            GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 1, 1,
                    left, yInserts, right, bottom, gbc,
                    this, platformThemeComboBox);
            
            yInserts = 12;
            GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 1, 1,
                    left, yInserts, right, bottom, gbc,
                    this, platformZoomLabel);
            
            yInserts = 6;
            GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 1, 1,
                    left, yInserts, right, bottom, gbc,
                    this, platformZoomComboBox);

            // The final transparent filler gets weighty 1.0 and fill BOTH, so it absorbs extra
            // height and keeps the real rows packed at the top.
            gbc.fill = GridBagConstraints.BOTH;
            GridBagLayoutHelper.add(0, rowIndex++, 1.0, 1.0, 1, 1,
                    left, top, right, bottom, gbc,
                    this, new TransparentPanel());
        } catch(Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }


    private void setValues() {
        try {
            // Any Throwable while reading the bean or selecting is logged, leaving the combos at
            // whatever they showed before.
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            PlatformThemeValue platformThemeValue = loginDialogBean.getPlatformThemeValue();
            PlatformZoomValue platformZoomValue = loginDialogBean.getPlatformZoomValue();
            PlatformThemeBean platformThemeBeanToSelect = PlatformThemeBean.getBeanForSelection(platfromThemes, platformThemeValue); 
            platformThemeComboBox.setSelectedItem(platformThemeBeanToSelect);
            platformZoomComboBox.setSelectedItem(platformZoomValue);
        } catch(Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }


    private void createComponents() {
        platformThemeLabel = new JLocalizableLabel("menu.item.themes");
        
        platformZoomLabel = new JLocalizableLabel("menu.item.zoom");
        
        platfromThemes.add(new PlatformThemeBean(PlatformThemeBean.PlatformMainTheme.LIGHT));
        platfromThemes.add(new PlatformThemeBean(PlatformThemeBean.PlatformMainTheme.DARK));
        // toArray keeps list order, so the combo lists light first and dark second.
        platformThemeComboBox = new CommonComboBox<PlatformThemeBean>(platfromThemes.toArray(new PlatformThemeBean[0]));
        platformZoomComboBox = new CommonComboBox<PlatformZoomValue>(PlatformZoomValue.values());
        // Both combos get the same fixed 150 x 22 size so they line up in the column.
        platformZoomComboBox.setAllSizes(new Dimension(150, 22));
        platformThemeComboBox.setAllSizes(new Dimension(150, 22));
    }
    
    
    /**
     * Selects the defaults from a freshly constructed DefaultLoginFormSettins rather than from the
     * controller's bean; it only changes the combo selections, and nothing is written back to the
     * controller here.
     */
    public void reset() {
        try {
            DefaultLoginFormSettins defaultLoginFormSettins = new DefaultLoginFormSettins();
            PlatformThemeValue platformThemeValue = defaultLoginFormSettins.getPlatformThemeValue();
            PlatformZoomValue platformZoomValue = defaultLoginFormSettins.getPlatformZoomValue();
            
            PlatformThemeBean platformThemeBeanToSelect = PlatformThemeBean.getBeanForSelection(platfromThemes, platformThemeValue); 
            platformThemeComboBox.setSelectedItem(platformThemeBeanToSelect);
            platformZoomComboBox.setSelectedItem(platformZoomValue);
        } catch(Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }
    
    
    public PlatformThemeValue getPlatformThemeValue() {
        // Expects a theme to be selected; with no selection, selectedItem is null and the next
        // line throws NullPointerException.
        PlatformThemeBean selectedItem = (PlatformThemeBean) platformThemeComboBox.getSelectedItem();
        PlatformThemeValue platformThemeValue = selectedItem.getPlatformThemeValue();
        return platformThemeValue;
    }



    public PlatformZoomValue getPlatformZoomValue() {
        return (PlatformZoomValue) platformZoomComboBox.getSelectedItem();
    }
    
}
