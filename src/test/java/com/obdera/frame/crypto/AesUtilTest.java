/*
 * Plain JUnit with no Android runtime. Checks Md5Util's lower-case hex output, and that AesUtil's
 * text encryption keyed by a device string round-trips. A different key must not recover the text.
 * File encryption to a .dat, then decryption into an existing mp4, must restore the exact bytes.
 */
package com.obdera.frame.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;

public class AesUtilTest {

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Utf8("abc"));
        // md5Partial keeps the first 8 characters of the same hex digest.
        assertEquals("90015098", Md5Util.md5Partial("abc", 8));
    }

    @Test
    public void textRoundTripsAndAWrongKeyDoesNotGiveItBack() throws Exception {
        String cipher = AesUtil.encrypt("device-1", "密码 pass123");
        assertEquals("密码 pass123", AesUtil.decrypt("device-1", cipher));
        String other;
        // With the wrong key, decryption may throw on padding or return other text. The test
        // accepts either outcome, since both leave the text unrecovered.
        try {
            other = AesUtil.decrypt("device-2", cipher);
        } catch (javax.crypto.BadPaddingException e) {
            other = null;
        }
        assertNotEquals("密码 pass123", other);
    }

    @Test
    public void videoFileRoundTrips() throws Exception {
        byte[] video = new byte[20000];
        for (int i = 0; i < video.length; i++) {
            // i * 31 cast to byte gives a varying pattern, so misplaced blocks would show. For
            // example, i = 9 gives 279, stored as 23.
            video[i] = (byte) (i * 31);
        }
        File dat = File.createTempFile("videofile", ".dat");
        File mp4 = File.createTempFile("videofile", ".mp4");
        // The target starts as 30000 zero bytes, more than the 20000-byte video. The full-array
        // comparison passes only if decryptFile also leaves the file at the decrypted length.
        Files.write(mp4.toPath(), new byte[30000]);
        assertEquals(true, AesUtil.encrypt(new ByteArrayInputStream(video), dat, "device-1"));
        assertEquals(true, AesUtil.decryptFile(dat, new RandomAccessFile(mp4, "rwd"), "device-1"));
        org.junit.Assert.assertArrayEquals(video, Files.readAllBytes(mp4.toPath()));
    }
}
