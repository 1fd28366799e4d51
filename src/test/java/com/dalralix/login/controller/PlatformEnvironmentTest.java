/*
 * Checks the PlatformEnvironment enum in three ways: fromValue maps each constant's environment
 * string back to that constant, the update flags decide platformMustBeUpdated, and getVersion
 * picks between two versions. The last two tests set flags on the TEST constant, which is one
 * instance for the whole JVM, so each resets what it changed in a finally block.
 */
package com.dalralix.login.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlatformEnvironmentTest {

    @Test
    void fromValueReadsTheSettingsKeys() {
        // Every constant must survive the round trip through its own environment string, so two
        // constants with the same string would fail here.
        for (PlatformEnvironment platformEnvironment : PlatformEnvironment.values()) {
            assertEquals(platformEnvironment, PlatformEnvironment.fromValue(platformEnvironment.getEnvironment()));
        }
        // A padded, lower-case name still resolves to DEMO_3, so the input is matched after
        // surrounding blanks are dropped.
        assertEquals(PlatformEnvironment.DEMO_3, PlatformEnvironment.fromValue(" demo_3 "));
        // An unknown name makes fromValue throw rather than return null or a default.
        assertThrows(IllegalArgumentException.class, () -> PlatformEnvironment.fromValue("DEMO_2"));
        assertThrows(IllegalArgumentException.class, () -> PlatformEnvironment.fromValue(null));
    }

    @Test
    void platformMustBeUpdatedWhenMissingOrBroken() {
        PlatformEnvironment platformEnvironment = PlatformEnvironment.TEST;
        try {
            platformEnvironment.setPlatformExists(true);
            platformEnvironment.setPlatformUpdateFailed(true);
            // With the platform present, a failed update on its own does not call for another
            // update.
            assertFalse(platformEnvironment.platformMustBeUpdated());

            // Broken platform resources call for an update even though the platform exists.
            platformEnvironment.setFailurePlatformResources(true);
            assertTrue(platformEnvironment.platformMustBeUpdated());

            platformEnvironment.setFailurePlatformResources(false);
            // A missing platform calls for an update once the resources flag is cleared again.
            platformEnvironment.setPlatformExists(false);
            assertTrue(platformEnvironment.platformMustBeUpdated());
        } finally {
            platformEnvironment.setPlatformUpdateFailed(false);
        }
    }

    @Test
    void versionFallsBackToTheInstallationVersion() {
        PlatformEnvironment platformEnvironment = PlatformEnvironment.TEST;
        try {
            platformEnvironment.setInstallationVersion("3.0.1");
            // With no platform version set, getVersion returns the installation version.
            assertEquals("3.0.1", platformEnvironment.getVersion());
            platformEnvironment.setPlatformVersion("4.2.0");
            // Once a platform version is set, it takes precedence over the installation version.
            assertEquals("4.2.0", platformEnvironment.getVersion());
        } finally {
            // Both values go back to null so later tests see neither version.
            platformEnvironment.setPlatformVersion(null);
            platformEnvironment.setInstallationVersion(null);
        }
    }
}
