package app.license;

/** Outcome of verifying a licence token: ValidResult or InvalidResult. */
public sealed interface TokenResult permits ValidResult, InvalidResult {
}
