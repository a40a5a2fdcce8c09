// Replacement of the shared library's MessageUtil: sends portal and collaboration messages; here a recording stand-in.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MessageUtil {

    private static final List<SentMessage> SENT = Collections.synchronizedList(new ArrayList<>());

    /** A portal message to users by id. */
    public static void sendPortalMsg(String title, String content, List<Long> userIds) {
        SENT.add(new SentMessage("portal", title, content, new ArrayList<>(userIds), null));
    }

    /** A collaboration message to users by number, from a message template filled with params. */
    public static void sendSfimMessage(List<String> userNumbers, String templateCode, String title,
            Map<String, String> params) {
        SENT.add(new SentMessage("sfim", title, templateCode, new ArrayList<>(userNumbers), params));
    }

    /** Stub-only: the messages sent so far, oldest first. */
    public static List<SentMessage> getSentMessages() {
        return SENT;
    }

    /** Stub-only: a sent message; content is the text (portal) or the template code (sfim). */
    public static class SentMessage {
        public final String channel;
        public final String title;
        public final String content;
        public final List<Object> receivers;
        public final Map<String, String> params;

        SentMessage(String channel, String title, String content, List<Object> receivers, Map<String, String> params) {
            this.channel = channel;
            this.title = title;
            this.content = content;
            this.receivers = receivers;
            this.params = params;
        }
    }
}
