/*
 * Helpers that pull a lowercased extension or a longer name tail from a file name, and test for
 * the l2j extension.
 */
import java.io.File;

public final class FileUtils{

	public static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }

    /**
     * Keeps the five characters before the last dot plus the extension, so "22_19_conv.dat" gives
     * "_conv.dat"; null if the dot is at index 5 or less, or is the last character.
     */
    public static String getTail(File f) {
        String tail = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 5 &&  i < s.length() - 1) {
            tail = s.substring(i-5).toLowerCase();
        }
        return tail;
    }

    public static boolean isL2jFile(File f) {
         if (FileUtils.getExtension(f) != null &&
        		 FileUtils.getExtension(f).equals("l2j")) {
                 return true;
         } else   {
                return false;
         }
     }
}
