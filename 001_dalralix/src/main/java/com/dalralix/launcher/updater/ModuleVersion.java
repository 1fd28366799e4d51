/*
 * Holds the outcome of updating one module: the version reached, the exception if the update
 * failed, a platform error, and a flag for failed platform resources. Values are set in the
 * constructor and only read back.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.PlatformUpdateError;
import com.dalralix.launcher.UpdateRefusedException;
import com.dalralix.login.utils.ObjectUtils;

public class ModuleVersion {
    private final EnvironmentModule module;
    private final String version;
    private final Exception updateError;
    private final PlatformUpdateError platformUpdateError;
    private boolean failurePlatformResources = false;

    public ModuleVersion(final EnvironmentModule module,
        final String version,
        final Exception updateError,
        final boolean failurePlatformResources,
        final PlatformUpdateError platformUpdateError) {
        this.module = module;
        this.version = version;
        this.updateError = updateError;
        this.failurePlatformResources = failurePlatformResources;
        this.platformUpdateError = platformUpdateError;
    }

    public EnvironmentModule getModule() {
        return module;
    }

    public String getVersion() {
        return version;
    }

    /**
     * True only when version is not null-or-empty by ObjectUtils.isNullOrEmpty; an update error
     * alone does not change it.
     */
    public boolean isExists() {
        return !ObjectUtils.isNullOrEmpty(version);
    }

    public Exception getUpdateError() {
        return updateError;
    }

    public boolean isFailurePlatformResources() {
        return failurePlatformResources;
    }

    /**
     * True only when the stored error is an UpdateRefusedException whose reason is the
     * multiple-instances case; any other error or reason gives false.
     */
    public boolean isUpdateRefusedDueMultipleInstances() {
        boolean updateRefused = false;
        if (null != this.updateError && this.updateError instanceof UpdateRefusedException) {
            final UpdateRefusedException updateRefusedException = (UpdateRefusedException) this.updateError;
            if (updateRefusedException.getUpdateRefusedReason() == UpdateRefusedException.UpdateRefusedReason.UPDATE_REFUSED_DUE_TO_MULTIPLE_INSTANCES) {
                updateRefused = true;
            }
        }

        return updateRefused;
    }

    public PlatformUpdateError getPlatformUpdateError() {
        return platformUpdateError;
    }

    @Override
    public String toString() {
        return "ModuleVersion [module=" + module + ", version=" + version + ", updateError=" + updateError + "]";
    }
}
