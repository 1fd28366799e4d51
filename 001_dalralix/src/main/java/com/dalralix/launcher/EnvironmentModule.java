/*
 * Names the platform environments; getJnlpName maps LIVE_3, for example, to jforex-live_3.jnlp.
 */
package com.dalralix.launcher;

import java.util.Locale;

public enum EnvironmentModule {
	DEMO, DEMO_3, LIVE, LIVE_3;

	public String getJnlpName() {
		return String.format("jforex-%s.jnlp", name().toLowerCase(Locale.ENGLISH));
	}
}
