/*
 * XORs a 16-byte block with a fixed 16-byte mask. A command-line entry point reads such a block as
 * hex and prints it before and after conversion.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.ArgManager;

public class PdbUtils {
    // XOR mask applied by convert()
    private static final byte[] CONVERT_DATA = {(byte) 0x00, (byte) 0x00, (byte) 0x00,
              (byte) 0x00, (byte) 0x00, (byte) 0x00,
              (byte) 0x00, (byte) 0x00, (byte) 0x00,
              (byte) 0x00, (byte) 0x00,
              (byte) 0x00, (byte) 0x00,
              (byte) 0x00, (byte) 0x00,
              (byte) 0x00,};

    public static final byte[] convert(byte[] blob) throws MiladorException {
        // Rejects null and any length other than 16 with MiladorException. The result is a new
        // array, so the input is left unchanged.
        if (blob == null || blob.length != 16) {
            throw new MiladorException("Invalid blob to convert");
        }
        byte[] res = new byte[16];
        for (int i = 0; i < 16; i++) {
            res[i] = (byte) (blob[i] ^ CONVERT_DATA[i]);
        }
        return res;
    }

	public static void main(String[] args) {
		try {
			ArgManager am = new ArgManager();
			// The required "arr" or "array" argument is hex text that Utilities.hexToByte turns
			// into bytes. Any exception is printed rather than rethrown.
			am.defineArg(new String[] { "arr", "array" }, "N/A", "Byte array (16 bytes)", true);
			am.setIgnoreUnknownArgs(true, true);
			am.apply(args);
			byte[] test = Utilities.hexToByte(new StringBuffer(am.stringValue("arr")));
			System.out.println(Utilities.printByteArray(test, "Original data"));
			System.out.println(Utilities.printByteArray(convert(test), "Processed data"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
