package app.license;

/** Outcome of one licence-server request: ApiSuccess, ApiError or NetworkError. */
public sealed interface ApiResult permits ApiSuccess, ApiError, NetworkError {
}
