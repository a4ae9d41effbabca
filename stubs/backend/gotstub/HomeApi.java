package gotstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Home screen, leaderboards and prize money. Teams are scored from the seed on the contest's day:
 * a script team gets each of its companies' percentage move that day (its leader counts twice; a
 * losers contest scores falls), an OHLC team up to 25 points for each of open, high, low and close
 * by how near it came to the day's actual value. Upcoming contests score nothing yet. Seed
 * "leaderboard_teams" are other players' teams, joined when the backend starts.
 */
class HomeApi {

    private static final int PAGE_SIZE = 10;
    private static final int BEST_PERFORMERS = 5;
    /** An OHLC guess this far off (as a fraction of the actual value) scores nothing. */
    private static final double OHLC_TOLERANCE = 0.01;
    private static final String[] OHLC_FIELDS = {"open", "high", "low", "close"};

    static void register(Backend backend) {
        for (JsonElement seeded : backend.seed.getAsJsonArray("leaderboard_teams")) {
            backend.teams.add(seeded.getAsJsonObject().deepCopy());
        }

        backend.on("get_ticker/", request -> {
            // A company listed in several indices appears once.
            Map<String, JsonObject> companies = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> index : backend.seed.getAsJsonObject("companies").entrySet()) {
                for (JsonElement company : index.getValue().getAsJsonArray()) {
                    companies.putIfAbsent(company.getAsJsonObject().get("company_id").getAsString(), company.getAsJsonObject());
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject company : companies.values()) {
                JsonObject tick = new JsonObject();
                tick.add("companyName", company.get("symbol"));
                tick.add("stockPoint", company.get("ltp"));
                tick.addProperty("gainAndLoss", movePercent(company, 0).toPlainString());
                data.add(tick);
            }
            return answer("Ticker", data);
        });

        backend.on("get_popuplarcontest/", request -> {
            JsonArray data = new JsonArray();
            for (JsonObject contest : upcoming(backend, "popular")) {
                data.add(ContestApi.contest(backend, contest));
            }
            return answer("Popular contests", data);
        });

        backend.on("get_sponcoredcontest/", request -> {
            JsonArray data = new JsonArray();
            for (JsonObject contest : upcoming(backend, "sponsored")) {
                JsonObject sponsored = ContestApi.contest(backend, contest);
                sponsored.add("name_of_sponsor", contest.get("sponsor_name"));
                sponsored.add("sponsored_amount", contest.get("sponsored_amount"));
                sponsored.add("sponsor_icon", contest.get("sponsor_icon"));
                data.add(sponsored);
            }
            return answer("Sponsored contests", data);
        });

        backend.on("get_best_performer/", request -> {
            // The leading team of each completed contest, latest contests first.
            List<JsonObject> completed = new ArrayList<>();
            for (JsonElement contest : backend.seed.getAsJsonArray("contests")) {
                if (offset(contest.getAsJsonObject()) < 0) completed.add(contest.getAsJsonObject());
            }
            completed.sort((a, b) -> offset(b) - offset(a));
            JsonArray data = new JsonArray();
            for (JsonObject contest : completed) {
                if (data.size() == BEST_PERFORMERS) break;
                List<JsonObject> standings = standings(backend, contest);
                if (standings.isEmpty()) continue;
                JsonObject top = standings.get(0);
                JsonObject team = new JsonObject();
                team.add("teamId", top.get("teamId"));
                team.add("teamName", top.get("teamName"));
                team.add("teamPoints", top.get("teamPoints"));
                team.add("teamRank", top.get("teamRank"));
                team.add("teamStatus", top.get("teamStatus"));
                team.add("prizeMoney", top.get("prizeMoney"));
                JsonObject performer = new JsonObject();
                performer.add("userContest", userContest(backend, contest, request.get("userid")));
                performer.add("teamDetails", team);
                data.add(performer);
            }
            return answer("Best performers", data);
        });

        backend.on("live_contests/", request -> {
            JsonArray data = new JsonArray();
            for (JsonObject contest : joined(backend, request.get("userid"))) {
                if (offset(contest) == 0) data.add(userContest(backend, contest, request.get("userid")));
            }
            return answer("Live contests", data);
        });

        backend.on("get_live_dates/", request -> {
            // Days up to today on which the user has a team in a contest, oldest first.
            TreeSet<String> dates = new TreeSet<>();
            for (JsonObject contest : joined(backend, request.get("userid"))) {
                if (offset(contest) <= 0) dates.add(Backend.day(offset(contest)));
            }
            JsonArray data = new JsonArray();
            for (String date : dates) data.add(date);
            return answer("Dates", data);
        });

        backend.on("get_user_contests/", request -> {
            JsonArray data = new JsonArray();
            for (JsonObject contest : joined(backend, request.get("userid"))) {
                if (Backend.day(offset(contest)).equals(request.get("date"))) {
                    data.add(userContest(backend, contest, request.get("userid")));
                }
            }
            return answer("Contests", data);
        });

        backend.on("get_prize_money_distribution/", request -> {
            JsonObject contest = ContestApi.contestById(backend, request.get("subcontestid"));
            if (contest == null) {
                return Backend.status("0", "Contest not found");
            }
            JsonArray data = new JsonArray();
            for (JsonElement element : contest.getAsJsonArray("prize_slabs")) {
                JsonObject slab = element.getAsJsonObject();
                int from = slab.get("rank_from").getAsInt();
                int to = slab.get("rank_to").getAsInt();
                BigDecimal amount = new BigDecimal(slab.get("amount").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("rank", from == to ? String.valueOf(from) : from + " - " + to);
                row.addProperty("slabMoney", plain(amount.multiply(BigDecimal.valueOf(to - from + 1))));
                row.addProperty("perRankMoney", plain(amount));
                data.add(row);
            }
            return answer("Prize money distribution", data);
        });

        backend.on("get_leaderboard/", request -> {
            JsonObject contest = ContestApi.contestById(backend, request.get("subcontestid"));
            if (contest == null) {
                return Backend.status("0", "Contest not found");
            }
            List<JsonObject> standings = standings(backend, contest);
            int totalPages = Math.max(1, (standings.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page;
            try {
                page = Math.max(1, Integer.parseInt(request.get("pageid").trim()));
            } catch (NumberFormatException e) {
                page = 1;
            }
            JsonArray teams = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(standings.size(), page * PAGE_SIZE); i++) {
                JsonObject row = standings.get(i);
                row.remove("teamId");
                teams.add(row);
            }
            int offset = offset(contest);
            JsonObject data = new JsonObject();
            data.addProperty("contestStatus", offset > 0 ? "upcoming" : offset == 0 ? "live" : "completed");
            data.addProperty("currentPageId", page);
            data.addProperty("totalPages", totalPages);
            data.add("teams", teams);
            JsonObject answer = Backend.status("1", "Leaderboard");
            answer.add("data", data);
            return answer;
        });
    }

    /**
     * A seed contest as the app's joined-contest object reads it: the contest fields, the user's
     * team count, the prize pool and every team joined.
     */
    static JsonObject userContest(Backend backend, JsonObject contest, String userid) {
        JsonObject userContest = ContestApi.contest(backend, contest);
        userContest.remove("number_of_teams");
        int userTeams = 0;
        for (JsonObject team : teams(backend, contest)) {
            if (team.get("userid").getAsString().equals(userid)) userTeams++;
        }
        userContest.addProperty("user_team_count", String.valueOf(userTeams));
        BigDecimal pool = BigDecimal.ZERO;
        for (int rank = 1; rank <= lastPrizeRank(contest); rank++) pool = pool.add(prize(contest, rank));
        userContest.addProperty("total_prize_money", plain(pool));
        userContest.addProperty("total_team_count", String.valueOf(ContestApi.teamCount(backend, contest)));
        return userContest;
    }

    /**
     * The contest's teams best first, as leaderboard rows: teamId, userId, username, userProfile,
     * teamName, teamPoints, teamRank, teamStatus and prizeMoney. Equal points share a rank (1, 1, 3)
     * and split the prizes of the places they take. teamStatus is "up" or "down" by the team's last
     * rank change ("same" before any), remembered on the team as last_rank and rank_move.
     */
    static List<JsonObject> standings(Backend backend, JsonObject contest) {
        List<JsonObject> teams = teams(backend, contest);
        // By identity: a team's hash changes as its last_rank is recorded below.
        Map<JsonObject, BigDecimal> points = new IdentityHashMap<>();
        for (JsonObject team : teams) points.put(team, teamPoints(backend, contest, team));
        // A stable sort, so teams on equal points stay in the order they joined.
        teams.sort((a, b) -> points.get(b).compareTo(points.get(a)));

        List<JsonObject> rows = new ArrayList<>();
        int place = 0;
        while (place < teams.size()) {
            int tied = place;
            while (tied < teams.size() && points.get(teams.get(tied)).compareTo(points.get(teams.get(place))) == 0) tied++;
            BigDecimal shared = BigDecimal.ZERO;
            if (offset(contest) <= 0) {
                for (int rank = place + 1; rank <= tied; rank++) shared = shared.add(prize(contest, rank));
                shared = shared.divide(BigDecimal.valueOf(tied - place), 2, RoundingMode.DOWN);
            }
            for (int i = place; i < tied; i++) {
                JsonObject team = teams.get(i);
                int rank = place + 1;
                if (team.has("last_rank") && team.get("last_rank").getAsInt() != rank) {
                    team.addProperty("rank_move", rank < team.get("last_rank").getAsInt() ? "up" : "down");
                }
                team.addProperty("last_rank", rank);

                JsonObject player = backend.users.get(team.get("userid").getAsString());
                JsonObject row = new JsonObject();
                row.add("teamId", team.get("team_id"));
                row.add("userId", team.get("userid"));
                row.add("username", player != null ? player.get("username") : team.get("username"));
                row.addProperty("userProfile", player != null && player.has("profile_pic") ? player.get("profile_pic").getAsString() : "");
                row.add("teamName", team.get("team_name"));
                row.addProperty("teamPoints", points.get(team).toPlainString());
                row.addProperty("teamRank", String.valueOf(rank));
                row.addProperty("teamStatus", team.has("rank_move") ? team.get("rank_move").getAsString() : "same");
                row.addProperty("prizeMoney", plain(shared));
                rows.add(row);
            }
            place = tied;
        }
        return rows;
    }

    /** The team's points (two decimals) in its contest as the seed stands. */
    static BigDecimal teamPoints(Backend backend, JsonObject contest, JsonObject team) {
        if (team.get("type").getAsString().equals("ohlc")) {
            JsonObject actual = actualOhlc(backend, contest);
            if (actual == null) return BigDecimal.ZERO.setScale(2);
            double points = 0;
            for (String field : OHLC_FIELDS) {
                double guess = team.get(field).getAsDouble();
                double value = actual.get(field).getAsDouble();
                points += Math.max(0, 25 * (1 - Math.abs(guess - value) / (value * OHLC_TOLERANCE)));
            }
            return BigDecimal.valueOf(points).setScale(2, RoundingMode.HALF_UP);
        }
        BigDecimal points = BigDecimal.ZERO.setScale(2);
        for (JsonElement script : team.getAsJsonArray("scripts")) {
            BigDecimal scriptPoints = scriptPoints(backend, contest, script.getAsString());
            if (script.getAsString().equals(team.get("leader").getAsString())) scriptPoints = scriptPoints.multiply(BigDecimal.valueOf(2));
            points = points.add(scriptPoints);
        }
        return points;
    }

    /** One company's points in a script contest: its move that day in percent, falls counting in a losers contest. */
    static BigDecimal scriptPoints(Backend backend, JsonObject contest, String companyId) {
        JsonArray companies = backend.seed.getAsJsonObject("companies").getAsJsonArray(contest.get("index").getAsString());
        if (companies == null) return BigDecimal.ZERO.setScale(2);
        for (JsonElement company : companies) {
            if (company.getAsJsonObject().get("company_id").getAsString().equals(companyId)) {
                BigDecimal move = movePercent(company.getAsJsonObject(), offset(contest));
                return contest.get("categoryid").getAsString().equals("2") ? move.negate() : move;
            }
        }
        return BigDecimal.ZERO.setScale(2);
    }

    /**
     * A company's move in percent (two decimals) on the day at the offset: today from its last
     * close to its last traded price, on the session before from its open to its close, later none.
     */
    static BigDecimal movePercent(JsonObject company, int offset) {
        JsonObject session = company.getAsJsonObject("previous_ohlc");
        BigDecimal from;
        BigDecimal to;
        if (offset == 0) {
            from = new BigDecimal(session.get("close").getAsString());
            to = new BigDecimal(company.get("ltp").getAsString());
        } else if (offset < 0) {
            from = new BigDecimal(session.get("open").getAsString());
            to = new BigDecimal(session.get("close").getAsString());
        } else {
            return BigDecimal.ZERO.setScale(2);
        }
        return to.subtract(from).multiply(BigDecimal.valueOf(100)).divide(from, 2, RoundingMode.HALF_UP);
    }

    /**
     * The index's real open, high, low and close on an OHLC contest's day: the contest's "actual",
     * else the index's session when it fell on that day, else null (not traded yet).
     */
    static JsonObject actualOhlc(Backend backend, JsonObject contest) {
        if (contest.has("actual")) return contest.getAsJsonObject("actual");
        JsonObject index = backend.seed.getAsJsonObject("indices").getAsJsonObject(contest.get("index").getAsString());
        if (index == null) return null;
        JsonObject session = index.getAsJsonObject("previous_ohlc");
        return session.get("date_offset").getAsInt() == offset(contest) ? session : null;
    }

    /** The prize for finishing at the rank, from the contest's "prize_slabs"; zero outside them. */
    private static BigDecimal prize(JsonObject contest, int rank) {
        for (JsonElement element : contest.getAsJsonArray("prize_slabs")) {
            JsonObject slab = element.getAsJsonObject();
            if (rank >= slab.get("rank_from").getAsInt() && rank <= slab.get("rank_to").getAsInt()) {
                return new BigDecimal(slab.get("amount").getAsString());
            }
        }
        return BigDecimal.ZERO;
    }

    private static int lastPrizeRank(JsonObject contest) {
        int last = 0;
        for (JsonElement slab : contest.getAsJsonArray("prize_slabs")) {
            last = Math.max(last, slab.getAsJsonObject().get("rank_to").getAsInt());
        }
        return last;
    }

    private static List<JsonObject> teams(Backend backend, JsonObject contest) {
        List<JsonObject> teams = new ArrayList<>();
        for (JsonObject team : backend.teams) {
            if (team.get("contest_id").getAsString().equals(contest.get("contest_id").getAsString())) teams.add(team);
        }
        return teams;
    }

    /** The seed contests in which the user has a team, in seed order. */
    private static List<JsonObject> joined(Backend backend, String userid) {
        List<JsonObject> contests = new ArrayList<>();
        for (JsonElement element : backend.seed.getAsJsonArray("contests")) {
            JsonObject contest = element.getAsJsonObject();
            for (JsonObject team : teams(backend, contest)) {
                if (team.get("userid").getAsString().equals(userid)) {
                    contests.add(contest);
                    break;
                }
            }
        }
        return contests;
    }

    /** Contests still open to join that carry the flag ("popular" or "sponsored"), soonest first. */
    private static List<JsonObject> upcoming(Backend backend, String flag) {
        List<JsonObject> contests = new ArrayList<>();
        for (JsonElement element : backend.seed.getAsJsonArray("contests")) {
            JsonObject contest = element.getAsJsonObject();
            if (offset(contest) > 0 && contest.has(flag) && contest.get(flag).getAsBoolean()) contests.add(contest);
        }
        contests.sort((a, b) -> offset(a) - offset(b));
        return contests;
    }

    private static int offset(JsonObject contest) {
        return contest.get("date_offset").getAsInt();
    }

    private static String plain(BigDecimal amount) {
        return amount.signum() == 0 ? "0" : amount.stripTrailingZeros().toPlainString();
    }

    private static JsonObject answer(String msg, JsonArray data) {
        JsonObject answer = Backend.status("1", msg);
        answer.add("data", data);
        return answer;
    }
}
