/*
 * Listener the ID verification dialog notifies when it is cancelled or when verification succeeds.
 */
package com.dornebex.certification;

public interface IdCertificationBtn {
    public void onCancelClick();
    public void onSuccess();
}
