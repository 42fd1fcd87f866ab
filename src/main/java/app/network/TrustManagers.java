/*
 * Builds the TLS trust setup for HTTP clients. createTrustManager loads two certificates from raw
 * resources into an in-memory key store. It pairs a trust manager over that store with one over
 * the platform's default CAs in a CompositeTrustManager. The shared trust manager and socket
 * factory are Kotlin lazies, so each is built once on first access by an HttpClientFactory.
 */
package app.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.bootstrap.HttpClientFactory;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * Построение менеджеров доверия: системные CA плюс встроенные корневые сертификаты
 * isrg_root_x1 / isrg_root_x2 из raw-ресурсов.
 */
public abstract class TrustManagers {

    /**
     * volatile makes a context written by one thread visible to readers on other threads.
     */
    public static volatile Context appContext;

    public static final Lazy<X509TrustManager> trustManager = LazyKt.lazy(new HttpClientFactory(7));
    public static final Lazy<SSLSocketFactory> socketFactory = LazyKt.lazy(new HttpClientFactory(8));

    /**
     * Создаёт TrustManager (system + встроенные root).
     * Системные CA проверяются первыми; встроенные используются, если системные цепочку отвергли.
     */
    public static CompositeTrustManager createTrustManager(Context context)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Passing a null KeyStore makes the factory use the platform's default CA set.
        X509TrustManager systemManager = createX509TrustManager(null);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store. A KeyStore must be loaded before
        // setCertificateEntry can be called.
        keyStore.load(null, null);
        // Пары «алиас — id raw-ресурса с сертификатом».
        for (Pair entry : (List<Pair>) CollectionsKt.listOf(new Pair[] {
                new Pair("isrg_root_x1", 2131755008),
                new Pair("isrg_root_x2", 2131755009)})) {
            String alias = (String) entry.getFirst();
            int resId = ((Number) entry.getSecond()).intValue();
            // Try-with-resources closes each resource stream even when certificate parsing throws.
            // Any failure propagates and no manager is returned.
            try (InputStream in = context.getResources().openRawResource(resId)) {
                keyStore.setCertificateEntry(alias,
                        cf.generateCertificate(in));
            }
        }
        // The system manager is passed first, so it is always consulted before the bundled roots.
        return new CompositeTrustManager(systemManager, createX509TrustManager(keyStore));
    }

    public static X509TrustManager createX509TrustManager(KeyStore keyStore)
            throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        ArrayList filtered = new ArrayList();
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) filtered.add(tm);
        }
        // The first X509TrustManager the factory returns is used; CollectionsKt.first throws
        // NoSuchElementException when there is none.
        return (X509TrustManager) CollectionsKt.first(filtered);
    }
}
