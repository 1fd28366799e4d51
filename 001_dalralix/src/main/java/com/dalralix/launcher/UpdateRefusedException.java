/*
 * Checked exception thrown when the update listener refuses an update; its only reason is refusal
 * because several platform instances are running.
 */
package com.dalralix.launcher;

public class UpdateRefusedException extends Exception {
    
    private UpdateRefusedReason updateRefusedReason;
    
    public enum UpdateRefusedReason {
        UPDATE_REFUSED_DUE_TO_MULTIPLE_INSTANCES;
    }
    
    public UpdateRefusedException(UpdateRefusedReason updateRefusedReason, String message) {
        super(message);
        this.updateRefusedReason = updateRefusedReason;
    }
    
    public UpdateRefusedReason getUpdateRefusedReason() {
        return updateRefusedReason;
    }

}
