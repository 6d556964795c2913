/*
 * Static helpers for file names and directories: extension tests, case-insensitive sorting by
 * name, recursive size and file counts, and turning byte counts into text. Every extension check
 * goes through getExtention, which takes the text after the last dot, so the File overloads only
 * pass getName() along. The directory walkers recurse into subdirectories and throw
 * IllegalArgumentException when the starting path is missing or is not a directory. No state is
 * kept between calls.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * General file manipulation utilities.
 * <p>
 * Facilities are provided in the following areas:
 * <ul>
 * <li>file name extensions
 * <li>sorting files by name
 * <li>directory size and file counts
 * <li>displaying sizes
 * </ul>
 */
public class FileUtil {    
    
    /** The separator character. */
    public static final char SEPARATOR_CHAR = '/';

    /** The number of bytes in a kilobyte. */
    public static final long ONE_KB = 1024;
    /** The number of bytes in a megabyte. */
    public static final long ONE_MB = ONE_KB * ONE_KB;
    /** The number of bytes in a gigabyte. */
    public static final long ONE_GB = ONE_KB * ONE_MB;

    /**
     * No dot, a dot at the start (".profile") or a dot at the end ("a.") all count as no
     * extension; "a.tar.gz" has one.
     */
    public static boolean hasExtention(String fileName) {
    	int pos = fileName.lastIndexOf('.');
    	if ((pos == -1) || (pos == 0) || (pos == (fileName.length()-1))) return false;
    	return true;
    }
    
    /**
     * Rejects the same three cases as hasExtention, returning null; otherwise returns the text
     * after the last dot, without the dot, so "clip.TS" gives "TS".
     */
    public static String getExtention(String fileName) {
    	int pos = fileName.lastIndexOf('.');
    	if ((pos == -1) || (pos == 0) || (pos == (fileName.length()-1))) return null;    	
    	return fileName.substring(pos+1);
    }

    public static String getExtentions(File file) {
    	return getExtention(file.getName());
    }
    
    /**
     * A null extension never matches, so a name without an extension returns false for any ext.
     */
    public static boolean isExtention(String fileName, String ext, boolean ignoreCase) {    	
    	String extension = getExtention(fileName);
    	
    	if (ignoreCase) {
    		return ((extension != null) && extension.equalsIgnoreCase(ext));
    	} else {
    		return ((extension != null) && extension.equals(ext));
    	}
    }
    
    public static boolean isExtention(File file, String ext, boolean ignoreCase) {
    	return isExtention(file.getName(), ext, ignoreCase);
    }
    
    /**
     * Defaults to case-sensitive matching.
     */
    public static boolean inExtention(String fileName, String[] allExts) {
    	return inExtention(fileName, allExts, false);
    }
    
    /**
     * Returns true on the first entry that matches; an empty target array gives false.
     */
    public static boolean inExtention(String fileName, String[] target, boolean ignoreCase) {
    	for(String item: target) {
    		if(isExtention(fileName, item, ignoreCase)) return true;
    	}
    	
    	return false;
    }
    
    public static boolean inExtention(File file, String[] allExts) {
    	return inExtention(file, allExts, false);
    }
    
    public static boolean inExtention(File file, String[] allExts, boolean ignoreCase) {        
        return inExtention(file.getName(), allExts, ignoreCase);
    }

    /**
     * Only the last extension is stripped, so "a.tar.gz" becomes "a.tar"; names that hasExtention
     * rejects come back unchanged.
     */
    public static String withoutExtention(String fileName) {
    	if(hasExtention(fileName)) {    		
    		int pos = fileName.lastIndexOf('.');
    		fileName = fileName.substring(0, pos);
    	}
    	
    	return fileName;
    }
    
    public static String withoutExtention(File file) {
        return withoutExtention(file.getName());
    }
    
    /**
     * Sorts in place by upper-cased name; descent true puts A before Z, and false negates the
     * comparison to put Z before A.
     */
    public static void AlphabetFileSort(File[] files, final boolean descent) {
    	  Arrays.sort(files, new Comparator<File>() {
    	  public int compare(File object1, File object2) {    	        
    	          return (descent) ? object1.getName().toUpperCase().compareTo(object2.getName().toUpperCase()): -(object1.getName().toUpperCase().compareTo(object2.getName().toUpperCase()));
    	      }
    	  });
    }
    
    /**
     * List version of the same comparator, with the same meaning of descent.
     */
    public static void AlaphabetFileSort(List<File> fileList, final boolean descent) {
        Collections.sort(fileList, new Comparator<File>() {
          public int compare(File object1, File object2) {
                  return (descent) ? object1.getName().toUpperCase().compareTo(object2.getName().toUpperCase()) : -(object1.getName().toUpperCase().compareTo(object2.getName().toUpperCase()));
              }
          });
    }
    
    /**
     * Sums File.length() of every file beneath the directory, recursing into each subdirectory.
     */
    public static long sizeOfDirectory(File directory) {
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + " does not exist");
        }

        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }

        long size = 0;

        File[] files = directory.listFiles();
        // listFiles() returns null on an I/O error, so such a directory adds zero instead of
        // failing.
        if (files == null) {
            return size;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (file.isDirectory()) {
                size += sizeOfDirectory(file);
            } else {
                size += file.length();
            }
        }

        return size;
    }
    
    /**
     * Picks the largest unit that gives at least one and truncates: 1,572,864 bytes gives "1 MB",
     * and 1023 gives "1023 bytes".
     */
    public static String byteCountToDisplaySize(long size) {
        String displaySize;

        if (size / ONE_GB > 0) {
            displaySize = String.valueOf(size / ONE_GB) + " GB";
        } else if (size / ONE_MB > 0) {
            displaySize = String.valueOf(size / ONE_MB) + " MB";
        } else if (size / ONE_KB > 0) {
            displaySize = String.valueOf(size / ONE_KB) + " KB";
        } else {
            displaySize = String.valueOf(size) + " bytes";
        }
        
        return displaySize;
    }

    /**
     * Subdirectories are entered only when recursive is true; with false they add nothing, because
     * they fail the isFile() test.
     */
    public static long countFilesInDirectory(File directory, boolean recursive, String[] exts) {
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + " does not exist");
        }

        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }

        long count = 0;

        File[] files = directory.listFiles();
        if (files == null) {
            return count;
        }
        for (File file : files) {
            if (file.isDirectory() && recursive) {
                count += countFilesInDirectory(file, true, exts);
            } else {
            	// Matching against exts is case-sensitive, because the two-argument inExtention is
            	// used.
            	if (file.isFile()) {
            		// 확장자가 없으면 count++해줌
            		// 있는 확장자 리스트를 받을 경우, 거기에 대해서만 count++해줌
            		if((exts == null) || inExtention(file, exts)) {        			
            			count++;
            		}            		
            	}
            }
        }

        return count;
    }
    
    /**
     * Divides by 1024 up to three times, truncating each time, then adds thousands separators and
     * a unit with no space: 1023 gives "1,023", and 1,500,000 gives "1MB" (1,500,000/1024 = 1464,
     * then 1464/1024 = 1).
     */
    public static String formatSize(long size) {
  		String suffix = null;
  		if (size >= 1024) {
  			suffix = "KB";
  			size /= 1024;
  			if (size >= 1024) {
  				suffix = "MB";
  				size /= 1024;
  				if (size >= 1024) {
  					suffix = "GB";
  					size /= 1024;
  				}
  			}
  		}
  		
  		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
  		
  		// Commas go in every three digits, moving right to left, so earlier offsets stay valid:
  		// "2048" gets one comma at offset 1, giving "2,048".
  		int commaOffset = resultBuffer.length() - 3;
  		while (commaOffset > 0) {
  			resultBuffer.insert(commaOffset, ',');    			
  			commaOffset -= 3;    			  			
  		}
  		
  		if (suffix != null) resultBuffer.append(suffix);
  		
  		return resultBuffer.toString();
  	}
    
    /**
     * Returns the text after the last '/', or the whole string when there is none; "dir/sub/"
     * yields an empty string.
     */
    public static String getBaseName(String pathName) {
    	String dirSep = "/";
        
        String basePathName = null;
        int start = 0;
        
        if ( start == 0 ) {
            int idx = pathName.lastIndexOf( dirSep.charAt( 0 ));

            if ( idx == -1 ) {
                basePathName = pathName;
            }
            else {
                basePathName = pathName.substring( idx + 1 );
            }
        }
        return basePathName;
    }
    
    /**
     * Builds a File from the path only to ask whether it exists; nothing is created.
     */
    public static boolean doesExist(String fullPathName) {
    	File file = new File(fullPathName);
    	
    	return file.exists();
    }
    
    public static boolean doesExist(File file) {    	
    	return file.exists();
    }   
}
