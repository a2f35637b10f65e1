/*
 * Builds an X509TrustManager that checks server certificate chains against the single certificate
 * in the app asset "lw.cer". It does this by delegating to the platform's default trust manager,
 * initialised over an in-memory KeyStore that holds only that certificate. setContext must be
 * called before any instance is constructed, because the constructor reads the asset through that
 * static Context.
 */
package com.selrovel.sdk.android.spi.http.impl;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SelrovelX509TrustManager implements X509TrustManager {
	/**
	 * Certificate parsed from the asset; it becomes the only trust anchor in the KeyStore.
	 */
	private Certificate selrovelCert = null;

	/**
	 * Delegate built over the one-certificate KeyStore; every server check is passed to it.
	 */
	private X509TrustManager selrovelTrustManager = null;

	/**
	 * Shared by all instances; construction fails on a null Context if setContext was never
	 * called.
	 */
	private static Context mContext;
	/**
	 * Throws on a missing asset, an unparsable certificate or a missing X509 trust manager; the
	 * asset stream is closed in every case.
	 */
	public SelrovelX509TrustManager() throws Exception 
		{
			InputStream ins = null;
			CertificateFactory cerFactory = CertificateFactory
						.getInstance("X.509");
			try {
				ins = mContext.getAssets().open("lw.cer");
				selrovelCert = cerFactory.generateCertificate(ins);
			} finally {
				if (ins != null) { ins.close(); }
			}
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null arguments initialises an empty KeyStore, which is required before
			// any entry can be added.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("selrovel", selrovelCert);
			TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			// The first X509TrustManager returned by the factory is used.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					selrovelTrustManager = (X509TrustManager) tm;
					break;
				}
			}
			if (selrovelTrustManager == null) {
				throw new IllegalStateException("No X509TrustManager available");
			}
	}
	
	public static void setContext(Context mContext) {
		SelrovelX509TrustManager.mContext = mContext;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
	}
	
	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType)
		throws CertificateException {
		// Rejects a null or empty chain before delegating.
		if (certificates == null || certificates.length == 0) {
			throw new CertificateException("empty certificate chain");
		}
		// the whole chain must lead to the bundled certificate
		selrovelTrustManager.checkServerTrusted(certificates, authType);
	}
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Reports no accepted issuers, even though the bundled certificate is the one trust anchor
		// used.
		return new X509Certificate[0];
	}
}
