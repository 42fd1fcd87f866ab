/*
 * Holds the resume state for TrialChecker.checkTrial: the checker it calls back, the value it
 * resumed with, and a label.
 */
package app.license;

import G2.ContinuationImpl;

public final class TokenContinuation extends ContinuationImpl {

    public final TrialChecker checker;

    public TrialChecker spilledChecker;

    public Object result;

    public int label;

    public TokenContinuation(TrialChecker trialChecker, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.checker = trialChecker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label, then re-enters checkTrial(checker, false, this) on this same
        // object.
        this.label |= Integer.MIN_VALUE;
        return TrialChecker.checkTrial(this.checker, false, this);
    }
}
