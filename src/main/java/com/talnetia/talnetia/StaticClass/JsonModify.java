package com.talnetia.talnetia.StaticClass;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import org.json.JSONObject;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Builds the JSON text that VoidIO saves and org.json reads back.
 */
public class JsonModify {
    /** A JSON string: the text in double quotes, with quotes, backslashes and line breaks escaped. */
    public static String Quote(String s) {
        return s == null ? "\"null\"" : JSONObject.quote(s);
    }

    /** key:value */
    public static String KeyValue(String key, String value) {
        return key + ":" + value;
    }

    /** {s} */
    public static String InBraces(String s) {
        return "{" + s + "}";
    }

    /** [s] */
    public static String InBrackets(String s) {
        return "[" + s + "]";
    }

    /**
     * The password as the Password node keeps it: "salt:hash", both Base64, the hash PBKDF2 with
     * HMAC-SHA1, 10000 rounds, 256 bits, over a new random 16-byte salt.
     */
    public static String HashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void MakeToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /** The positions of the line breaks in s, comma separated: "a\nb\nc" gives "1,3". */
    public static String str_of_int_newline(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = s == null ? -1 : s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1)) {
            if (sb.length() > 0) sb.append(',');
            sb.append(i);
        }
        return sb.toString();
    }
}
