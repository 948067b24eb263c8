/*
 * Converts between CharSequence and String and passes null through as null; non-null text goes
 * through toString(), and a String comes back as itself.
 */
package dralalio.launcher.savesystem.sql;

public class StringConverters {
    public static String toNullableString(CharSequence charSequence) {
        return charSequence == null ? null : charSequence.toString();
    }

    public static CharSequence toNullableCharSequence(String string) {
        return string == null ? null : string;
    }
}
