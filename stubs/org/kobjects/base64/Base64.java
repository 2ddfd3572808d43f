// Stand-in for kobjects' Base64: hands on to the JDK's; encode breaks lines every 60 characters as kobjects does.
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        String plain = java.util.Base64.getEncoder().encodeToString(data);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i += 60) {
            if (i > 0) {
                sb.append("\r\n");
            }
            sb.append(plain, i, Math.min(plain.length(), i + 60));
        }
        return sb.toString();
    }

    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
