/*
 * Saves four registration and platform values from a JNLP object into a properties file in the
 * resources cache directory, and later copies the saved values back into the JVM system
 * properties. savePropertiesToCache must have written the file before
 * updateJVMWithPropertiesFromCache has anything to load. Both methods log and swallow every error,
 * so a caching problem never interrupts the caller.
 */
package com.dalralix.login.utils;

import com.dalralix.login.resources.ResourcesProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JNLPCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(JNLPCache.class);

	private static final String REGISTER_CACHE_FILE_NAME = "jnlp.properties_cache";

	public static void savePropertiesToCache(JNLPObject jnlpObject) {
		try {
			Properties properties = new Properties();
			String propertyEn = jnlpObject.getResource("jnlp.register.new.demo.url");
			String localizeRegFormurl = jnlpObject.getResource("jnlp.localize.reg.form.url");
			String japaneseRegFormUrl = jnlpObject.getResource("jnlp.japanese.reg.form.url");
			String platformName = jnlpObject.getResource("jnlp.platform.name");
			// Values that ObjectUtils.isNullOrEmpty flags are skipped. Properties, being a
			// Hashtable, throws on a null value, so this check also keeps put from failing.
			if (!ObjectUtils.isNullOrEmpty(propertyEn)) {
				properties.put("jnlp.register.new.demo.url", propertyEn);
			}
			if (!ObjectUtils.isNullOrEmpty(localizeRegFormurl)) {
				properties.put("jnlp.localize.reg.form.url", localizeRegFormurl);
			}
			if (!ObjectUtils.isNullOrEmpty(japaneseRegFormUrl)) {
				properties.put("jnlp.japanese.reg.form.url", japaneseRegFormUrl);
			}
			if (!ObjectUtils.isNullOrEmpty(platformName)) {
				properties.put("jnlp.platform.name", platformName);
			}
			// If we do not have registration url skip saving to file
			if (properties.size() == 0) {
				return;
			}
			File propertiesFile = getPropertiesFile();
			// Opening the output stream truncates any earlier cache file, so a key absent from the
			// current JNLP object is dropped from the file rather than kept from a previous save.
			try (OutputStream outputStream = new FileOutputStream(propertiesFile)) {
				properties.store(outputStream, null);
			}
		} catch (Throwable e) {
			LOGGER.error("Cannot save register urls to cache");
			LOGGER.error(e.getMessage(), e);
		}
	}

	public static void updateJVMWithPropertiesFromCache() {
		try {
			File propertiesFile = getPropertiesFile();
			// If file doesn't exist there is nothing to load
			if (!propertiesFile.exists()) {
				return;
			}
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(propertiesFile)) {
				properties.load(in);
			}
			// store and load keep every value as a String, so these casts hold for a file written
			// by savePropertiesToCache; a missing key yields null, which is skipped below.
			String propertyEn = (String) properties.get("jnlp.register.new.demo.url");
			String localizeRegFormUrl = (String) properties.get("jnlp.localize.reg.form.url");
			String japaneseRegformUrl = (String) properties.get("jnlp.japanese.reg.form.url");
			String platformName = (String) properties.get("jnlp.platform.name");

			// A cached value overwrites any system property already set under the same key.
			if (!ObjectUtils.isNullOrEmpty(propertyEn)) {
				System.getProperties().put("jnlp.register.new.demo.url", propertyEn);
			}
			if (!ObjectUtils.isNullOrEmpty(localizeRegFormUrl)) {
				System.getProperties().put("jnlp.localize.reg.form.url", localizeRegFormUrl);
			}
			if (!ObjectUtils.isNullOrEmpty(japaneseRegformUrl)) {
				System.getProperties().put("jnlp.japanese.reg.form.url", japaneseRegformUrl);
			}
			if (!ObjectUtils.isNullOrEmpty(platformName)) {
				System.getProperties().put("jnlp.platform.name", platformName);
			}
		} catch (Throwable e) {
			LOGGER.error("Cannot load register urls from cache");
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * The file sits directly in the directory returned by ResourcesProvider.getCachePath; the
	 * declared Exception lets each caller route path failures into its own catch block.
	 */
	private static File getPropertiesFile() throws Exception {
		Path cachePath = ResourcesProvider.getCachePath();
		Path cacheFilePath = cachePath.resolve(REGISTER_CACHE_FILE_NAME);
		File propertiesFile = cacheFilePath.toFile();
		return propertiesFile;
	}
}
