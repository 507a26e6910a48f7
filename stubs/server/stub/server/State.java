package stub.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * In-memory state of the stand-in for the app's API server, loaded from data.json. Star and
 * comment counts are derived from stars and comments; hearts are kept per user.
 */
public class State {

    public static class User {
        public String uid;
        public long user_id;
        public String email;
        public String access_key;
        public String nickname;
        public String profile_url;
        public boolean registered;
        public boolean blacklisted;
        /** May delete others' comments (the app's admin mode). */
        public boolean admin;
        /** Epoch millis, 0 if not withdrawn; below 0 in data.json it counts days before loading. */
        public long withdrawn_at;
        public int system_alarm = 1;
        public int comment_alarm = 1;
        public String fcm;
        public int heart;
    }

    public static class Media {
        public int media_id;
        public int order;
        public int post_id;
        public int type;
        public String contents;
        public String options;
    }

    public static class Post {
        public int post_id;
        public long user_id;
        public int menu;
        public int sub_menu;
        public String title;
        public String tag;
        public String date;
        public int view_count;
        public List<Media> media = new ArrayList<>();
    }

    public static class Comment {
        public int comment_id;
        public int post_id;
        public long user_id;
        public String comment;
        public String date;
    }

    public static class Report {
        public long user_id;
        public int post_id;
        public int comment_id;
        public int report_type;
    }

    public static class App {
        public String latest_version = "";
        public String update_msg = "";
        public String update_url = "";
        public int notice_enable;
        public String notice_title = "";
        public String notice_msg = "";
        public int banner_view_flag;
        public int ad_view_flag;
        public int ad_view_num;
    }

    public static class HouseAd {
        public String app_package;
        public String language;
        public String house_name;
        public String house_desc;
        public String house_action;
        public String house_social;
        public String img_url;
        public String img_type;
        public String icon_url;
        public String move_url;
    }

    public App app = new App();
    public List<String> abuse_words = new ArrayList<>();
    /** Keyed by Firebase uid. */
    public Map<String, User> users = new LinkedHashMap<>();
    public List<Post> posts = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    /** post_id → users who starred it. */
    public Map<Integer, Set<Long>> stars = new HashMap<>();
    /** user_id → scrapped post ids, oldest first. */
    public Map<Long, Set<Integer>> scraps = new HashMap<>();
    /** follower user_id → followed user ids. */
    public Map<Long, Set<Long>> follows = new HashMap<>();
    public List<Report> reports = new ArrayList<>();
    public List<HouseAd> house_ads = new ArrayList<>();
    /** Image bytes by file name, served under /wallpaper/thumb_img/, /wallpaper/media_img/ and /wallpaper/profile_img/. */
    public transient Map<String, byte[]> files = new HashMap<>();

    static State load(Path dir, String server) throws IOException {
        String json = Files.readString(dir.resolve("data.json"), StandardCharsets.UTF_8).replace("{server}", server);
        State state = new Gson().fromJson(json, State.class);
        long now = System.currentTimeMillis();
        for (User user : state.users.values()) {
            if (user.withdrawn_at < 0) {
                user.withdrawn_at = now + user.withdrawn_at * 86_400_000L;
            }
        }
        state.files = new HashMap<>();
        try (var images = Files.list(dir.resolve("img"))) {
            for (Path image : (Iterable<Path>) images::iterator) {
                state.files.put(image.getFileName().toString(), Files.readAllBytes(image));
            }
        }
        return state;
    }

    public User user(long user_id) {
        for (User user : users.values()) {
            if (user.user_id == user_id) {
                return user;
            }
        }
        return null;
    }

    public Post post(int post_id) {
        for (Post post : posts) {
            if (post.post_id == post_id) {
                return post;
            }
        }
        return null;
    }

    public int starCount(int post_id) {
        return stars.getOrDefault(post_id, Set.of()).size();
    }

    public int commentCount(int post_id) {
        return (int) comments.stream().filter(c -> c.post_id == post_id).count();
    }

    /** Registered users still in good standing, most hearts first. */
    public List<User> ranking() {
        return users.values().stream()
                .filter(u -> u.registered && !u.blacklisted && u.withdrawn_at == 0)
                .sorted(Comparator.comparingInt((User u) -> -u.heart).thenComparingLong(u -> u.user_id))
                .collect(Collectors.toList());
    }

    Set<Long> followsOf(long user_id) {
        return follows.computeIfAbsent(user_id, k -> new LinkedHashSet<>());
    }

    Set<Integer> scrapsOf(long user_id) {
        return scraps.computeIfAbsent(user_id, k -> new LinkedHashSet<>());
    }

    long nextUserId() {
        return users.values().stream().mapToLong(u -> u.user_id).max().orElse(1000) + 1;
    }

    int nextPostId() {
        return posts.stream().mapToInt(p -> p.post_id).max().orElse(0) + 1;
    }

    int nextMediaId() {
        return posts.stream().flatMap(p -> p.media.stream()).mapToInt(m -> m.media_id).max().orElse(0) + 1;
    }

    int nextCommentId() {
        return comments.stream().mapToInt(c -> c.comment_id).max().orElse(0) + 1;
    }
}
