/*
 * Plain JUnit checks of Md5Util. They cover string and file digests as 32 lowercase hex
 * characters, null for a directory, a 20000-byte stream read back whole, and resource lookup by
 * package, type and name that returns 0 when either name is unknown.
 */
package com.ixsanex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Md5UtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void digestsStringsAndFilesAsThirtyTwoHexCharacters() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.stringMd5("abc"));
		File file = folder.newFile();
		Files.write(file.toPath(), "abc5".getBytes("UTF-8"));
		// This digest begins with 0, so it checks that bytes below 16 keep their leading zero in
		// the hex.
		assertEquals("08b23036b726919c08cfe8703a339035", Md5Util.fileMd5(file));
		// A directory can't be read as a file, and fileMd5 returns null rather than throwing.
		assertNull(Md5Util.fileMd5(folder.getRoot()));
	}

	@Test
	public void readStreamReturnsEveryByte() {
		byte[] data = new byte[20000];
		// A fixed seed gives the same 20000 bytes on every run.
		new Random(1).nextBytes(data);
		assertArrayEquals(data, Md5Util.readStream(new ByteArrayInputStream(data)));
	}

	@Test
	public void getResourceIdFindsByTypeAndName() {
		assertEquals(R.id.percent, Md5Util.getResourceId("com.ixsanex.android", "id", "percent"));
		assertEquals(0, Md5Util.getResourceId("com.ixsanex.android", "id", "missing"));
		// A known name under the wrong type still gives 0, so the lookup matches on type as well
		// as name.
		assertEquals(0, Md5Util.getResourceId("com.ixsanex.android", "font", "percent"));
	}
}
