package MITI.providers.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomAccessBufferedFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsLinesAcrossBufferAndSeparatorRuns() throws Exception
	{
		StringBuilder longLine = new StringBuilder();
		for (int i = 0; i < 15000; i++) {
			longLine.append((char) ('a' + i % 26));
		}
		RandomAccessBufferedFile file = open("r\u00e9sum\u00e9\r\n\r\n" + longLine + "\n\nlast");
		assertEquals("r\u00e9sum\u00e9", file.readLine());
		long second = file.getPosition();
		assertEquals(12, second);
		file.seek(3);
		assertEquals("sum\u00e9", file.readLine());
		assertEquals(second, file.getPosition());
		assertEquals(longLine.toString(), file.readLine());
		assertEquals("last", file.readLine());
		assertNull(file.readLine());
		assertEquals(file.length(), file.getPosition());

		file.seek(second);
		assertEquals(second, file.getPosition());
		assertEquals(longLine.toString(), file.readLine());
		file.close();
	}

	@Test
	public void keepsLeadingZeroByteOfLine() throws Exception
	{
		RandomAccessBufferedFile file = open("a\n\u0000b\n");
		assertEquals("a", file.readLine());
		assertEquals("\u0000b", file.readLine());
		file.close();
	}

	private RandomAccessBufferedFile open(String content) throws Exception
	{
		File f = tmp.newFile();
		FileOutputStream os = new FileOutputStream(f);
		os.write(content.getBytes("UTF-8"));
		os.close();
		return new RandomAccessBufferedFile(f);
	}
}
