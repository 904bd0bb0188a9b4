/*
 * Computes the MD5, SHA-1, SHA-256 and SHA-512 digests of one file in the checksum dialog and
 * checks each against the JDK's result and the match colour. A wrong expected value must then turn
 * the result the other colour.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/** The four digests of a file, compared with an expected value. */
public class ChecksumTest extends ExplorerTest {

    /**
     * Pads the hex to two digits per digest byte, because BigInteger drops leading zeros; MD5's 16
     * bytes give 32 digits.
     */
    private static String digest(String algorithm, byte[] data) throws Exception {
        return String.format("%0" + (MessageDigest.getInstance(algorithm).getDigestLength() * 2) + "x",
                new BigInteger(1, MessageDigest.getInstance(algorithm).digest(data)));
    }

    @Test
    public void digestsMatchTheJdkAndTheExpectedValue() throws Exception {
        File file = write(new File(root, "data.bin"), "checksum me\n");
        byte[] data = "checksum me\n".getBytes("UTF-8");
        start(root);
        press(file);
        click(R.id.drawer_checksum);
        EditText calculated = (EditText) dialog().findViewById(R.id.calculated);

        int[] ids = {R.id.algorithm_md5, R.id.algorithm_sha1, R.id.algorithm_sha256, R.id.algorithm_sha512};
        String[] names = {"MD5", "SHA-1", "SHA-256", "SHA-512"};
        for (int i = 0; i < ids.length; i++) {
            ((RadioGroup) dialog().findViewById(R.id.algorithm)).check(ids[i]);
            // The expected value is typed in upper case and the result shows in lower case, so the
            // comparison must ignore case.
            type(R.id.expected, digest(names[i], data).toUpperCase());
            press(R.id.calculate);
            assertEquals(digest(names[i], data), calculated.getText().toString());
            assertEquals(Color.rgb(102, 238, 102), calculated.getCurrentTextColor());
        }

        // A value that differs switches the result to the other colour.
        type(R.id.expected, "0123");
        press(R.id.calculate);
        assertEquals(Color.rgb(238, 102, 102), calculated.getCurrentTextColor());
    }
}
