/*
 * Contest, payment and withdrawal endpoints of the stub server. No payment service is contacted.
 * paytm_generate_token/ builds its order id from backend.newId and its txnToken from a random
 * UUID. transaction_response/ credits the balance solely from the STATUS and TXNAMOUNT fields the
 * request itself sends. Withdrawals only lower "winnings" and add a ledger row; no money is
 * transferred anywhere.
 */
package gotstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Joining contests, adding money and withdrawing winnings. Contests come from seed "contests": one
 * is open for joining while its date_offset is above 0 and it has seats left. The entry fee is taken
 * from "balance"; a free team ("free_teams") can pay instead once the user has joined one contest
 * with credits; a sponsored contest is joined free. Money is added through an order that
 * paytm_generate_token/ opens and transaction_response/ closes, crediting only a successful payment.
 */
class ContestApi {

    private static final BigDecimal MAX_TEAM_POINTS = new BigDecimal("100");

    static void register(Backend backend) {
        // Orders opened by paytm_generate_token/ and not yet answered, by order id.
        Map<String, JsonObject> orders = new HashMap<>();

        backend.on("getcontests/", request -> {
            List<JsonObject> open = new ArrayList<>();
            for (JsonElement contest : backend.seed.getAsJsonArray("contests")) {
                if (contest.getAsJsonObject().get("date_offset").getAsInt() > 0) open.add(contest.getAsJsonObject());
            }
            open.sort((a, b) -> a.get("date_offset").getAsInt() - b.get("date_offset").getAsInt());
            JsonArray data = new JsonArray();
            for (JsonObject contest : open) data.add(contest(backend, contest));
            JsonObject answer = Backend.status("1", "Contests");
            answer.add("data", data);
            return answer;
        });

        backend.on("get_companieslist/", request -> {
            JsonArray companies = backend.seed.getAsJsonObject("companies").getAsJsonArray(request.get("index_name"));
            if (companies == null) {
                return Backend.status("0", "Unknown index");
            }
            JsonArray data = new JsonArray();
            for (JsonElement element : companies) {
                JsonObject company = element.getAsJsonObject();
                JsonObject script = new JsonObject();
                script.add("scriptid", company.get("company_id"));
                script.add("script_full_name", company.get("name"));
                script.add("gainers_points", company.get("gainers_points"));
                script.add("loosers_points", company.get("losers_points"));
                data.add(script);
            }
            JsonObject answer = Backend.status("1", "Companies");
            answer.add("data", data);
            return answer;
        });

        backend.on("getohlcinfo/", request -> {
            JsonObject index = backend.seed.getAsJsonObject("indices").getAsJsonObject(request.get("index_name"));
            if (index == null) {
                return Backend.status("0", "Unknown index");
            }
            // The index's last session, and the session after it that the user predicts.
            JsonObject previous = index.getAsJsonObject("previous_ohlc");
            int offset = previous.get("date_offset").getAsInt();
            JsonObject data = new JsonObject();
            data.add("prev_open", previous.get("open"));
            data.add("prev_high", previous.get("high"));
            data.add("prev_low", previous.get("low"));
            data.add("prev_close", previous.get("close"));
            data.addProperty("prev_date", Backend.day(offset));
            data.addProperty("current_date", Backend.day(offset + 1));
            JsonObject answer = Backend.status("1", "OHLC info");
            answer.add("data", data);
            return answer;
        });

        backend.on("checkjoincontest/", request -> {
            JsonObject user = backend.user(request);
            JsonObject contest = contestById(backend, request.get("subcontestid"));
            String refusal = refusal(backend, user, contest);
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isfirstime", String.valueOf(!hasPaidTeam(backend, user)));
            data.addProperty("issponsored", String.valueOf(sponsored(contest)));
            data.addProperty("usercredits", money(user, "balance").toPlainString());
            data.addProperty("freeteams", String.valueOf((int) Backend.number(user, "free_teams")));
            JsonObject answer = Backend.status("1", "You can join this contest");
            answer.add("data", data);
            return answer;
        });

        backend.on("joincontest/", request -> {
            JsonObject user = backend.user(request);
            JsonObject contest = contestById(backend, request.get("subcontestid"));
            String refusal = refusal(backend, user, contest);
            if (refusal == null && !contest.get("type").getAsString().equals("script")) {
                refusal = "This contest takes OHLC values";
            }
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            JsonObject team = new JsonObject();
            team.addProperty("type", "script");
            refusal = pickStocks(backend, contest, request, team);
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            return join(backend, user, contest, team, request.get("joincontestmode"));
        });

        backend.on("joinOHLCcontest/", request -> {
            JsonObject user = backend.user(request);
            JsonObject contest = contestById(backend, request.get("subcontestid"));
            String refusal = refusal(backend, user, contest);
            if (refusal == null && !contest.get("type").getAsString().equals("ohlc")) {
                refusal = "This contest takes stocks, not OHLC values";
            }
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            JsonObject team = new JsonObject();
            team.addProperty("type", "ohlc");
            refusal = pickValues(request, team);
            if (refusal != null) {
                return Backend.status("0", refusal);
            }
            return join(backend, user, contest, team, request.get("joincontestmode"));
        });

        backend.on("paytm_generate_token/", request -> {
            JsonObject user = backend.user(request);
            BigDecimal amount = positive(request.get("amount"));
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            if (amount == null || amount.stripTrailingZeros().scale() > 2) {
                return Backend.status("0", "Enter a valid amount");
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderId", "ORDER" + backend.newId());
            order.addProperty("txnToken", UUID.randomUUID().toString().replace("-", ""));
            order.addProperty("userid", request.get("userid"));
            order.addProperty("amount", amount.setScale(2, RoundingMode.UNNECESSARY));
            orders.put(order.get("orderId").getAsString(), order);

            JsonObject data = new JsonObject();
            data.add("orderId", order.get("orderId"));
            data.add("txnToken", order.get("txnToken"));
            JsonObject answer = Backend.status("1", "Order created");
            answer.add("data", data);
            return answer;
        });

        backend.on("transaction_response/", request -> {
            JsonObject order = orders.get(request.get("ORDERID"));
            JsonObject user = backend.user(request);
            if (order == null || user == null || !order.get("userid").getAsString().equals(request.get("userid"))) {
                return Backend.status("0", "Unknown order");
            }
            // An order is answered once, whatever the outcome.
            orders.remove(request.get("ORDERID"));
            BigDecimal amount = order.get("amount").getAsBigDecimal();
            BigDecimal paid = positive(request.get("TXNAMOUNT"));
            if (!request.get("STATUS").equals("TXN_SUCCESS") || paid == null || paid.compareTo(amount) != 0) {
                String reason = request.get("RESPMSG").isEmpty() ? "payment failed" : request.get("RESPMSG");
                return Backend.status("0", "Payment not completed: " + reason);
            }
            user.addProperty("balance", money(user, "balance").add(amount));
            ledger(backend, user, amount, "credit", "Money added (order " + order.get("orderId").getAsString() + ")");
            // Adding exactly a money block's cash also gives that block's free teams.
            for (JsonElement block : backend.seed.getAsJsonArray("money_blocks")) {
                JsonObject moneyBlock = block.getAsJsonObject();
                if (new BigDecimal(moneyBlock.get("cash_amount").getAsString()).compareTo(amount) == 0) {
                    user.addProperty("free_teams", (int) Backend.number(user, "free_teams") + moneyBlock.get("free_teams").getAsInt());
                }
            }
            return Backend.status("1", "\u20B9" + amount.stripTrailingZeros().toPlainString() + " added to your balance");
        });

        backend.on("paytm_bank_transfer/", request -> withdraw(backend, request, "bank account"));
        backend.on("paytm_wallet_transfer/", request -> withdraw(backend, request, "Paytm wallet"));
    }

    /**
     * A seed contest under the names the app's contest objects read; number_of_teams counts the
     * teams joined so far.
     */
    static JsonObject contest(Backend backend, JsonObject seed) {
        int offset = seed.get("date_offset").getAsInt();
        JsonObject contest = new JsonObject();
        contest.add("subcontestid", seed.get("contest_id"));
        contest.add("contest_name", seed.get("contest_name"));
        contest.addProperty("contest_start_date", Backend.day(offset) + " " + seed.get("start_time").getAsString());
        contest.addProperty("contest_end_date", Backend.day(offset) + " " + seed.get("end_time").getAsString());
        contest.addProperty("registration_end_date", Backend.day(offset) + " " + seed.get("registration_end_time").getAsString());
        contest.add("min_stake_amt", seed.get("entry_fee"));
        contest.add("parent_contest", seed.get("parent_contest"));
        contest.add("categoryid", seed.get("categoryid"));
        contest.add("top_count", seed.get("top_count"));
        contest.add("index_name", seed.get("index"));
        contest.add("contest_source", seed.get("contest_source"));
        contest.add("max_participants", seed.get("seats"));
        contest.add("max_teams", seed.get("seats"));
        contest.addProperty("number_of_teams", String.valueOf(teamCount(backend, seed)));
        return contest;
    }

    static JsonObject contestById(Backend backend, String contestId) {
        for (JsonElement contest : backend.seed.getAsJsonArray("contests")) {
            if (contest.getAsJsonObject().get("contest_id").getAsString().equals(contestId)) return contest.getAsJsonObject();
        }
        return null;
    }

    static int teamCount(Backend backend, JsonObject contest) {
        int count = 0;
        for (JsonObject team : backend.teams) {
            if (team.get("contest_id").getAsString().equals(contest.get("contest_id").getAsString())) count++;
        }
        return count;
    }

    /** Why the user cannot join the contest now, or null when they can. */
    private static String refusal(Backend backend, JsonObject user, JsonObject contest) {
        if (user == null) return "User not found";
        if (contest == null) return "Contest not found";
        if (contest.get("date_offset").getAsInt() <= 0) return "Registration for this contest has closed";
        if (teamCount(backend, contest) >= contest.get("seats").getAsInt()) return "This contest is full";
        return null;
    }

    /**
     * Pays for the team by the chosen mode, then adds it to backend.teams with the user's next team
     * name in this contest (T1, T2...).
     */
    private static JsonObject join(Backend backend, JsonObject user, JsonObject contest, JsonObject team, String mode) {
        BigDecimal fee = new BigDecimal(contest.get("entry_fee").getAsString());
        String contestName = contest.get("contest_name").getAsString();
        if (sponsored(contest) != mode.equals("sponsored")) {
            return Backend.status("0", sponsored(contest) ? "This sponsored contest is joined free" : "This contest is not sponsored");
        }
        if (mode.equals("credits")) {
            BigDecimal balance = money(user, "balance");
            if (balance.compareTo(fee) < 0) {
                return Backend.status("0", "Add \u20B9" + fee.subtract(balance).stripTrailingZeros().toPlainString() + " to your balance to join");
            }
        } else if (mode.equals("freeteam")) {
            if (!hasPaidTeam(backend, user)) {
                return Backend.status("0", "Play one contest using your wallet balance before using free teams");
            }
            if (Backend.number(user, "free_teams") < 1) {
                return Backend.status("0", "You have no free teams left");
            }
        } else if (!mode.equals("sponsored")) {
            return Backend.status("0", "Choose how to join");
        }

        String userid = user.get("userid").getAsString();
        int userTeams = 0;
        for (JsonObject other : backend.teams) {
            if (other.get("userid").getAsString().equals(userid)
                    && other.get("contest_id").getAsString().equals(contest.get("contest_id").getAsString())) userTeams++;
        }
        String teamName = "T" + (userTeams + 1);

        if (mode.equals("credits")) {
            user.addProperty("balance", money(user, "balance").subtract(fee));
            if (fee.signum() > 0) {
                ledger(backend, user, fee, "debit", "Joined " + contestName + " (" + teamName + ")");
            }
        } else if (mode.equals("freeteam")) {
            user.addProperty("free_teams", (int) Backend.number(user, "free_teams") - 1);
        }

        team.addProperty("team_id", backend.newId());
        team.add("contest_id", contest.get("contest_id"));
        team.addProperty("userid", userid);
        team.addProperty("team_name", teamName);
        team.addProperty("mode", mode);
        backend.teams.add(team);

        JsonObject data = new JsonObject();
        data.addProperty("Team", teamName);
        JsonObject answer = Backend.status("1", "You have joined " + contestName);
        answer.add("data", data);
        return answer;
    }

    /** Takes the amount from the user's winnings; refuses more than the winnings. */
    private static JsonObject withdraw(Backend backend, Backend.Request request, String destination) {
        JsonObject user = backend.user(request);
        BigDecimal amount = positive(request.get("amount"));
        if (user == null) {
            return Backend.status("0", "User not found");
        }
        if (amount == null || amount.stripTrailingZeros().scale() > 2) {
            return Backend.status("0", "Enter a valid amount");
        }
        BigDecimal winnings = money(user, "winnings");
        if (amount.compareTo(winnings) > 0) {
            return Backend.status("0", "You can withdraw at most \u20B9" + winnings.stripTrailingZeros().toPlainString());
        }
        String orderId = "WD" + backend.newId();
        user.addProperty("winnings", winnings.subtract(amount).setScale(2, RoundingMode.HALF_UP));
        ledger(backend, user, amount.setScale(2, RoundingMode.UNNECESSARY), "debit", "Withdrawal to " + destination + " (order " + orderId + ")");

        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        JsonObject answer = Backend.status("1", "Withdrawal of \u20B9" + amount.stripTrailingZeros().toPlainString() + " requested");
        answer.add("data", data);
        return answer;
    }

    private static boolean sponsored(JsonObject contest) {
        return contest.has("sponsored") && contest.get("sponsored").getAsBoolean();
    }

    /**
     * Whether the user has joined any contest paying with credits. Seed teams carry no "mode": they
     * stand for earlier paid joins.
     */
    private static boolean hasPaidTeam(Backend backend, JsonObject user) {
        for (JsonObject team : backend.teams) {
            if (team.get("userid").getAsString().equals(user.get("userid").getAsString())
                    && (!team.has("mode") || team.get("mode").getAsString().equals("credits"))) return true;
        }
        return false;
    }

    /**
     * Checks the request's stocks (scriptsid) and leader (leaderstock) against the contest's count,
     * index and point limit, and only then puts them into the team; returns the refusal, or null.
     */
    static String pickStocks(Backend backend, JsonObject contest, Backend.Request request, JsonObject team) {
        Set<String> scripts = new LinkedHashSet<>();
        for (String id : request.get("scriptsid").split(",")) {
            if (!id.trim().isEmpty()) scripts.add(id.trim());
        }
        String leader = request.get("leaderstock").trim();
        int topCount = contest.get("top_count").getAsInt();
        if (scripts.size() != topCount) {
            return "Pick " + topCount + " different stocks";
        }
        if (!scripts.contains(leader)) {
            return "Your leader must be one of your stocks";
        }
        String pointsField = contest.get("categoryid").getAsString().equals("1") ? "gainers_points" : "losers_points";
        BigDecimal points = BigDecimal.ZERO;
        for (String id : scripts) {
            JsonObject company = company(backend, contest.get("index").getAsString(), id);
            if (company == null) {
                return "Stock " + id + " is not in " + contest.get("index").getAsString();
            }
            points = points.add(new BigDecimal(company.get(pointsField).getAsString()));
        }
        if (points.compareTo(MAX_TEAM_POINTS) > 0) {
            return "Your stocks add up to more than " + MAX_TEAM_POINTS + " points";
        }
        JsonArray scriptArray = new JsonArray();
        for (String id : scripts) scriptArray.add(id);
        team.add("scripts", scriptArray);
        team.addProperty("leader", leader);
        return null;
    }

    /** Checks the request's open, high, low and close, and only then puts them into the team; returns the refusal, or null. */
    static String pickValues(Backend.Request request, JsonObject team) {
        BigDecimal open = positive(request.get("open"));
        BigDecimal high = positive(request.get("high"));
        BigDecimal low = positive(request.get("low"));
        BigDecimal close = positive(request.get("close"));
        if (open == null || high == null || low == null || close == null) {
            return "Enter open, high, low and close above zero";
        }
        if (high.compareTo(open) < 0 || low.compareTo(open) > 0 || close.compareTo(high) > 0 || close.compareTo(low) < 0) {
            return "Open and close must lie between low and high";
        }
        team.addProperty("open", open.toPlainString());
        team.addProperty("high", high.toPlainString());
        team.addProperty("low", low.toPlainString());
        team.addProperty("close", close.toPlainString());
        return null;
    }

    static JsonObject company(Backend backend, String index, String companyId) {
        JsonArray companies = backend.seed.getAsJsonObject("companies").getAsJsonArray(index);
        if (companies == null) return null;
        for (JsonElement company : companies) {
            if (company.getAsJsonObject().get("company_id").getAsString().equals(companyId)) return company.getAsJsonObject();
        }
        return null;
    }

    private static BigDecimal money(JsonObject user, String field) {
        return BigDecimal.valueOf(Backend.number(user, field)).setScale(2, RoundingMode.HALF_UP);
    }

    /** The text as a number above zero, or null. */
    private static BigDecimal positive(String text) {
        try {
            BigDecimal value = new BigDecimal(text.trim());
            return value.signum() > 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void ledger(Backend backend, JsonObject user, BigDecimal amount, String type, String remark) {
        JsonObject row = new JsonObject();
        row.add("userid", user.get("userid"));
        row.addProperty("date", Backend.day(0));
        row.addProperty("amount", amount);
        row.addProperty("type", type);
        row.addProperty("remark", remark);
        backend.ledger.add(row);
    }
}
