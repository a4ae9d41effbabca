package gotstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * My contests: the user's upcoming and completed contests, their teams in one contest, and edits of
 * a team before its contest starts. Contests, points, ranks and prizes are HomeApi's, so these
 * screens agree with the leaderboards. An edited team is changed in place in backend.teams. Seed
 * "my_contest_teams" are the demo user's teams in live and completed contests (which can no longer
 * be joined), added to backend.teams when the backend starts.
 */
class MyContestApi {

    /** As in HomeApi.teamPoints: each OHLC value scores up to 25, nothing when 1% or more off. */
    private static final double OHLC_FIELD_POINTS = 25;
    private static final double OHLC_TOLERANCE = 0.01;
    private static final String[] OHLC_FIELDS = {"open", "high", "low", "close"};

    static void register(Backend backend) {
        for (JsonElement seeded : backend.seed.getAsJsonArray("my_contest_teams")) {
            backend.teams.add(seeded.getAsJsonObject().deepCopy());
        }

        backend.on("upcoming_contests/", request -> {
            List<JsonObject> contests = new ArrayList<>();
            for (JsonObject contest : joined(backend, request.get("userid"))) {
                if (offset(contest) > 0) contests.add(contest);
            }
            // Soonest first; a stable sort keeps seed order within a day.
            contests.sort((a, b) -> offset(a) - offset(b));
            JsonArray data = new JsonArray();
            for (JsonObject contest : contests) data.add(HomeApi.userContest(backend, contest, request.get("userid")));
            return answer("Upcoming contests", data);
        });

        backend.on("get_completed_dates/", request -> {
            // Oldest first: the app opens on the last date.
            TreeSet<String> dates = new TreeSet<>();
            for (JsonObject contest : joined(backend, request.get("userid"))) {
                if (offset(contest) < 0) dates.add(Backend.day(offset(contest)));
            }
            JsonArray data = new JsonArray();
            for (String date : dates) data.add(date);
            return answer("Completed dates", data);
        });

        backend.on("completed_contests/", request -> {
            JsonArray data = new JsonArray();
            for (JsonObject contest : joined(backend, request.get("userid"))) {
                if (offset(contest) < 0 && Backend.day(offset(contest)).equals(request.get("date"))) {
                    data.add(HomeApi.userContest(backend, contest, request.get("userid")));
                }
            }
            return answer("Completed contests", data);
        });

        backend.on("joined_teams/", request -> {
            JsonObject contest = ContestApi.contestById(backend, request.get("subcontestid"));
            if (contest == null || !contest.get("type").getAsString().equals("script")) {
                return Backend.status("0", "Contest not found");
            }
            List<JsonObject> standings = HomeApi.standings(backend, contest);
            String pointsField = contest.get("categoryid").getAsString().equals("1") ? "gainers_points" : "losers_points";
            JsonArray data = new JsonArray();
            for (JsonObject team : userTeams(backend, contest, request.get("userid"))) {
                JsonObject row = teamRow(team, standings);
                JsonArray scripts = new JsonArray();
                for (JsonElement id : team.getAsJsonArray("scripts")) {
                    JsonObject company = ContestApi.company(backend, contest.get("index").getAsString(), id.getAsString());
                    boolean leader = id.getAsString().equals(team.get("leader").getAsString());
                    JsonObject script = new JsonObject();
                    script.addProperty("scriptId", id.getAsString());
                    script.addProperty("scriptName", company != null ? company.get("name").getAsString() : id.getAsString());
                    script.addProperty("isLeader", String.valueOf(leader));
                    if (offset(contest) > 0) {
                        // Not scored yet: the points the stock cost when it was picked.
                        script.addProperty("scriptPoints", company != null ? company.get(pointsField).getAsString() : "0");
                    } else {
                        // The stock's share of the team's points (the leader's doubled) and its move.
                        BigDecimal points = HomeApi.scriptPoints(backend, contest, id.getAsString());
                        if (leader) points = points.multiply(BigDecimal.valueOf(2));
                        script.addProperty("scriptPoints", points.toPlainString());
                        script.addProperty("gainAndLoss", company != null ? HomeApi.movePercent(company, offset(contest)).toPlainString() : "0");
                    }
                    scripts.add(script);
                }
                row.add("scripts", scripts);
                data.add(row);
            }
            return answer("Teams", data);
        });

        backend.on("joined_teams_ohlc/", request -> {
            JsonObject contest = ContestApi.contestById(backend, request.get("subcontestid"));
            if (contest == null || !contest.get("type").getAsString().equals("ohlc")) {
                return Backend.status("0", "Contest not found");
            }
            List<JsonObject> standings = HomeApi.standings(backend, contest);
            JsonObject actual = HomeApi.actualOhlc(backend, contest);
            JsonArray data = new JsonArray();
            for (JsonObject team : userTeams(backend, contest, request.get("userid"))) {
                JsonObject row = teamRow(team, standings);
                JsonObject previous = previousOhlc(backend, contest);
                JsonObject previousValue = new JsonObject();
                previousValue.addProperty("date", Backend.day(offset(contest) - 1));
                JsonObject userValue = new JsonObject();
                userValue.addProperty("date", Backend.day(offset(contest)));
                for (String field : OHLC_FIELDS) {
                    previousValue.add(field, previous.get(field));
                    userValue.add(field, team.get(field));
                }
                row.add("previousValue", previousValue);
                row.add("userValue", userValue);
                // Once the day has traded: the real values and what each guess scored.
                if (actual != null) {
                    JsonObject actualValue = new JsonObject();
                    JsonObject points = new JsonObject();
                    for (String field : OHLC_FIELDS) {
                        actualValue.add(field, actual.get(field));
                        points.addProperty(field, ohlcPoints(team.get(field).getAsDouble(), actual.get(field).getAsDouble()).toPlainString());
                    }
                    row.add("actualValue", actualValue);
                    row.add("points", points);
                }
                data.add(row);
            }
            return answer("Teams", data);
        });

        backend.on("updateteams/", request -> {
            JsonObject contest = ContestApi.contestById(backend, request.get("subcontestid"));
            JsonObject team = editableTeam(backend, contest, request);
            String refusal = refusal(contest, team, "script");
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            refusal = ContestApi.pickStocks(backend, contest, request, team);
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            return Backend.status("1", "Team " + team.get("team_name").getAsString() + " updated");
        });

        backend.on("updateteams_ohlc/", request -> {
            JsonObject contest = ContestApi.contestById(backend, request.get("subcontestid"));
            JsonObject team = editableTeam(backend, contest, request);
            String refusal = refusal(contest, team, "ohlc");
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            refusal = ContestApi.pickValues(request, team);
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            return Backend.status("1", "Team " + team.get("team_name").getAsString() + " updated");
        });
    }

    /** The team fields both team shapes share, with points, rank and prize from the standings. */
    private static JsonObject teamRow(JsonObject team, List<JsonObject> standings) {
        JsonObject row = new JsonObject();
        row.add("teamId", team.get("team_id"));
        row.add("teamName", team.get("team_name"));
        for (JsonObject standing : standings) {
            if (standing.get("teamId").getAsString().equals(team.get("team_id").getAsString())) {
                row.add("teamPoints", standing.get("teamPoints"));
                row.add("teamRank", standing.get("teamRank"));
                row.add("teamStatus", standing.get("teamStatus"));
                row.add("prizeMoney", standing.get("prizeMoney"));
            }
        }
        return row;
    }

    /** The points of one OHLC guess against the actual value, by HomeApi.teamPoints' rule. */
    private static BigDecimal ohlcPoints(double guess, double value) {
        double points = Math.max(0, OHLC_FIELD_POINTS * (1 - Math.abs(guess - value) / (value * OHLC_TOLERANCE)));
        return BigDecimal.valueOf(points).setScale(2, RoundingMode.HALF_UP);
    }

    /** The index's session before an OHLC contest's day: the contest's "previous", else the index's last one. */
    private static JsonObject previousOhlc(Backend backend, JsonObject contest) {
        if (contest.has("previous")) return contest.getAsJsonObject("previous");
        return backend.seed.getAsJsonObject("indices").getAsJsonObject(contest.get("index").getAsString()).getAsJsonObject("previous_ohlc");
    }

    /** The request's team when it is the user's team in the contest, or null. */
    private static JsonObject editableTeam(Backend backend, JsonObject contest, Backend.Request request) {
        if (contest == null) return null;
        for (JsonObject team : userTeams(backend, contest, request.get("userid"))) {
            if (team.get("team_id").getAsString().equals(request.get("teamid"))) return team;
        }
        return null;
    }

    /** Why the team cannot be edited now, or null when it can. */
    private static String refusal(JsonObject contest, JsonObject team, String type) {
        if (contest == null) return "Contest not found";
        if (team == null) return "Team not found";
        if (!contest.get("type").getAsString().equals(type)) return "This team cannot be edited here";
        if (offset(contest) <= 0) return "This contest has started: its teams can no longer change";
        return null;
    }

    /** The user's teams in the contest, in the order they were joined. */
    private static List<JsonObject> userTeams(Backend backend, JsonObject contest, String userid) {
        List<JsonObject> teams = new ArrayList<>();
        for (JsonObject team : backend.teams) {
            if (team.get("contest_id").getAsString().equals(contest.get("contest_id").getAsString())
                    && team.get("userid").getAsString().equals(userid)) teams.add(team);
        }
        return teams;
    }

    /** The seed contests in which the user has a team, in seed order. */
    private static List<JsonObject> joined(Backend backend, String userid) {
        List<JsonObject> contests = new ArrayList<>();
        for (JsonElement element : backend.seed.getAsJsonArray("contests")) {
            if (!userTeams(backend, element.getAsJsonObject(), userid).isEmpty()) contests.add(element.getAsJsonObject());
        }
        return contests;
    }

    private static int offset(JsonObject contest) {
        return contest.get("date_offset").getAsInt();
    }

    private static JsonObject answer(String msg, JsonArray data) {
        JsonObject answer = Backend.status("1", msg);
        answer.add("data", data);
        return answer;
    }
}
