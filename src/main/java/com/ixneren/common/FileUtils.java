package com.ixneren.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Convenience methods that handle common filesystem needs.
 */
public class FileUtils {

	private static final String logTag = "FileUtils";

	/**
	 *	Joins path to a base path.
	 *	Simply joins two strings, not checking that the resulting path exists
	 *	@param basePath - the path that other parts will be joined onto
	 *	@param path parts - parts to join onto the base path
	 *	@return the resulting path
	 */
	public static String joinPath(String basePath, String ... additionalParts) {
		// Puts exactly one separator between parts and drops one leading separator from each part.
		// joinPath("/a", "b/", "/c") gives "/a/b/c". An empty part leaves a trailing separator.
		StringBuilder sb = new StringBuilder(basePath);
		for (String part: additionalParts) {
			appendPathSegment(sb, part);
		}
		return sb.toString();
	}

	/**
	 * Copies a file. if dest file already exists, will overwrite it
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		if (destFile.isDirectory()) {
			throw new IOException("dest file is directory, can't override: " + destFile.getAbsolutePath());
		}
		
		// An existing destination is deleted first, and missing parent directories are created.
		destFile.delete();
		destFile.getAbsoluteFile().getParentFile().mkdirs();
		        
	    FileChannel src = null;
	    FileChannel dst = null;
	    
	    try {
	      src = new FileInputStream(sourceFile).getChannel();
	      dst = new FileOutputStream(destFile).getChannel();
	      long written = 0;
	      long transferred;
	      // Copies in chunks of at most 512 KiB, advancing by what each call copied. An empty
	      // source gives a chunk size of 0, so the loop ends on its first pass.
	      long COPY_CHUNK_SIZE = Math.min(512 * 1024, src.size());
	      while ((transferred = dst.transferFrom(src, written, COPY_CHUNK_SIZE)) > 0) {
		      written += transferred;
	      }
	    } finally {
	      if (src != null) {
	    	  src.close();
	      }
	      if (dst != null) {
	    	  dst.close();
	      }
	    }
	}

	/**
	 * Writes InputStream to file
	 * @throws IOException
	 */
	public static void writeStreamToFile(InputStream inputStream, File f) throws IOException {
		// Only the output stream is closed. The input stream is left to the caller.
		FileOutputStream outStream = new FileOutputStream(f);
		try {
			copyStream(inputStream, outStream);
		}
		finally {
			outStream.close();
		}
	}

	/**
	 * Copies the data from an input stream to an output stream.
	 *
	 * This does not close either stream; it is the caller's responsibility to do so.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream)
			throws IOException {

	    byte[] buffer = new byte[4096];
	    int bytesRead;
	    while ((bytesRead = inputStream.read(buffer)) > 0) {
	      outputStream.write(buffer, 0, bytesRead);
	    }
	}

	/**
	 * Writes InputStream to file
	 * @throws IOException
	 */
	public static void writeStreamToPath(InputStream inputStream, String path) throws IOException {
		FileOutputStream outStream = new FileOutputStream(path);
		try {
			copyStream(inputStream, outStream);
		}
		finally {
			outStream.close();
		}
	}

	/**
	 * Unzips a file from a stream
	 * @throws IOException - if zip file is corrupted or unreadable
	 */
	public static void unzip(InputStream inputStream, String destPath, boolean overwrite) throws IOException {
		// Directory entries are skipped. Existing files are kept unless overwrite is set. An entry
		// resolving outside destPath, a zero-length entry, or an archive with no entries throws
		// IOException. The input is closed only when the loop completes.
		final int BUFFER = 8192;
	    BufferedOutputStream dest = null;
	    ZipEntry entry;
	    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
	    // Joining "" adds a trailing separator, but the canonical path drops it again. basePrefix
	    // restores it so "/out" does not match "/outside/x".
	    String baseDir = new File(FileUtils.joinPath(destPath, "")).getCanonicalPath();
	    String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
	    boolean foundOneEntry = false;
	    while((entry = zis.getNextEntry()) != null) {
	       int count;
	       byte data[] = new byte[BUFFER];
	       
	       String fullPath = FileUtils.joinPath(destPath, entry.getName());
	       // Entries ending in a separator are directories. They count as entries but write
	       // nothing.
	       if (fullPath.endsWith(File.separator)) {
	    	   foundOneEntry = true;
	    	   continue;
	       }
	       
	       if (!new File(fullPath).getCanonicalPath().startsWith(basePrefix)) {
	    	   throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
	       }
	       
	       if (exists(fullPath) && !overwrite) {
	    	   foundOneEntry = true;
	    	   continue;
	       }
	       
	       File fullPathFile = new File(fullPath);
	       File parentDirFile = fullPathFile.getParentFile();
	       if (parentDirFile != null) {
	    	   parentDirFile.mkdirs();
	       }

	       FileOutputStream fos = new FileOutputStream(fullPath);
	       dest = new BufferedOutputStream(fos, BUFFER);
	       boolean emptyFile = true;
	       try {
	          while ((count = zis.read(data, 0, BUFFER)) != -1) {
	             dest.write(data, 0, count);
	             emptyFile = false;
	          }
	          dest.flush();
	       } finally {
	          dest.close();
	       }
	       
	       // The empty file has already been written when this throws, so it remains on disk.
	       if (emptyFile) {
	    	   throw new IOException("Zip file contains empty file: " + entry.getName());
	       }
	       foundOneEntry = true;
	    }
	    zis.close();
	     
	    if (!foundOneEntry) {
	    	throw new IOException("Zip file is invalid. It has no entries");
	    }
	}

	/**
	 * Writes an InputStream to a file desc
	 * @throws IOException 
	 */
	public static void copyStreamToPath(String outputPath, InputStream inputStream) throws IOException{
		// Both streams are closed, also when reading or writing fails.
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath));  
		int len;  
		byte[] buf = new byte[1024];  
		BufferedInputStream bufReader = new BufferedInputStream(inputStream);  
		try {
			do{  
				len = bufReader.read(buf, 0, buf.length);  
				if(len > 0) {  
					out.write(buf, 0, len);  
				}  
			} while(len >= 0);  
		} finally {
			bufReader.close();  
			out.close();  	
		}
	}

	/** @see #copyFile(File, File) */
	public static void copyFileByPath(String src, String dest) throws IOException {
		copyFile(new File(src), new File(dest));
	}

	/** @see #unzip(InputStream, String, boolean) */
	public static void unzipFile(String filePath, String destPath, boolean overwrite) throws IOException {
		unzip(new FileInputStream(new File(filePath)), destPath, overwrite);
	}

	public static void appendPathSegment(StringBuilder sb, String part) {
		if (!sb.toString().endsWith(File.separator)) {
			sb.append(File.separator);
		}
		// Only one leading separator is removed: "//x" is appended as "/x".
		sb.append(part.startsWith(File.separator) ? part.substring(1) : part);
	}

	/**
	 * deletes a file, or a directory recursively
	 */
	public static boolean deleteRecursively(File d) {
	    // If a directory cannot be listed, nothing is deleted and false is returned. Failures on
	    // children are ignored. The result reflects only deleting d itself, so it is false when d
	    // does not exist.
	    if (d.isDirectory()) {
	        File[] files = d.listFiles();
	        if (files == null) {
	            return false;
	        }
	        for (File f : files) {
	            if (f.isDirectory()) {
	                deleteRecursively(f);
	            } else {
	                f.delete();
                }
	        }
	    }
	    return d.delete();
	}

	public static boolean deletePathRecursively(String path) {
		return deleteRecursively(new File(path));
	}

	/**
	 * Creates a new directory
	 * @param parents if true, will also create any missing parent directories
	 * @return true if directory was created, false if error or if directory or file with same name already exists
	 */
	public static boolean createDirectory(String path, boolean parents) {
		File f = new File(path);
		if (parents) {
			return f.mkdirs();
		} else {
			return f.mkdir();
		}
	}

	public static byte[] readFully(InputStream in, byte[] buffer) throws IOException {
		int bytesRead = 0;
		// A zero-length buffer is rejected because read with length 0 returns 0 and never reaches
		// -1, so the loop would not end. The buffer only sets the read size, not the result size.
		if (buffer.length == 0) {
			throw new IOException(logTag + ": Tried to read into a zero size buffer (probably corrupted zero size file)");
		}
		ByteArrayOutputStream byteOut = null;
		try {
			byteOut = new ByteArrayOutputStream();
			while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
				byteOut.write(buffer, 0, bytesRead);
			}
			byteOut.flush();
			return byteOut.toByteArray();
		} finally {
			if (byteOut != null) {
				byteOut.close();
			}
		}
	}

	public static String readUtf8StringWithBuffer(InputStream is, byte[] buffer) throws IOException {
		return new String(readFully(is, buffer), "UTF-8");
	}

	/**
	 * reads an input stream into a UTF-8 string
	 */
	public static String readUtf8String(InputStream is) throws IOException {
		byte[] buffer = new byte[1024];
		return readUtf8StringWithBuffer(is, buffer);
	}

	/**
	 * Deletes the given path recursively on a background thread.
	 */
	public static void deletePathInBackground(String path) {
		new PathTaskThread(path).start();
	}

	public static String readFileToString(String path, byte[] fileReadBuffer) throws IOException {
		File f = new File(path);
		FileInputStream fileInStream = new FileInputStream(f);
		try {
			// With no buffer given, one is sized to the whole file. An empty file therefore gives
			// a zero-size buffer, and readFully throws.
			if (fileReadBuffer == null) {
				FileChannel fc = fileInStream.getChannel();
				int fileSize = (int) fc.size();
				fileReadBuffer = new byte[fileSize];
			}

			return readUtf8StringWithBuffer(fileInStream, fileReadBuffer);
		} finally {
			fileInStream.close();
		}
	}

	public static void renameFile(String source, String target) throws IOException {
		File s = new File(source);
		File t = new File(target);
		// renameTo reports failure only through its return value, so that is turned into an
		// exception here.
		boolean success = s.renameTo(t);
		if (!success) {
			throw new IOException("Rename: " + source + " to: " + target + " failed.");
		}
	}

	public static void writeUtf8File(String filePath, String content) throws IOException {
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));

		try {
			out.write(content);
		} finally {
			out.close();	
		}
	}

	/**
	 * Deletes a file
	 * WARNING: CAN'T BE USED FOR FOLDERS
	 * @param filename - The filename to delete
	 * @return true if file was deleted
	 */
	public static boolean deleteFile(String filename) {
		if (filename == null) {
			return false;
		}
		File file = new File(filename);
		if (file.exists() && file.isFile()) {
			return file.delete();
		}

		return false;
	}
	
	/**
	 * Checks if a file exists
	 * @param filename - The filename to look for
	 * @return true if file exists
	 */
	public static boolean exists(String filename) {
		File file = new File(filename);
		return file.exists();

	}

	/**
	 * @param fullPathOrFileName a full path or just a file name
	 * @return returns fileName if full path was provided
	 */
	public static String stripDirectory(String fullPathOrFileName) {
		int separatorPosition = fullPathOrFileName.lastIndexOf(File.separator);
		if (separatorPosition != -1) {
			return fullPathOrFileName.substring(separatorPosition + 1);
		}
		
		return fullPathOrFileName;
	}

	/**
	 * @return the file name with no directory
	 */
	public static String getFileName(String filePath) {
		int lastSlash = filePath.lastIndexOf(File.separator);
		if (lastSlash == -1) {
			return filePath;
		}
		return filePath.substring(lastSlash + 1);
	}

	/**
	 * @return the file name w/o the folder path or the extension
	 */
	public static String fileNameWithoutExtension(String filePath) {
		// Only '/' counts as a separator. Everything from the last dot is removed: "a/b.tar.gz"
		// gives "b.tar", and ".hidden" gives "".
		int lastSlash = filePath.lastIndexOf('/');
		String fileName = filePath.substring(lastSlash + 1);
		
		int firstDot = fileName.indexOf('.');
		if (firstDot >= 0) {
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));
		}
		return fileName;
	}

	/**
	 * Returns the file extension of a file url
	 * The extension is defined as the string following the last '.' char
	 * If there is no '.' it is considered to have no extension and an empty string is returned
	 */
	public static String getFileExtension(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return "";
		}
		// The dot is searched in the whole path, so a dot in a directory name counts: "d.v2/file"
		// gives "v2/file".
		int fileExtensionStartPos = filePath.lastIndexOf(".");
		if (fileExtensionStartPos != -1) {
			return filePath.substring(fileExtensionStartPos + 1);
		}
		return "";
	}

	public static String md5HexOfFile(String path) throws IOException, NoSuchAlgorithmException {
		FileInputStream in = new FileInputStream(path);
		return md5Hex(in);
	}

	public static String md5Hex(InputStream in) throws IOException, NoSuchAlgorithmException {
		return HexUtils.toHexString(md5Digest(in));
	}

	/**
	 *	Creates a MD5 digest from an input stream.
	 *	@param in - The stream to process
	 *	@return the digest as an array of bytes
	 */
	public static byte[] md5Digest(InputStream in) throws IOException, NoSuchAlgorithmException {
		// Closes both the buffered reader and the stream passed in, also when reading fails.
		int bytesRead = 0;
		byte[] buffer = new byte[1024];
		MessageDigest digester = MessageDigest.getInstance("MD5");
		BufferedInputStream bufReader = new BufferedInputStream(in);  

		try {
			do{  
				bytesRead = bufReader.read(buffer, 0, buffer.length);  
				if(bytesRead > 0) {  
					digester.update(buffer, 0, bytesRead);  
				}  
			} while (bytesRead != -1);  
		} finally {
			bufReader.close();  
			in.close();  
		}
		return digester.digest();
	}

	/** @see #readFileToString(String, byte[]) */
	public static String readFileAsString(String path) throws IOException {
		return readFileToString(path, null);
	}
}
