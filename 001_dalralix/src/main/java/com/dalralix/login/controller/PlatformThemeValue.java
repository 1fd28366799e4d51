/*
 * Lists the selectable platform themes, each tied to a key that toString passes to
 * LocalizationManager.getText for display. fromValue maps a constant's name back to the constant.
 */
package com.dalralix.login.controller;

import com.dalralix.login.localization.LocalizationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum PlatformThemeValue {

	DARK_BLUE_THEME("menu.item.dark.blue"),
	DARK_GREEN_THEME("Dark Green theme"),
	DARK_RED_THEME("Dark Red theme"),
	LIGHT_BLUE_THEME("Light blue theme"),
	LIGHT_GREEN_THEME("Light Green theme"),
	LIGHT_RED_THEME("Light Red theme");

	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformThemeValue.class);
	private String _translationKey;

	private PlatformThemeValue(String translationKey) {
		this._translationKey = translationKey;
	}

	public static PlatformThemeValue fromValue(final String valueParam) {
		for (PlatformThemeValue enumer : PlatformThemeValue.values()) {

			// The name match ignores case, so "light_red_theme" gives LIGHT_RED_THEME; a null
			// argument matches nothing.
			if (enumer.name().equalsIgnoreCase(valueParam)) {
				return enumer;
			}
		}

		// Any unmatched input, including null, throws rather than returning a constant.
		throw new IllegalArgumentException("Invalid param: " + valueParam + ", default value (Dark Green) will be used.");
	}

	@Override
	public String toString() {
		return LocalizationManager.getText(this._translationKey);
	}

}
