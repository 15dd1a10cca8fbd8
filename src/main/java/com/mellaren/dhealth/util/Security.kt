/*
 * Decodes the Base64 X.509 key into an RSA public key, then checks the signed text's bytes against
 * the decoded signature with SHA1withRSA.
 */
package com.mellaren.dhealth.util

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signed JSON against its signature with the app's Base64 RSA public key.
 */
object Security {

    /**
     * False for any empty input, a key or signature that does not decode, or a signature that does
     * not match.
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // Kotlin's toByteArray encodes as UTF-8, so the signature only matches if those
                // exact bytes were signed.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            // Bad Base64, a malformed key and any verify error all end here as false.
            false
        }
    }
}
