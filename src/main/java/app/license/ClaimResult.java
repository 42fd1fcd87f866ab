package app.license;

/** Answer to an activation poll: ClaimedResult once the device is claimed, else ClaimPending. */
public sealed interface ClaimResult permits ClaimedResult, ClaimPending {
}
