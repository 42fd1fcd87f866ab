/*
 * Combines two X509 trust managers so that one TLS setup can accept chains that either of them
 * accepts. Each check method delegates to the held managers in a fixed order. Both managers are
 * set once by the constructor and never replaced.
 */
package app.network;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

/**
 * TrustManager из двух менеджеров: серверная цепочка сначала проверяется основным (system),
 * при отказе — дополнительным (extra); если отказали оба, бросается исключение основного.
 * Клиентские цепочки проверяет только основной. Принятые издатели — объединение обоих списков.
 */
public final class CompositeTrustManager implements X509TrustManager {

    public final X509TrustManager systemTrustManager;
    public final X509TrustManager extraTrustManager;

    public CompositeTrustManager(X509TrustManager system, X509TrustManager extra) {
        systemTrustManager = system;
        extraTrustManager = extra;
    }

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            systemTrustManager.checkServerTrusted(chain, authType);
            // Returning here means the extra manager is never consulted once the system manager
            // accepts the chain.
            return;
        } catch (CertificateException e1) {
            try {
                extraTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e2) {
                // The extra manager's own exception is dropped, so callers always see the system
                // manager's reason for rejecting the chain.
                throw e1;
            }
        }
    }

    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] system = systemTrustManager.getAcceptedIssuers();
        X509Certificate[] extra = extraTrustManager.getAcceptedIssuers();
        // Arrays.copyOf keeps the runtime type of the system array, so the cast on return
        // succeeds. System issuers come first and extra ones follow, and duplicates are kept.
        Object[] result = Arrays.copyOf(system, system.length + extra.length);
        System.arraycopy(extra, 0, result, system.length, extra.length);
        return (X509Certificate[]) result;
    }
}
