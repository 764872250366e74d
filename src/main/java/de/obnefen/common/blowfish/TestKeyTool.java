/*
 * Runs KeyTool for an 8-byte key with System.out captured and checks its four output lines: two
 * comma lists of eight numbers, the key in hex and a closing "Done.".
 */
package de.obnefen.common.blowfish;

import de.obnefen.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestKeyTool extends TestCase {

	public TestKeyTool(String name) {
		super(name);
	}

	public void testMainPrintsKey() throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buffer, true));
		try {
			KeyTool.main(new String[] {"keyLength=8"});
		} finally {
			System.setOut(out);
		}
		// Splitting at \r?\n makes the line count hold for either line end.
		String[] lines = buffer.toString().split("\\r?\\n");
		Assert.assertEquals(4, lines.length);
		Assert.assertEquals(8, lines[0].split(",").length);
		Assert.assertEquals(8, lines[1].split(",").length);
		// the hex form, as LexTicket reads its keys
		byte[] key = StringUtil.hexToBytes(lines[2].toCharArray());
		Assert.assertEquals(8, key.length);
		Assert.assertEquals(lines[2], new String(StringUtil.bytesToHex(key)));
		// The cast to byte maps e.g. 200 and -56 to the same value, so the check holds whether the
		// key byte was printed signed or not.
		Assert.assertEquals((byte) Integer.parseInt(lines[1].split(",")[0]), key[0]);
		Assert.assertEquals("Done.", lines[3]);
	}
}
