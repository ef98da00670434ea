// Stand-in for the loveplayer ads library's Codec, the game server protocol's encoding:
// plain, reversible Base64 of the UTF-8 text.
package loveplayer.ads.crypto;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public class Codec {

    public static String encode(String text) throws UnsupportedEncodingException {
        return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
    }

    public static String decode(String data) throws UnsupportedEncodingException {
        return new String(Base64.getDecoder().decode(data), "UTF-8");
    }
}
