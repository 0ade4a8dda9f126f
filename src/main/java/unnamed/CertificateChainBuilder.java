/*
 * Builds a TLS peer certificate chain, starting from the first presented certificate. Each step
 * looks up the current head's issuer, first in the trust-root index and otherwise among the
 * remaining presented certificates, and appends what it finds. The walk succeeds at a self-signed
 * trusted certificate, or when no further issuer exists after a trusted one was reached. It
 * otherwise throws SSLPeerUnverifiedException. isIssuedBy is the name-and-signature check used
 * both for pool matches and for spotting self-signed roots.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.internal.tls.TrustRootIndex;

public final class CertificateChainBuilder extends CertificateChainCleaner {
    public final TrustRootIndex issuerLookup;

    public CertificateChainBuilder(TrustRootIndex lookup) {
        this.issuerLookup = lookup;
    }

    /**
     * Orders the given certificates from the leaf towards a trusted root, using at most nine steps.
     */
    @Override
    public List<Certificate> clean(List<Certificate> certs,
                                 String hostname) throws SSLPeerUnverifiedException {
        // Copied into a deque so matched intermediates can be removed without touching the
        // caller's list.
        Deque<Certificate> pool = new ArrayDeque<>(certs);

        List<Certificate> chain = new ArrayList<>();
        // The first certificate is treated as the leaf; an empty list makes removeFirst throw
        // NoSuchElementException.
        chain.add(pool.removeFirst());

        boolean chainOnTrustedAuthority = false;


        // Each iteration adds at most one certificate, so a chain still growing after nine steps
        // falls through to the "too long" exception.
        int limit = 9;
        for (int i = 0; i < limit; i++) {
            X509Certificate head = (X509Certificate) UiUtils.fromEndOfList(chain, 1);

            X509Certificate alreadyTrusted = issuerLookup.findByIssuerAndSignature(head);
            if (alreadyTrusted != null) {
                // A trusted match is appended unless it is the lone leaf itself, so a leaf that is
                // its own trust root is not listed twice.
                if ((chain.size() > 1) || !head.equals(alreadyTrusted)) {
                    chain.add(alreadyTrusted);
                }
                // A self-signed trust root ends the chain; otherwise the walk continues to that
                // trusted certificate's own issuer, remembering that a trust anchor was reached.
                if(isIssuedBy(alreadyTrusted,alreadyTrusted))

                    return chain;

                chainOnTrustedAuthority = true;
                continue;
            }

            X509Certificate chainAuthority = null;
            Iterator<Certificate> poolIterator = pool.iterator();
            while (poolIterator.hasNext()) {
                X509Certificate next = (X509Certificate) poolIterator.next();
                if (isIssuedBy(head, next)) {
                    chainAuthority = next;
                    // Removing the matched certificate means each presented certificate is used at
                    // most once, so a cycle cannot re-add the same intermediate.
                    poolIterator.remove();
                    break;
                }
            }

            if (chainAuthority != null) {
                chain.add(chainAuthority);
                continue;
            }


            // No issuer was found: the chain is accepted only if a trusted certificate was already
            // reached.
            if (!chainOnTrustedAuthority) {
                throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + head);
            }

            return chain;
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + chain);
    }



    /**
     * True if the cert's issuer is the issuer's subject and the cert is signed by the issuer's key.
     */
    public final boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
        // The cheap name comparison runs first; the signature is verified only when names match,
        // and any verification failure counts as not issued.
        if (!cert.getIssuerDN().equals(issuer.getSubjectDN())) return false;
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends only on the trust index, matching hashCode below.
        return other == this || other instanceof CertificateChainBuilder
                && ((CertificateChainBuilder) other).issuerLookup.equals(issuerLookup);
    }

    @Override
    public int hashCode() {
        return issuerLookup.hashCode();
    }
}
