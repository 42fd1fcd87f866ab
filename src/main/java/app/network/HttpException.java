package app.network;

import java.io.IOException;

/**
 * Исключение для HTTP-ответа с кодом ошибки: хранит код статуса,
 * а сообщение содержит код и адрес запроса.
 */
public final class HttpException extends IOException {

    public final int statusCode;

    public HttpException(String url, int statusCode) {
        // The message reads, for example, "HTTP 404 for " followed by the url.
        super("HTTP " + statusCode + " for " + url);
        this.statusCode = statusCode;
    }
}
