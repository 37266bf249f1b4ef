package norsavio.hym3.stresst;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input checks for the login form and the YouTube link field.
 */
public final class Regex {

    // 4 to 20 letters, digits or the characters _ . @ -
    private static final Pattern patternId = Pattern.compile("^[A-Za-z0-9_.@-]{4,20}$");
    // 4 to 20 characters without spaces
    private static final Pattern patternPw = Pattern.compile("^\\S{4,20}$");
    // youtu.be/ID, youtube.com/watch?...v=ID, youtube.com/embed/ID
    private static final Pattern patternYoutube = Pattern.compile("(?:youtu\\.be/|youtube\\.com/watch\\?(?:.*&)?v=|youtube\\.com/embed/)([A-Za-z0-9_-]+)");

    public static boolean CF_MatcherId(String p_id) {
        return patternId.matcher(p_id).matches();
    }

    public static boolean CF_MatcherPw(String p_pw) {
        return patternPw.matcher(p_pw).matches();
    }

    /**
     * Video id of a YouTube link, or "" when the text holds none.
     */
    public static String CF_getYoutubeId(String p_link) {
        Matcher tmp_matcher = patternYoutube.matcher(p_link);
        return tmp_matcher.find() ? tmp_matcher.group(1) : "";
    }
}
