package com.dalralix.login.resources;

import com.dalralix.login.settings.CurrentLoginFormSettins;
import com.dalralix.login.utils.ImageUtils;
import com.dalralix.login.utils.JNLPObject;
import com.dalralix.login.utils.ObjectUtils;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The stand-alone launcher's resources: the logos that the JNLP names by URL
 * ("jnlp.platform.logo.url", "jnlp.company.logo.url"), else the bundled logo, and the cache folder
 * in the user's launcher folder.
 */
public class ResourcesProvider implements IResourcesProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourcesProvider.class);

    private static final String PLATFORM_LOGO_URL = "jnlp.platform.logo.url";
    private static final String COMPANY_LOGO_URL = "jnlp.company.logo.url";
    private static final String BUNDLED_LOGO = "rc/images/DC_logo_100_no_offset.png";
    private static final String CACHE_FOLDER_NAME = "cache";

    private final JNLPObject jnlpObject;
    private Image platformLogo;
    private ImageIcon companyLogo;

    public ResourcesProvider(JNLPObject jnlpObject) {
        this.jnlpObject = jnlpObject;
    }

    /**
     * @return the folder of the launcher's cached files, created when absent
     */
    public static Path getCachePath() throws IOException {
        Path cachePath = CurrentLoginFormSettins.getSettingsFolder().resolve(CACHE_FOLDER_NAME);
        Files.createDirectories(cachePath);
        return cachePath;
    }

    @Override
    public synchronized Image getPlatformLogo() {
        if (platformLogo == null) {
            platformLogo = loadLogo(PLATFORM_LOGO_URL);
        }
        return platformLogo;
    }

    @Override
    public synchronized ImageIcon getCompanyLogo() {
        if (companyLogo == null) {
            Image image = loadLogo(COMPANY_LOGO_URL);
            companyLogo = image == null ? null : new ImageIcon(image);
        }
        return companyLogo;
    }

    /**
     * The image at the URL that the JNLP (or, without a JNLP, the system property of the same name
     * that an earlier JNLP set) gives; the bundled logo when there is none or it cannot be read.
     */
    private Image loadLogo(String urlPropertyName) {
        String url = jnlpObject != null ? jnlpObject.getResource(urlPropertyName) : System.getProperty(urlPropertyName);
        if (!ObjectUtils.isNullOrEmpty(url)) {
            try {
                Image image = ImageIO.read(new URL(url.trim()));
                if (image != null) {
                    return image;
                }
                LOGGER.error("Unknown image format: " + url);
            } catch (Exception e) {
                LOGGER.error("Cannot read the logo " + url + ": " + e.getMessage());
            }
        }
        return ImageUtils.createImage(BUNDLED_LOGO);
    }
}
