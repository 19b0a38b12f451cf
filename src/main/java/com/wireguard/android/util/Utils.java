/*
 * Certificate helper. parseSignature builds an X.509 certificate from the given bytes and compares
 * its serial number to a string, throwing CertificateException when the bytes do not parse.
 */
package com.wireguard.android.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Utils {
    public static Utils utils;

    /** True when the X.509 signing certificate's serial number, in decimal, is the expected one. */
    public boolean parseSignature(byte[] signature, String expected) throws CertificateException {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signature));
        // BigInteger.toString gives plain decimal without leading zeros, so expected must be
        // written the same way; for example, 255 must be "255", not "ff".
        return certificate.getSerialNumber().toString().equals(expected);
    }
}
