/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * Sign: the two ways the app signs a request, checked by the stand-in.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app signs every request: all parameters (common ones included) plus {@code key=KEY}, empty values
 * dropped, sorted by name, {@code name=URLEncoder(value)} joined by '&', MD5, lowercase hex, sent as
 * {@code sign}. The platform stack (http/ApiRequestSigner) also escapes ( ) " ! ' * after URL encoding;
 * the central stack (api/ApiManager.SignInterceptor) does not.
 */
final class Sign {
    /** The salt both stacks use (a placeholder in the app's sources). */
    static final String KEY = "YOUR_SIGN_KEY";

    private Sign() {}

    static String compute(Map<String, String> params, boolean platform) {
        List<Map.Entry<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet())
            if (!e.getKey().equals("sign")) list.add(e);
        list.add(Map.entry("key", KEY));
        list.sort(Map.Entry.comparingByKey());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : list) {
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            String v = URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8);
            if (platform)
                v = v.replace("(", "%28").replace(")", "%29").replace("\"", "%22")
                        .replace("!", "%21").replace("'", "%27").replace("*", "%2A");
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(v);
        }
        return md5(sb.toString());
    }

    /** True when the request carries the sign the app would have computed for it. */
    static boolean valid(Map<String, String> params, boolean platform) {
        String sign = params.get("sign");
        return sign != null && sign.equals(compute(params, platform));
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
