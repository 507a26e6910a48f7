package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The answers of the app's API server (part of its stand-in): each path reads and changes State
 * and returns the envelope's Param, or throws Refused for a Result code of 1.
 */
class Endpoints {

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static final int PAGE = 20;
    private static final long WEEK = 7 * 86_400_000L;

    final State state;
    private final String server;
    private final Random random = new Random();

    Endpoints(State state, String server) {
        this.state = state;
        this.server = server;
    }

    Object handle(String path, JsonObject q) {
        switch (path) {
            case "/iw_login_n/check": return loginCheck(q);
            case "/iw_login_n/register": return register(q);
            case "/iw_common/change_profile": return changeProfile(q);
            case "/iw_common/change_nickname": return changeNickname(q);
            case "/iw_common/get_profile_info": return profileInfo(q);
            case "/iw_common/get_search_list": return searchList(q);
            case "/iw_common/get_rank_list": return param("rank_list", rankRows(state.ranking(), integer(q, "rank_offset")));
            case "/iw_posting/get_post_list_menu": return cursor(q, p -> p.menu == 1 && p.sub_menu == integer(q, "menu"), false);
            case "/iw_posting/get_photo_list": return cursor(q, p -> p.menu == 0, true);
            case "/iw_posting/get_gif_list": return cursor(q, p -> p.menu == 2, true);
            case "/iw_posting/get_scrap_post_list": return scrapList(q);
            case "/iw_posting/get_tag_post_list": return tagPostList(q);
            case "/iw_posting/get_profile_post_list":
                return cursor(q, p -> p.user_id == num(q, "profile_id") && p.menu == integer(q, "menu"), false);
            case "/iw_posting/get_post_data": return postData(post(q), integer(q, "post_id"));
            case "/iw_posting/get_media": return media(q);
            case "/iw_posting/add_post": return addPost(q);
            case "/iw_posting/edit_post": return editPost(q);
            case "/iw_posting/del_post": return delPost(q, false);
            case "/iw_posting/del_post_manager": return delPost(q, true);
            case "/iw_posting/move_post": return movePost(q);
            case "/iw_posting/get_comment": return comments(q);
            case "/iw_posting/add_comment": return addComment(q);
            case "/iw_posting/del_comment": return delComment(q);
            case "/iw_common/fcm_register": return fcmRegister(q);
            case "/iw_lockscreen/get_lockscreen_new":
            case "/iw_lockscreen/get_lockscreen": return lockscreen(q);
            case "/iw_common/follow": return follow(q, true);
            case "/iw_common/follow_cancel": return follow(q, false);
            case "/iw_common/get_follow_list": return followList(q);
            case "/iw_posting/scrap": return scrap(q);
            case "/iw_posting/report": return report(q);
            case "/iw_posting/set_post_star": return star(q);
            case "/iw_common/set_alarm": return setAlarm(q);
            case "/iw_common/get_alarm": return getAlarm(q);
            case "/iw_common/app_info": return appInfo();
            case "/iw_common/get_tag_list": return tagList(q);
            case "/h2m_nonreward/get_self_house_ad": return houseAd(q);
            default: return null;
        }
    }

    Object upload(JsonObject parts, ApiServer.Multipart file) {
        signedIn(parts, "user_id");
        if (file == null || file.bytes.length == 0) {
            return param("complete_flag", 0);
        }
        boolean gif = file.filename.toLowerCase(Locale.ROOT).endsWith(".gif")
                || new String(file.bytes, 0, Math.min(4, file.bytes.length), StandardCharsets.ISO_8859_1).equals("GIF8");
        String name = "upload" + (state.files.keySet().stream().filter(n -> n.startsWith("upload")).count() + 1)
                + (gif ? ".gif" : ".jpg");
        state.files.put(name, file.bytes);
        return param("complete_flag", 1, "img_url", server + "wallpaper/media_img/" + name);
    }

    // ---- accounts ----

    private Object loginCheck(JsonObject q) {
        String uid = str(q, "unique_id");
        if (uid == null || uid.isEmpty()) {
            throw new Refused("unique_id missing");
        }
        State.User user = state.users.get(uid);
        if (user != null && user.blacklisted) {
            return param("register_flag", 6);
        }
        if (user != null && user.withdrawn_at > 0) {
            if (System.currentTimeMillis() - user.withdrawn_at < WEEK) {
                return param("register_flag", 9);
            }
            user.withdrawn_at = 0;
            user.registered = false;
            user.nickname = null;
            user.access_key = newKey();
        }
        if (user == null) {
            user = new State.User();
            user.uid = uid;
            user.user_id = state.nextUserId();
            user.access_key = newKey();
            state.users.put(uid, user);
        }
        user.email = str(q, "email");
        if (!user.registered) {
            return param("register_flag", 0, "user_id", user.user_id, "access_key", user.access_key);
        }
        return param("register_flag", 1, "user_id", user.user_id, "access_key", user.access_key,
                "nickname", user.nickname, "thumbnail_url", user.profile_url);
    }

    private Object register(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        String nickname = str(q, "nickname");
        String problem = nicknameProblem(user, nickname);
        if (problem != null) {
            return param("complete_flag", problem.equals("duplicate") ? 4 : problem.equals("abusive") ? 5 : 0);
        }
        user.nickname = nickname;
        user.profile_url = str(q, "profile_url");
        user.registered = true;
        return param("complete_flag", 1, "thumbnail_url", user.profile_url);
    }

    private Object changeNickname(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        String nickname = str(q, "new_nickname");
        if (nickname != null && nickname.equals(user.nickname)) {
            return param("complete_flag", 2);
        }
        String problem = nicknameProblem(user, nickname);
        if (problem != null) {
            return param("complete_flag", problem.equals("duplicate") ? 0 : problem.equals("abusive") ? 5 : 3);
        }
        user.nickname = nickname;
        return param("complete_flag", 1, "changed_nickname", nickname);
    }

    private String nicknameProblem(State.User user, String nickname) {
        if (nickname == null || !nickname.matches("[\\p{L}\\p{Nd}]{4,20}")) {
            return "invalid";
        }
        if (abusive(nickname)) {
            return "abusive";
        }
        for (State.User other : state.users.values()) {
            if (other != user && nickname.equalsIgnoreCase(other.nickname)) {
                return "duplicate";
            }
        }
        return null;
    }

    private Object changeProfile(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        String url = str(q, "new_profile_url");
        if (url == null || url.isEmpty()) {
            return param("complete_flag", 0);
        }
        if (url.equals(user.profile_url)) {
            return param("complete_flag", 2);
        }
        user.profile_url = url;
        return param("complete_flag", 1, "changed_value", url);
    }

    private Object profileInfo(JsonObject q) {
        State.User profile = state.user(num(q, "profile_id"));
        if (profile == null) {
            throw new Refused("no such user");
        }
        State.User viewer = session(q, "user_id");
        int following = viewer == null ? 0 : viewer == profile ? 2 : state.followsOf(viewer.user_id).contains(profile.user_id) ? 1 : 0;
        return param("nickname", profile.nickname, "profile_url", profile.profile_url, "heart", profile.heart,
                "following", following, "fan_ranking", state.ranking().indexOf(profile));
    }

    private Object searchList(JsonObject q) {
        String keyword = str(q, "keyword") == null ? "" : str(q, "keyword").toLowerCase(Locale.ROOT);
        List<State.User> ranking = state.ranking();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.User user : page(ranking.stream()
                .filter(u -> !keyword.isEmpty() && u.nickname.toLowerCase(Locale.ROOT).contains(keyword))
                .collect(Collectors.toList()), integer(q, "keyword_offset"))) {
            rows.add(rankRow(user, ranking.indexOf(user)));
        }
        return param("search_list", rows);
    }

    private List<Map<String, Object>> rankRows(List<State.User> ranking, int offset) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.User user : page(ranking, offset)) {
            rows.add(rankRow(user, ranking.indexOf(user)));
        }
        return rows;
    }

    private Map<String, Object> rankRow(State.User user, int position) {
        return param("user_id", user.user_id, "nickname", user.nickname, "profile_url", user.profile_url,
                "heart", user.heart, "rank", user.heart > 0 ? position + 1 : 0);
    }

    private Object follow(JsonObject q, boolean add) {
        State.User user = session(q, "user_id");
        State.User other = state.user(num(q, "following_id"));
        if (user == null || other == null || other == user) {
            return param("complete_flag", 0);
        }
        Set<Long> follows = state.followsOf(user.user_id);
        boolean changed = add ? follows.add(other.user_id) : follows.remove(other.user_id);
        return param("complete_flag", changed ? 1 : add ? 2 : 0);
    }

    private Object followList(JsonObject q) {
        long profile = num(q, "profile_id");
        List<Long> ids = integer(q, "follow_flag") == 0 ? new ArrayList<>(state.followsOf(profile))
                : state.follows.entrySet().stream().filter(e -> e.getValue().contains(profile))
                        .map(Map.Entry::getKey).collect(Collectors.toList());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (long id : page(ids, integer(q, "follow_offset"))) {
            State.User user = state.user(id);
            if (user != null) {
                rows.add(param("user_id", id, "nickname", user.nickname, "profile_url", user.profile_url, "enable", true));
            }
        }
        return param("following_list", rows);
    }

    private Object fcmRegister(JsonObject q) {
        signedIn(q, "user_id").fcm = str(q, "fcm");
        return param("complete_flag", 1);
    }

    private Object setAlarm(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        if (user.blacklisted) {
            return param("complete_flag", 0);
        }
        int type = integer(q, "alarm_type");
        int enable = integer(q, "alarm_enable");
        if (type == 0) {
            user.system_alarm = enable;
        } else {
            user.comment_alarm = enable;
        }
        return param("complete_flag", 1, "alarm_type", type, "alarm_enable", enable);
    }

    private Object getAlarm(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        return param("system_alarm", user.system_alarm, "comment_alarm", user.comment_alarm);
    }

    // ---- post lists ----

    private Object cursor(JsonObject q, Predicate<State.Post> filter, boolean adFlags) {
        int sort = integer(q, "sort");
        List<State.Post> ordered = ordered(state.posts.stream().filter(filter).collect(Collectors.toList()), sort, num(q, "user_id"));
        int from = 0;
        if (integer(q, "load_flag") == 2) {
            int score = integer(q, "score");
            if (sort == 0) {
                while (from < ordered.size() && ordered.get(from).post_id >= score) {
                    from++;
                }
            } else {
                from = score;
            }
        }
        Map<String, Object> param = postList(ordered, from, sort);
        if (adFlags) {
            param.put("banner_view_flag", state.app.banner_view_flag);
            param.put("ad_view_flag", state.app.ad_view_flag);
            param.put("ad_view_num", state.app.ad_view_num);
        }
        return param;
    }

    private Object scrapList(JsonObject q) {
        State.User user = session(q, "user_id");
        Set<Integer> scraps = user == null ? Set.of() : state.scrapsOf(user.user_id);
        return cursor(q, p -> scraps.contains(p.post_id), false);
    }

    private Object tagPostList(JsonObject q) {
        String tag = str(q, "selected_tag") == null ? "" : str(q, "selected_tag");
        int menu = integer(q, "menu");
        Predicate<State.Post> match = integer(q, "search_like") == 2
                ? p -> p.tag.contains(tag) || p.title.contains(tag) || text(p, "contents").contains(tag)
                : p -> p.tag.equals(tag);
        int sort = integer(q, "sort");
        // TagActivity's request has menu 0 as the photo board's member filter does; its hashtags, the community posts' tags
        // (get_tag_list), match whatever the menu.
        List<State.Post> posts = state.posts.stream().filter(p -> (p.menu == menu || p.menu == 1) && match.test(p))
                .collect(Collectors.toList());
        return postList(ordered(posts, sort, num(q, "user_id")), integer(q, "post_offset"), sort);
    }

    private List<State.Post> ordered(List<State.Post> posts, int sort, long seed) {
        posts.sort(Comparator.comparingInt((State.Post p) -> -p.post_id));
        if (sort == 1) {
            posts.sort(Comparator.comparingInt((State.Post p) -> -state.starCount(p.post_id)));
        } else if (sort == 2) {
            Collections.shuffle(posts, new Random(seed));
        }
        return posts;
    }

    /** A page from position from; score is post_id for the newest-first order, else the 1-based position. */
    private Map<String, Object> postList(List<State.Post> ordered, int from, int sort) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = Math.max(0, from); i < Math.min(ordered.size(), from + PAGE); i++) {
            rows.add(postData(ordered.get(i), sort == 0 ? ordered.get(i).post_id : i + 1));
        }
        return param("post_num", rows.size(), "post_list", rows);
    }

    private Map<String, Object> postData(State.Post post, int score) {
        State.User author = state.user(post.user_id);
        String image = post.media.stream().filter(m -> m.type == 1).map(m -> m.contents).findFirst().orElse(null);
        return param("post_id", post.post_id, "score", score, "user_id", post.user_id,
                "nickname", author == null ? "" : author.nickname, "title", post.title, "text", text(post, "contents"),
                "image_url", image == null ? null : image.replace("media_img", "thumb_img"),
                "image_num", (int) post.media.stream().filter(m -> m.type == 1).count(), "date", post.date,
                "options", text(post, "options"), "profile_url", author == null ? null : author.profile_url, "tag", post.tag,
                "star", state.starCount(post.post_id), "comment", state.commentCount(post.post_id), "menu", post.menu,
                "view_count", post.view_count);
    }

    /** The contents or options of the post's first text block. */
    private static String text(State.Post post, String field) {
        for (State.Media m : post.media) {
            if (m.type == 0) {
                return field.equals("contents") ? m.contents : m.options;
            }
        }
        return field.equals("contents") ? "" : null;
    }

    private Object lockscreen(JsonObject q) {
        int flag = integer(q, "get_flag");
        List<State.Post> pool = state.posts.stream().filter(p -> p.menu == 0 && p.media.stream().anyMatch(m -> m.type == 1))
                .collect(Collectors.toList());
        List<State.Post> picks = pool;
        if (flag == 2) {
            State.User user = session(q, "user_id");
            Set<Integer> scraps = user == null ? Set.of() : state.scrapsOf(user.user_id);
            picks = pool.stream().filter(p -> scraps.contains(p.post_id)).collect(Collectors.toList());
        } else if (flag >= 3) {
            picks = pool.stream().filter(p -> p.tag.equals(str(q, "post_tag"))).collect(Collectors.toList());
        }
        Map<String, Object> param = param("total_num", pool.size(), "banner_view_flag", state.app.banner_view_flag,
                "ad_view_flag", state.app.ad_view_flag, "ad_view_num", state.app.ad_view_num, "post_data", param());
        if (!picks.isEmpty()) {
            State.Post pick = flag == 1 ? ordered(picks, 0, 0).get(0) : picks.get(random.nextInt(picks.size()));
            Map<String, Object> row = postData(pick, pick.post_id);
            param.put("post_data", row);
            param.put("image_url", row.get("image_url"));
            param.put("post_id", pick.post_id);
        }
        return param;
    }

    private Object tagList(JsonObject q) {
        Map<String, Integer> scores = new TreeMap<>();
        for (State.Post post : state.posts) {
            if (post.menu == 1 && post.tag != null && !post.tag.isEmpty()) {
                scores.merge(post.tag, 1, Integer::sum);
            }
        }
        List<Map<String, Object>> rows = scores.entrySet().stream()
                .sorted(Comparator.comparingInt((Map.Entry<String, Integer> e) -> -e.getValue()))
                .map(e -> param("tag", e.getKey(), "score", e.getValue())).collect(Collectors.toList());
        return param("tag_list", page(rows, integer(q, "tag_offset")));
    }

    // ---- posts ----

    private State.Post post(JsonObject q) {
        State.Post post = state.post(integer(q, "post_id"));
        if (post == null) {
            throw new Refused("no such post");
        }
        return post;
    }

    private Object media(JsonObject q) {
        State.Post post = post(q);
        post.view_count++;
        List<State.Media> list = new ArrayList<>(post.media);
        list.sort(Comparator.comparingInt(m -> m.order));
        return param("media_list", list);
    }

    private Object addPost(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        List<State.Media> blocks = blocks(str(q, "media_data"));
        int menu = integer(q, "menu");
        if (blocks.isEmpty() || menu < 0 || menu > 2) {
            return param("complete_flag", 0);
        }
        if (abusive(str(q, "title")) || blocks.stream().anyMatch(m -> m.type == 0 && abusive(m.contents))) {
            return param("complete_flag", 5);
        }
        State.Post post = new State.Post();
        post.post_id = state.nextPostId();
        post.user_id = user.user_id;
        post.menu = menu;
        post.sub_menu = menu == 1 ? integer(q, "sub_menu") : 0;
        post.title = str(q, "title");
        post.tag = str(q, "post_tag") == null ? "" : str(q, "post_tag");
        post.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        place(post, blocks);
        state.posts.add(post);
        return param("complete_flag", 1, "post_id", post.post_id);
    }

    private Object editPost(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        State.Post post = state.post(integer(q, "post_id"));
        List<State.Media> blocks = blocks(str(q, "media_data"));
        if (post == null || post.user_id != user.user_id || blocks.isEmpty()) {
            return param("complete_flag", 0);
        }
        if (abusive(str(q, "title")) || blocks.stream().anyMatch(m -> m.type == 0 && abusive(m.contents))) {
            return param("complete_flag", 5);
        }
        String deleted = str(q, "deleted_media_data");
        if (deleted != null) {
            Set<Integer> ids = new HashSet<>(Arrays.asList(new Gson().fromJson(deleted, Integer[].class)));
            blocks.removeIf(m -> ids.contains(m.media_id));
        }
        post.title = str(q, "title");
        if (str(q, "post_tag") != null) {
            post.tag = str(q, "post_tag");
        }
        if (post.menu == 1) {
            post.sub_menu = integer(q, "sub_menu");
        }
        place(post, blocks);
        return param("complete_flag", 1);
    }

    /** Gives the post the blocks in their order; blocks that are not already the post's get new media ids. */
    private void place(State.Post post, List<State.Media> blocks) {
        Set<Integer> own = post.media.stream().map(m -> m.media_id).collect(Collectors.toSet());
        int next = state.nextMediaId();
        blocks.sort(Comparator.comparingInt(m -> m.order));
        for (State.Media m : blocks) {
            if (!own.contains(m.media_id)) {
                m.media_id = next++;
            }
            m.post_id = post.post_id;
        }
        post.media = blocks;
    }

    private static List<State.Media> blocks(String json) {
        try {
            State.Media[] blocks = json == null ? null : new Gson().fromJson(json, State.Media[].class);
            return blocks == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(blocks));
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    private Object delPost(JsonObject q, boolean manager) {
        State.User user = signedIn(q, "a_user_id");
        State.Post post = state.post(integer(q, "post_id"));
        if (post == null || !manager && (post.user_id != user.user_id || num(q, "user_id") != user.user_id)) {
            return param("complete_flag", 0);
        }
        state.posts.remove(post);
        state.comments.removeIf(c -> c.post_id == post.post_id);
        state.stars.remove(post.post_id);
        state.scraps.values().forEach(s -> s.remove(post.post_id));
        return param("complete_flag", 1);
    }

    private Object movePost(JsonObject q) {
        State.Post post = post(q);
        if (post.user_id != num(q, "user_id")) {
            throw new Refused("not the post's owner");
        }
        post.menu = integer(q, "menu");
        post.sub_menu = integer(q, "sub_menu");
        post.title = str(q, "title");
        if (str(q, "post_tag") != null) {
            post.tag = str(q, "post_tag");
        }
        return param("complete_flag", 1, "post_id", post.post_id);
    }

    private Object star(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        State.Post post = state.post(integer(q, "value_id"));
        if (post == null || integer(q, "star_type") != 0) {
            return param("complete_flag", 0);
        }
        if (post.user_id == user.user_id) {
            return param("complete_flag", 3);
        }
        if (!state.stars.computeIfAbsent(post.post_id, k -> new HashSet<>()).add(user.user_id)) {
            return param("complete_flag", 2);
        }
        State.User author = state.user(post.user_id);
        if (author != null) {
            author.heart++;
        }
        return param("complete_flag", 1);
    }

    private Object scrap(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        int id = post(q).post_id;
        Set<Integer> scraps = state.scrapsOf(user.user_id);
        if (scraps.add(id)) {
            return param("complete_flag", 1);
        }
        scraps.remove(id);
        return param("complete_flag", 0);
    }

    private Object report(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        int postId = integer(q, "post_id");
        int commentId = integer(q, "comment_id");
        if (state.post(postId) == null || commentId >= 0 && state.comments.stream().noneMatch(c -> c.comment_id == commentId)) {
            return param("complete_flag", 0);
        }
        for (State.Report r : state.reports) {
            if (r.user_id == user.user_id && r.post_id == postId && r.comment_id == commentId) {
                return param("complete_flag", 2);
            }
        }
        State.Report report = new State.Report();
        report.user_id = user.user_id;
        report.post_id = postId;
        report.comment_id = commentId;
        report.report_type = integer(q, "report_type");
        state.reports.add(report);
        return param("complete_flag", 1);
    }

    // ---- comments ----

    private Object comments(JsonObject q) {
        int postId = integer(q, "post_id");
        List<State.Comment> list = state.comments.stream().filter(c -> c.post_id == postId)
                .sorted(Comparator.comparingInt((State.Comment c) -> -c.comment_id)).collect(Collectors.toList());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Comment c : page(list, integer(q, "offset"))) {
            State.User author = state.user(c.user_id);
            long reports = state.reports.stream().filter(r -> r.comment_id == c.comment_id).count();
            rows.add(param("comment_id", c.comment_id, "post_id", c.post_id, "user_id", c.user_id,
                    "nickname", author == null ? "" : author.nickname, "profile_url", author == null ? null : author.profile_url,
                    "comment", c.comment, "date", c.date, "star", 0, "report", reports));
        }
        return param("comment_list", rows);
    }

    private Object addComment(JsonObject q) {
        State.User user = signedIn(q, "user_id");
        String text = str(q, "comment");
        if (state.post(integer(q, "post_id")) == null || text == null || text.isBlank()) {
            return param("complete_flag", 0);
        }
        if (abusive(text)) {
            return param("complete_flag", 5);
        }
        State.Comment comment = new State.Comment();
        comment.comment_id = state.nextCommentId();
        comment.post_id = integer(q, "post_id");
        comment.user_id = user.user_id;
        comment.comment = text;
        comment.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        state.comments.add(comment);
        return param("complete_flag", 1);
    }

    private Object delComment(JsonObject q) {
        State.User user = signedIn(q, "a_user_id");
        long author = user.admin ? num(q, "user_id") : user.user_id;
        boolean removed = num(q, "user_id") == author && state.comments.removeIf(c -> c.comment_id == integer(q, "comment_id")
                && c.post_id == integer(q, "post_id") && c.user_id == author);
        return param("complete_flag", removed ? 1 : 0);
    }

    // ---- app info and house ads ----

    private Object appInfo() {
        State.App app = state.app;
        return param("latest_version", app.latest_version, "update_msg", app.update_msg, "update_url", app.update_url,
                "notice_enable", app.notice_enable, "notice_title", app.notice_title, "notice_msg", app.notice_msg);
    }

    private Object houseAd(JsonObject q) {
        for (State.HouseAd ad : state.house_ads) {
            if (Objects.equals(ad.language, str(q, "language")) && Objects.equals(ad.app_package, str(q, "app_package"))) {
                return param("ad_type", 0, "house_name", ad.house_name, "house_desc", ad.house_desc, "house_action", ad.house_action,
                        "house_social", ad.house_social, "img_url", ad.img_url, "img_type", ad.img_type,
                        "icon_url", ad.icon_url, "move_url", ad.move_url);
            }
        }
        return param("ad_type", 0, "house_name", "", "img_type", "");
    }

    // ---- helpers ----

    /** The user named by idKey if session_key is MD5(access_key + random_key) for them, else null. */
    private State.User session(JsonObject q, String idKey) {
        State.User user = state.user(num(q, idKey));
        String randomKey = str(q, "random_key");
        String sessionKey = str(q, "session_key");
        if (user == null || user.access_key == null || randomKey == null || sessionKey == null
                || !md5(user.access_key + randomKey).equalsIgnoreCase(sessionKey)) {
            return null;
        }
        return user;
    }

    private State.User signedIn(JsonObject q, String idKey) {
        State.User user = session(q, idKey);
        if (user == null) {
            throw new Refused("invalid session");
        }
        return user;
    }

    private boolean abusive(String text) {
        return text != null && state.abuse_words.stream().anyMatch(w -> text.toLowerCase(Locale.ROOT).contains(w.toLowerCase(Locale.ROOT)));
    }

    private static <T> List<T> page(List<T> list, int offset) {
        int from = Math.max(0, Math.min(offset, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    private static Map<String, Object> param(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static int integer(JsonObject q, String key) {
        return (int) num(q, key);
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
