/*
 * Keeps a cache directory for downloaded files. The constructor deletes the whole directory the
 * first time a boolean flag in the "sp_loaded" preferences is unset, stores the flag, and then
 * makes sure the directory exists. md5 turns a string into a hex key, and deleteRecursively
 * removes a file or a whole directory tree.
 */
package music;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;

public abstract class FileCache {
    public File cacheDir;

    static {
        new ArrayDeque<>();
    }

    public FileCache(Context context, File cacheDir, String configFileName) {
        // The directory is wiped only while the flag reads false; once the flag is committed,
        // later constructions keep the existing files.
        SharedPreferences preferences = context.getSharedPreferences("sp_loaded", 0);
        if (!preferences.getBoolean(("key_music_store".isEmpty() ? "key_loaded" : "key_music_store"), false)) {
            this.deleteRecursively(cacheDir);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(("key_music_store".isEmpty() ? "key_loaded" : "key_music_store"), true);
            // commit writes synchronously, so the flag is saved before the directory is used
            // again.
            editor.commit();
        }

        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }

        new File(cacheDir, configFileName);
    }

    /**
     * Returns the MD5 of the string's bytes, encoded in the platform default charset, as 32
     * lowercase hex digits. If MD5 is unavailable, it returns the decimal hashCode instead.
     */
    public static String md5(String original) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(original.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder md5Sb = new StringBuilder();

            for(int i = 0; i < digest.length; ++i) {
                // Masking with 255 makes the byte unsigned: -1 becomes 255, giving "ff" rather
                // than a sign-extended int.
                String hex = Integer.toHexString(255 & digest[i]);
                // toHexString drops leading zeros, so byte 0x0a gives "a"; it is padded to "0a" to
                // keep two digits per byte.
                if (hex.length() == 1) {
                    md5Sb.append('0');
                }

                md5Sb.append(hex);
            }

            return md5Sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(original.hashCode());
        }
    }

    /**
     * Children are deleted before their directory, because File.delete fails on a non-empty
     * directory. If listFiles returns null, the directory is left in place.
     */
    public void deleteRecursively(File rootFile) {
        if (rootFile.exists()) {
            if (rootFile.isFile()) {
                rootFile.delete();
            } else {
                File[] files = rootFile.listFiles();
                if (files != null) {
                    for(int i = 0; i < files.length; ++i) {
                        this.deleteRecursively(files[i]);
                    }

                    rootFile.delete();
                }
            }
        }
    }
}
