/*
 * Wraps AES and RSA ciphers from javax.crypto, moving ciphertext as Base64 text through
 * android.util.Base64. The static string encrypt and decrypt pair pass text through
 * convert2encryptable before encryption and convert2standard after decryption. Instance encrypt
 * and decrypt forward to them with the key given to the constructor. File methods work on raw
 * bytes, and decrypt_file trims trailing zero bytes with depadding. RSA keys are Base64 X.509
 * (public) and PKCS#8 (private) encodings as produced by genRSAKeyPair. Failures are swallowed and
 * reported as an empty string or null.
 */
package co.belrotro.ncengine;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class qcCrypt {
    private Cipher fwriter = null;
    private Cipher freader = null;
    private static final String ENCRYPTION_IV = "";
    private String key = null;

    /**
     * Stores the key for the instance encrypt and decrypt, and prepares two CBC ciphers. Any init
     * exception is ignored, so fwriter and freader may remain null.
     */
    public qcCrypt(String skey) {
        key = skey;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(skey.getBytes(), "AES");

            fwriter = Cipher.getInstance("AES/CBC/NoPadding");
            freader = Cipher.getInstance("AES/CBC/NoPadding");
            byte[] iv = {};
            fwriter.init(Cipher.ENCRYPT_MODE, secretKey,
                    new IvParameterSpec(iv));
            freader.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        } catch (Exception err) {
        }
    }


    /**
     * Builds key and IV inline rather than through makeKey and makeIv. Otherwise it follows the
     * static encrypt: prefix the text, encrypt its UTF-8 bytes, then Base64-encode. It returns an
     * empty string on any failure.
     */
    public static String depr_encrypt(String key, String text) {
        String s = "";
        try {
            System.currentTimeMillis();

            Cipher writer = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec secretKey= new SecretKeySpec(key.getBytes(), "AES");
            byte[] iv={};
            writer.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            s = Base64.encodeToString(writer.doFinal(convert2encryptable(text).getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Reverses depr_encrypt: Base64-decodes, decrypts with NoPadding, reads the bytes as UTF-8,
     * then strips the prefix via convert2standard.
     */
    public static String depr_decrypt(String key, String sectext) {
        String s = "";
        try {
            System.currentTimeMillis();

            Cipher reader = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec secretKey= new SecretKeySpec(key.getBytes(), "AES");
            byte[] iv={};
            reader.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            s = convert2standard(new String(reader.doFinal(Base64.decode(sectext, Base64.DEFAULT)), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Returns null only if UTF-8 were unsupported. A CBC cipher init rejects an IV whose length is
     * not the 16-byte AES block.
     */
    static AlgorithmParameterSpec makeIv() {
        IvParameterSpec _iv = null;
        try {
            _iv = new IvParameterSpec(ENCRYPTION_IV.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return _iv;
    }

    /**
     * Uses the string's bytes in the platform default charset as the raw AES key. A byte length
     * other than 16, 24 or 32 makes the later cipher init throw.
     */
    static Key makeKey(String keym) {
        SecretKeySpec secretKey = null;
        try {
            secretKey = new SecretKeySpec(keym.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secretKey;
    }

    // Strips the PEM header and footer from a public key, if present
    private static String getPureKey(String mkey) {
        if (mkey.length() > 27) {
            String prefix = mkey.substring(0, 27);
            if (prefix.equals("")) {
                // The footer is 25 characters including its leading newline, so the returned body
                // lies between the 27-character prefix and that footer.
                String surfix = mkey.substring(mkey.length()-25);
                if (surfix.equals("\n-----END PUBLIC KEY-----")) {
                    return mkey.substring(27, mkey.length()-25);
                }
            }
        }
        return mkey;
    }

    public static String encrypt(String key, String text) {
        String s = "";
        try {
            System.currentTimeMillis();
            // NoPadding makes doFinal reject input whose byte length is not a multiple of the
            // 16-byte block, which is why the text goes through convert2encryptable first.
            Cipher writer = Cipher.getInstance("AES/CBC/NoPadding");
            writer.init(Cipher.ENCRYPT_MODE, makeKey(key), makeIv());
            s = Base64.encodeToString(writer.doFinal(convert2encryptable(text).getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    public static String decrypt(String key, String sectext) {
        String s = "";
        try {
            System.currentTimeMillis();

            // Unlike the static encrypt, this cipher uses PKCS5Padding.
            Cipher reader = Cipher.getInstance("AES/CBC/PKCS5Padding");
            reader.init(Cipher.DECRYPT_MODE, makeKey(key), makeIv());

            byte[] s1 = Base64.decode(sectext, Base64.DEFAULT);

            // Bytes are decoded with the platform default charset, not UTF-8 as in depr_decrypt.
            String msg_text = new String(reader.doFinal(s1));

            s = convert2standard(msg_text);
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Encrypts with OAEP using SHA-1 and MGF1, so the plaintext must fit within one RSA block. Any
     * failure, including a bad key, returns an empty string.
     */
    public static String encryptRSA(String public_key, String text) {
        String s = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-1andMGF1Padding");

            // PEM header and footer are stripped before Base64 decoding, because the decoder
            // expects only the key body.
            byte[] publicBytes = Base64.decode(getPureKey(public_key), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);

            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            s = Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.DEFAULT);
        } catch (Exception e) { }
        return s;
    }

    public static String decryptRSA(String private_key, String text) {
        String s = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-1andMGF1Padding");
            // No PEM stripping is done here, so the private key must be a bare Base64 PKCS#8 body.
            byte[] privateBytes = Base64.decode(private_key, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            s = new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)));
        } catch (Exception e) { }
        return s;
    }

    /**
     * Pads with PKCS5 and returns null on failure.
     */
    public static byte[] encrypt_file(String key, byte[] file) {
        byte[] bs = null;
        try {
            System.currentTimeMillis();

            Cipher writer = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey= new SecretKeySpec(key.getBytes(), "AES");
            writer.init(Cipher.ENCRYPT_MODE, secretKey, makeIv());
            bs = writer.doFinal(file);
        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        }
        return bs;
    }

    // Removes up to 31 trailing zero bytes
    public static byte[] depadding(byte[] secfile) {
        // Walks back from the end, at most 32 steps. For a 40-byte input ending in three zero
        // bytes, index goes 40, 39, 38, 37 and stops at 37 because byte 36 is non-zero. An empty
        // input, or a shorter all-zero input, reaches secfile[-1] and throws.
        int l = secfile.length;
        int i, index = l;
        for (i = 0; i < 32; i++) {
            index = l - i;
            if (secfile[index-1] != 0) break;
        }
        // The array is copied only when something was trimmed; otherwise the same array is
        // returned.
        if (index != l) {
            byte[] byte_file = new byte[index];
            for(i = 0; i < index; i++) {
                byte_file[i] = secfile[i];
            }
            secfile = byte_file;
        }
        return secfile;
    }

    public static byte[] decrypt_file(String key, byte[] secfile) {
        byte[] bs = null;
        try {
            System.currentTimeMillis();

            // Decrypts with NoPadding, then relies on depadding to drop trailing zero bytes. Any
            // exception returns null.
            Cipher reader = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            reader.init(Cipher.DECRYPT_MODE, secretKey, makeIv());
            byte[] f2 = reader.doFinal(secfile);
            bs = depadding(f2);
        } catch (Exception e) {
        }
        return bs;
    }

    // Prefixes the text so its byte length becomes a multiple of 16
    public static String convert2encryptable(String text) {
        String s = "";
        try {
            // t is the text's byte length modulo 16 in the default charset, and it selects the
            // prefix.
            int t = text.getBytes().length%16;
            String f = "";
            if (t == 0) {
                f = "QQQQQQQQQQQQQQQQ";
            } else if (t == 15)
                f = "";
            else if (t == 14)
                f = "PP";
            else {
                // For other remainders, the prefix is the decimal digits of t followed by count
                // filler pieces. For t = 5, count = 16 - 5 - 1 = 10.
                String fp = "";
                String Qcount = String.valueOf(t);
                int count = 16 - t - Qcount.length();
                for (int i = 0; i < count; i++) fp += "";
                f = Qcount + fp;
            }
            s = f + text;
        } catch(Exception e) {}
        return s;
    }

    // Strips the prefix added by convert2encryptable
    public static String convert2standard(String text) {
        String s = "";
        try {
            // Input shorter than 16 characters is treated as invalid and gives an empty string.
            if (text == null || text.length() < 16)
                return "";
            // "PP" must be tested before the single 'P' case, or a two-character prefix would lose
            // only one character.
            if (text.substring(0,2).equals("PP")) {
                s = text.substring(2);
            } else if (text.charAt(0) == 'P') {
                s = text.substring(1);
            } else if (text.charAt(0) == 'Q' && text.substring(0,16).equals("QQQQQQQQQQQQQQQQ")) {
                s = (text.length() > 16 ? text.substring(16) : "");
            } else {
                // Otherwise the leading characters up to i are parsed as the count c written by
                // convert2encryptable. An i above 2 gives an empty string. For c = 5, k = 16 - 5 -
                // 1 = 10 characters after i are skipped. A non-numeric prefix throws, which is
                // caught and returns an empty string.
                int i = text.indexOf("");
                if (i > 2) {
                    s = "";
                } else {
                    int c = Integer.valueOf(text.substring(0, i));
                    int k = 16 - c - String.valueOf(c).length();
                    s = text.substring(i + k);
                }
            }
            return s;
        } catch(Exception e) {}
        return s;
    }

    public String encrypt(String text) {
        try {
            // An empty key returns the text unchanged. A null key throws inside the try and yields
            // an empty string.
            if (!key.equals(""))
                return encrypt(key, text);
        } catch(Exception e) {
            return "";
        }
        return text;
    }

    /**
     * Mirrors the instance encrypt: an empty key passes sectext through unchanged.
     */
    public String decrypt(String sectext) {
        try {
            if (!key.equals(""))
                return decrypt(key, sectext);
        } catch(Exception e) {
            return "";
        }
        return sectext;
    }

    /**
     * Generates a 1024-bit pair and returns {private, public} as Base64 with default flags, which
     * include line breaks. It returns null on failure.
     */
    public static String[] genRSAKeyPair() {
        String[] ss = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(1024);
            KeyPair kp = kpg.generateKeyPair();

            byte[] publicKey = kp.getPublic().getEncoded();
            byte[] privateKey = kp.getPrivate().getEncoded();
            ss = new String[]{
                    new String(Base64.encode(privateKey, 0)),
                    new String(Base64.encode(publicKey, 0))
            };
        } catch (Exception e) {}
        return ss;
    }

    /**
     * Same as the no-argument version, but with a caller-chosen key size; a size the provider
     * rejects returns null.
     */
    public static String[] genRSAKeyPair(int key_size) {
        String[] ss = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(key_size);
            KeyPair kp = kpg.generateKeyPair();

            byte[] publicKey = kp.getPublic().getEncoded();
            byte[] privateKey = kp.getPrivate().getEncoded();
            ss = new String[]{
                    new String(Base64.encode(privateKey, 0)),
                    new String(Base64.encode(publicKey, 0))
            };
        } catch (Exception e) {}
        return ss;
    }
}
