package com.dalralix.login.resources;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * The branding images the login dialog shows.
 */
public interface IResourcesProvider {

    /**
     * @return the platform's logo, the icon of the dialog's windows
     */
    Image getPlatformLogo();

    /**
     * @return the company's logo, shown in the dialog's header
     */
    ImageIcon getCompanyLogo();
}
