/*
 * Reads and writes single settings in a key=value text file found through path. get returns the
 * trimmed value of the first line that starts with the key and '=', set rewrites matching lines or
 * appends one, and the typed getters supply defaults when the key or the file is missing.
 */
package BusinessLayer;

import GUILayer.CommonGUIParameters;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The settings file in the working folder: key=value lines (UserType, PINPolicyChoice,
 * PKCS11Library).
 */
public class InitializationFile {

    public enum UserType {
        USER, ABNORMALUSER, ADMIN, SUPERADMIN
    }

    /**
     * A relative path, so the file is looked up in the process's working directory.
     */
    public static String path = "Security.ini";

    public static String get(String key, String defaultValue) {
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                // The key must start the line exactly: leading spaces or a different case make the
                // line miss.
                if (line.startsWith(key + "=")) {
                    return line.substring(key.length() + 1).trim();
                }
            }
        } catch (IOException ex) {
            CommonGUIParameters.logger.log(Level.WARNING, ex.toString());
        }
        return defaultValue;
    }

    public static void set(String key, String value) {
        try {
            List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8));
            // Every line holding this key is rewritten; only when none matched is a line appended,
            // e.g. a file without PINPolicyChoice gains "PINPolicyChoice=NO" at its end.
            lines.replaceAll(line -> line.startsWith(key + "=") ? key + "=" + value : line);
            if (!lines.contains(key + "=" + value)) {
                lines.add(key + "=" + value);
            }
            Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // A missing file fails at the read, so set never creates the file.
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
        }
    }

    public static UserType getUserType() {
        try {
            // valueOf is case-sensitive, so "admin" or an unknown name falls back to USER.
            return UserType.valueOf(get("UserType", "USER"));
        } catch (IllegalArgumentException ex) {
            return UserType.USER;
        }
    }

    public static String getPINPolicyChoice() {
        return get("PINPolicyChoice", "YES");
    }

    public static void setPINPolicyChoice(String choice) {
        set("PINPolicyChoice", choice);
    }

    public static String getPKCS11Library() {
        return get("PKCS11Library", "");
    }
}
