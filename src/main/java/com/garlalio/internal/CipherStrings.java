package com.garlalio.internal;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CipherStrings {

    public static final byte[] aesKey = Base64.getDecoder().decode("");


    public static final String decryptedText01 = decrypt("");
    public static final String decryptedText02 = decrypt("");
    public static final String decryptedText03 = decrypt("");
    public static final String decryptedText04 = decrypt("");
    public static final String decryptedText05 = decrypt("");
    public static final String decryptedText06 = decrypt("");
    public static final String decryptedText07 = decrypt("");
    public static final String decryptedText08 = decrypt("");


    public static final String decryptedText09 = decrypt("");


    public static final String decryptedText10 = decrypt("");


    public static final String decryptedText11 = decrypt("");
    public static final String decryptedText12 = decrypt("");



    public static final String decryptedText13 = decrypt("");
    public static final String decryptedText14 = decrypt("");
    public static final String decryptedText15 = decrypt("");
    public static final String decryptedText16 = decrypt("");
    public static final String decryptedText17 = decrypt("");
    public static final String decryptedText18 = decrypt("");
    public static final String decryptedText19 = decrypt("");
    public static final String decryptedText20 = decrypt("");


    public static final String decryptedText21 = decrypt("");
    public static final String decryptedText22 = decrypt("");
    public static final String decryptedText23 = decrypt("");


    public static final String decryptedText24 = decrypt("");
    public static final String decryptedText25 = decrypt("");
    public static final String decryptedText26 = decrypt("");
    public static final String decryptedText27 = decrypt("");
    public static final String decryptedText28 = decrypt("");
    public static final String decryptedText29 = decrypt("");
    public static final String decryptedText30 = decrypt("");
    public static final String decryptedText31 = decrypt("");
    public static final String decryptedText32 = decrypt("");
    public static final String decryptedText33 = decrypt("");
    public static final String decryptedText34 = decrypt("");
    public static final String decryptedText35 = decrypt("");
    public static final String decryptedText36 = decrypt("");
    public static final String decryptedText37 = decrypt("");
    public static final String decryptedText38 = decrypt("");
    public static final String decryptedText39 = decrypt("");
    public static final String decryptedText40 = decrypt("");
    public static final String decryptedText41 = decrypt("");
    public static final String decryptedText42 = decrypt("");
    public static final String decryptedText43 = decrypt("");
    public static final String decryptedText44 = decrypt("");
    public static final String decryptedText45 = decrypt("");
    public static final String decryptedText46 = decrypt("");
    public static final String decryptedText47 = decrypt("");
    public static final String decryptedText48 = decrypt("");
    public static final String decryptedText49 = decrypt("");
    public static final String decryptedText50 = decrypt("");
    public static final String decryptedText51 = decrypt("");
    public static final String decryptedText52 = decrypt("");
    public static final String decryptedText53 = decrypt("");
    public static final String decryptedText54 = decrypt("");
    public static final String decryptedText55 = decrypt("");
    public static final String decryptedText56 = decrypt("");
    public static final String decryptedText57 = decrypt("");
    public static final String decryptedText58 = decrypt("");
    public static final String decryptedText59 = decrypt("");
    public static final String decryptedText60 = decrypt("");
    public static final String decryptedText61 = decrypt("");
    public static final String decryptedText62 = decrypt("");
    public static final String decryptedText63 = decrypt("");
    public static final String decryptedText64 = decrypt("");
    public static final String decryptedText65 = decrypt("");
    public static final String decryptedText66 = decrypt("");
    public static final String decryptedText67 = decrypt("");
    public static final String decryptedText68 = decrypt("");
    public static final String decryptedText69 = decrypt("");
    public static final String decryptedText70 = decrypt("");
    public static final String decryptedText71 = decrypt("");
    public static final String decryptedText72 = decrypt("");
    public static final String decryptedText73 = decrypt("");
    public static final String decryptedText74 = decrypt("");
    public static final String decryptedText75 = decrypt("");
    public static final String decryptedText76 = decrypt("");
    public static final String decryptedText77 = decrypt("");
    public static final String decryptedText78 = decrypt("");
    public static final String decryptedText79 = decrypt("");
    public static final String decryptedText80 = decrypt("");
    public static final String decryptedText81 = decrypt("");
    public static final String decryptedText82 = decrypt("");
    public static final String decryptedText83 = decrypt("");
    public static final String decryptedText84 = decrypt("");
    public static final String decryptedText85 = decrypt("");
    public static final String decryptedText86 = decrypt("");
    public static final String decryptedText87 = decrypt("");
    public static final String decryptedText88 = decrypt("");
    public static final String decryptedText89 = decrypt("");
    public static final String decryptedText90 = decrypt("");
    public static final String decryptedText91 = decrypt("");
    public static final String decryptedText92 = decrypt("");
    public static final String decryptedText93 = decrypt("");
    public static final String decryptedText94 = decrypt("");
    public static final String decryptedText95 = decrypt("");
    public static final String decryptedText96 = decrypt("");
    public static final String decryptedText97 = decrypt("");
    public static final String decryptedText98 = decrypt("");
    public static final String decryptedText99 = decrypt("");
    public static final String decryptedText100 = decrypt("");
    public static final String decryptedText101 = decrypt("");
    public static final String decryptedText102 = decrypt("");
    public static final String decryptedText103 = decrypt("");
    public static final String decryptedText104 = decrypt("");
    public static final String decryptedText105 = decrypt("");
    public static final String decryptedText106 = decrypt("");
    public static final String decryptedText107 = decrypt("");
    public static final String decryptedText108 = decrypt("");
    public static final String decryptedText109 = decrypt("");
    public static final String decryptedText110 = decrypt("");

    // Display helper commands, permissions and input-manager reflection names (DisplayController)
    public static final String startCommandPrefix = decrypt("");
    public static final String displayArgument = decrypt("");
    public static final String componentArgument = decrypt("");
    public static final String mapsViewArgument = decrypt("");
    public static final String gestureCommandPrefix = decrypt("");
    public static final String backCommandPrefix = decrypt("");
    public static final String backCommandSuffix = decrypt("");
    public static final String trustedPermission = decrypt("");
    public static final String unlockedPermission = decrypt("");
    public static final String wakeOwnerClassName = decrypt("");
    public static final String wakeOwnerGetterName = decrypt("");
    public static final String wakeTargetClassName = decrypt("");
    public static final String wakeMethodName = decrypt("");
    public static final String legacyWakeMethodName = decrypt("");


    public static String decrypt(String cipher) {
        try {
            byte[] raw = Base64.getDecoder().decode(cipher);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the GCM IV, the rest is ciphertext with tag.
            c.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(aesKey, "AES"),
                    new GCMParameterSpec(128, raw, 0, 12));
            byte[] plainText = c.doFinal(raw, 12, raw.length - 12);
            return new String(plainText, StandardCharsets.UTF_8);

        } catch (GeneralSecurityException | IllegalArgumentException ignored) {
            ErrorThrower.throwIllegalState("");
            return null;
        }
    }
}
