// Stand-in for the app's API server: its in-memory state (users, sessions, posts, comments,
// channels, follows, points, cards, uploads) and the read-only seed data from seed.json.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ApiState {

    static class User {
        String id, mobile, openid, password, username, avatar = "", describe = "", sex = "0", birthday = "";
        int score;
        boolean profileAwarded;
        Map<String, String> settings = new LinkedHashMap<>();
        Set<String> following = new LinkedHashSet<>();   // user ids I follow
        List<String> collects = new ArrayList<>();        // thread ids, oldest first
        Map<String, int[]> cards = new LinkedHashMap<>(); // card id -> {total, used}
        Map<String, Set<String>> tasksDone = new HashMap<>(); // day -> task keys done that day
        Map<String, String> taskValue = new HashMap<>();
    }

    static class Post {
        String id, userId, groupId, type, content, videoUrl, top = "0";
        double lat, lng;
        long created;
        List<String> images = new ArrayList<>();
        Set<String> praises = new LinkedHashSet<>();
        Set<String> collectors = new LinkedHashSet<>();
        int shares, views;
    }

    static class Comment {
        String id, threadId, userId, content, commentId; // commentId set for a reply to a comment
        long created;
        List<String> images = new ArrayList<>();
        Set<String> praises = new LinkedHashSet<>();
    }

    static class Group {
        String id, name, typeId, local, areaNum, logo = "", desc = "", ownerId;
        double lat, lng;
        long created;
        Set<String> members = new LinkedHashSet<>();
        Set<String> banned = new HashSet<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();     // token -> user id
    final Map<String, String> codes = new HashMap<>();        // mobile -> last SMS code
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, String> attachments = new LinkedHashMap<>(); // aid -> url
    final List<Map<String, String>> reports = new ArrayList<>();
    final List<Map<String, String>> feedbacks = new ArrayList<>();
    final List<Map<String, String>> verifications = new ArrayList<>();
    int nextId = 1;

    final JsonObject seed;

    ApiState(String seedText) {
        seed = new JsonParser().parse(seedText).getAsJsonObject();
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    JsonArray seedArray(String key) {
        JsonElement e = seed.get(key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    JsonObject seedObject(String key) {
        JsonElement e = seed.get(key);
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }

    String seedString(String key, String def) {
        JsonElement e = seed.get(key);
        return e == null ? def : e.getAsString();
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    User newUser() {
        User u = new User();
        u.id = newId();
        users.put(u.id, u);
        return u;
    }

    int fans(String userId) {
        int n = 0;
        for (User u : users.values()) if (u.following.contains(userId)) n++;
        return n;
    }

    int threadCount(String userId) {
        int n = 0;
        for (Post p : posts.values()) if (userId.equals(p.userId)) n++;
        return n;
    }

    int unusedCards(User u) {
        int n = 0;
        for (int[] c : u.cards.values()) n += c[0] - c[1];
        return n;
    }

    int commentCount(String threadId) {
        int n = 0;
        for (Comment c : comments.values()) if (threadId.equals(c.threadId) && c.commentId == null) n++;
        return n;
    }

    int replyCount(String commentId) {
        int n = 0;
        for (Comment c : comments.values()) if (commentId.equals(c.commentId)) n++;
        return n;
    }

    int groupThreadCount(String groupId) {
        int n = 0;
        for (Post p : posts.values()) if (groupId.equals(p.groupId)) n++;
        return n;
    }
}
