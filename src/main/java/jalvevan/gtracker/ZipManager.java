/*
 * zip writes each path of _files, in order, as one entry named by its last path component; unzip
 * recreates every entry of an archive under a directory. Both copy through a 2048-byte buffer and
 * close their streams in finally blocks. Both report any IOException as false after printing its
 * stack trace.
 */
package jalvevan.gtracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given files into one zip file under their bare names, and unzips a zip file into a
 * directory. Files may be null when only unzip is used.
 */
public class ZipManager {

	private static final int BUFFER = 2048;
	private String[] _files;
	private String _zipFile;

	public ZipManager(String[] files, String zipFile) {
		_files = files;
		_zipFile = zipFile;
	}

	public boolean zip() {
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(_zipFile));
			try {
				for (String file : _files) {
					InputStream in = new BufferedInputStream(new FileInputStream(file));
					try {
						// Two paths with the same file name give duplicate entry names, which
						// ZipOutputStream rejects with a ZipException, so zip returns false.
						out.putNextEntry(new ZipEntry(new File(file).getName()));
						copy(in, out);
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean unzip(String zipFile, String location) {
		try {
			File dir = new File(location);
			dir.mkdirs();
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
			try {
				ZipEntry ze;
				while ((ze = in.getNextEntry()) != null) {
					File f = new File(dir, ze.getName());
					String dirPath = dir.getCanonicalPath();
					String filePath = f.getCanonicalPath();
					// Canonical paths resolve ".." and links, so an entry such as "../x" falls
					// outside dir and stops the unzip; entries already written remain.
					if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
						throw new IOException("Zip entry outside target directory: " + ze.getName());
					}
					if (ze.isDirectory()) {
						f.mkdirs();
						continue;
					}
					// Parent folders are made for each file because an entry such as "a/b.txt" can
					// come before any "a/" entry, or without one.
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						// copy stops at the end of the current entry, where ZipInputStream.read
						// returns -1.
						copy(in, out);
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] data = new byte[BUFFER];
		int count;
		while ((count = in.read(data, 0, BUFFER)) != -1) {
			out.write(data, 0, count);
		}
	}
}
