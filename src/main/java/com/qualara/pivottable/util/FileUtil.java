package com.qualara.pivottable.util;

import com.qualara.pivottable.resources.PTResUtil;

import java.awt.Toolkit;
import java.io.File;

import javax.swing.JOptionPane;

public class FileUtil {

	public static final char BACK_SLASH_CHAR = '\\';
	public static final char FORWARD_SLASH_CHAR = '/';
	/**
	 * Remove the extension from the given file name
	 * @param pFileName the file name to remove the extension from
	 * @return the file name without the extension
	 */
	public static String removeExtension(String pFileName) {
		int indexOfDot = pFileName.lastIndexOf('.');
		// A dot at index 0 (".txt") or a dot before the last slash ("a.b/c") is not an extension,
		// so the name comes back unchanged.
		if (indexOfDot < 1 || pFileName.lastIndexOf (FORWARD_SLASH_CHAR) > indexOfDot
				|| pFileName.lastIndexOf (BACK_SLASH_CHAR) > indexOfDot)
		{
			return pFileName;
		}
		return pFileName.substring(0, indexOfDot);
	}
	/**
	 * Return the extension from the given file name
	 * @param pFileName the file name to return the extension of, it may have 
	 * the base name and file extension or it may be just the file extension
	 * i.e "bob.txt" or ".txt"
	 * @param pIncludeDot true to include the dot in the returned string, otherwise false
	 * returns "" is no extension exists
	 * @return the extension from the given file name
	 */
	public static String getExtension(String pFileName, boolean pIncludeDot) {
		String extension = "";
		String fileName = getBaseNameAndExtension (pFileName);
		int lastDotIndex = fileName.lastIndexOf ('.');
		// "bob." gives "." with the dot but "" without it, because nothing follows the dot.
		if (pIncludeDot && lastDotIndex >= 0) {
			extension = fileName.substring (lastDotIndex);
		}
		else if (!pIncludeDot && lastDotIndex >= 0 && lastDotIndex+1 < fileName.length()) {
			extension = fileName.substring (lastDotIndex+1);
		}
		return extension;
	}
	/** Return the base name plus extension from a fully qualified name i.e
	 * if given "c:/a/b/c.txt" then "c.txt" is returned. Both back slashes and
	 * forward slashes are supported.
	 * @param pFileNameWithDirectory the fully qualified name
	 * @return the base name plus extension
	 */
	public static String getBaseNameAndExtension(String pFileNameWithDirectory) {
		String result = pFileNameWithDirectory;
		int backSlash = pFileNameWithDirectory.lastIndexOf(BACK_SLASH_CHAR);
		int forwardSlash = pFileNameWithDirectory.lastIndexOf(FORWARD_SLASH_CHAR);
		int lastSlashIndex = Math.max (backSlash, forwardSlash);
		if (lastSlashIndex >= -1) {
			// With no slash the index is -1, so substring(0) keeps the whole name.
			result = pFileNameWithDirectory.substring (lastSlashIndex+1);
		}
		return result;
	}
	/** Return the file name without any extension nor the directory. For example
	 * if pFileName is "c:/a/b/abc.txt" then "abc" is returned.
	 * @param pFileName the file name in either of these forms: "abc" , "abc.txt", "/a/b/c/" "/a/b/c/ab" or "/a/b/c/abc.txt" in Windows style "c:/a/b/c/abc" etc
	 * @return the file name without the extension from the given pFileName
	 * @see #getFileNameWithoutExtension(File)
	 * */
	public static String getFileNameWithoutExtension(String pFileName) {
		String result = null;
		String baseNameAndExtension = getBaseNameAndExtension (pFileName);
		// The base name is empty only when the name ends in a slash, as with "/a/b/c/"; that case
		// returns null.
		if (baseNameAndExtension != null && baseNameAndExtension.length() > 0) {
			result = removeExtension (baseNameAndExtension);
		}
		return result;
	}
	/** Return the file name without extension or directory, or null if the
	 * file name has no extension.
	 * @param pFile the file
	 * @return the file name without the extension
	 * @see #getFileNameWithoutExtension(String)
	 * */
	public static String getFileNameWithoutExtension(File pFile) {
		String result = null;
		String fileName = pFile.getName();
		String fileExt = getExtension (fileName, true);
		// Unlike the String overload, a name with no extension gives null rather than the name
		// itself.
		if (fileExt != null && fileExt.length() > 0) {
			result = removeExtension (fileName);
		}
		return result;
	}
	public static boolean validateSave(String pFileName, String pFileExt) {
		boolean result=true;
		// The extension is appended before the existence check, so "report" and "report.xml" test
		// the same file.
		if (!pFileName.endsWith(pFileExt)) {
			pFileName += pFileExt;
		}
		File temp = new File(pFileName);
		if (temp.exists()) {
			Toolkit.getDefaultToolkit().beep();
			int res = JOptionPane.showConfirmDialog ( null, 
					pFileName + '\n' + PTResUtil.getString("FileExistMessage"), 
					PTResUtil.getString("FileExistTitle"), JOptionPane.YES_NO_OPTION);
			// Any answer but Yes, including closing the dialog, returns false and so refuses the
			// save.
			if (res == JOptionPane.YES_OPTION) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	
}
