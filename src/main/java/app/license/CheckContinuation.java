/*
 * Holds the resume state for refreshLicense: the manager it calls back, the value it resumed with,
 * and a label.
 */
package app.license;

import G2.ContinuationImpl;

public final class CheckContinuation extends ContinuationImpl {

    public final LicenseManager manager;

    public b3.a_2 spilledGuard;

    public String spilledText;

    public LicenseManager spilledManager;

    public Object result;

    public boolean spilledFlag;

    public int label;

    public CheckContinuation(LicenseManager licenseManager, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.manager = licenseManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label while keeping the lower bits, then re-enters
        // refreshLicense(false, this) so the call continues on this same object.
        this.label |= Integer.MIN_VALUE;
        return this.manager.refreshLicense(false, this);
    }
}
