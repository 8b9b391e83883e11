/*
 * Stand-in for the utility library's folder cleaner: a thread that deletes the files of one
 * folder not modified for a day, at start and then every hour.
 */
package MITI.util.file;

import java.io.File;

public class FileGarbageCollector extends Thread
{
	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;

	private File folder;
	private volatile boolean terminated = false;

	public FileGarbageCollector(File folder)
	{
		this.folder = folder;
	}

	public void run()
	{
		do {
			File[] files = folder.listFiles();
			long oldest = System.currentTimeMillis() - DAY;
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile() && files[i].lastModified() < oldest) {
					files[i].delete();
				}
			}
			try {
				sleep(HOUR);
			} catch (InterruptedException e) {
			}
		} while (!terminated);
	}

	/**
	 * Makes the thread end promptly.
	 */
	public void terminate()
	{
		terminated = true;
		interrupt();
	}
}
