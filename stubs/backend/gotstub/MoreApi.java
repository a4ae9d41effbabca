package gotstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * More menu endpoints: static pages, knowledge hub, FAQs and help desk from the seed, the ledger
 * from backend.ledger and the referrals from backend.users.
 */
class MoreApi {

    static void register(Backend backend) {
        backend.on("staticpage/", request -> {
            JsonObject page = backend.seed.getAsJsonObject("pages").getAsJsonObject(request.get("pageid"));
            if (page == null) {
                return Backend.status("0", "Page not found");
            }
            JsonObject answer = Backend.status("1", "Page");
            answer.add("data", page.deepCopy());
            return answer;
        });

        backend.on("knowledgehub/", request -> {
            JsonObject answer = Backend.status("1", "Knowledge hub");
            answer.add("data", backend.seed.getAsJsonArray("knowledge_hub").deepCopy());
            return answer;
        });

        backend.on("get_faqs/", request -> {
            JsonObject answer = Backend.status("1", "FAQs");
            answer.add("data", backend.seed.getAsJsonArray("faqs").deepCopy());
            return answer;
        });

        backend.on("helpdesk/", request -> {
            JsonObject answer = Backend.status("1", "Help desk");
            answer.add("data", backend.seed.getAsJsonObject("helpdesk").deepCopy());
            return answer;
        });

        backend.on("get_ledger_by_date/", request -> {
            String userid = request.get("userid");
            String from = request.get("fromDate");
            String to = request.get("toDate");
            // The user's rows oldest first (rows of one date keep their order), so the closing
            // balance can run through them.
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : backend.ledger) {
                if (userid.equals(row.get("userid").getAsString())) rows.add(row);
            }
            rows.sort(Comparator.comparing(row -> row.get("date").getAsString()));

            List<JsonObject> transactions = new ArrayList<>();
            double balance = 0;
            for (JsonObject row : rows) {
                boolean debit = row.get("type").getAsString().equals("debit");
                double amount = Backend.number(row, "amount");
                balance += debit ? -amount : amount;
                String date = row.get("date").getAsString();
                if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;

                JsonObject transaction = new JsonObject();
                transaction.addProperty("transaction_type", debit ? "loss" : "deposit");
                transaction.add("transaction_comment", row.get("remark"));
                transaction.addProperty("transaction_date", date);
                transaction.addProperty("amount", String.valueOf(amount));
                transaction.addProperty("closing_balance", String.valueOf(balance));
                transactions.add(transaction);
            }
            Collections.reverse(transactions);
            JsonObject answer = Backend.status("1", "Ledger");
            answer.add("data", Backend.array(transactions));
            return answer;
        });

        backend.on("referrals/", request -> {
            // A referred user's "referred_by" holds the userid of the friend whose code they used.
            JsonArray referrals = new JsonArray();
            for (JsonObject user : backend.users.values()) {
                if (!request.get("userid").equals(user.get("referred_by").getAsString())) continue;
                boolean joined = false;
                for (JsonObject team : backend.teams) {
                    joined |= team.get("userid").getAsString().equals(user.get("userid").getAsString());
                }
                JsonObject referral = new JsonObject();
                referral.add("name", user.get("name"));
                // Pending until the friend has joined a contest.
                referral.addProperty("status", joined);
                referrals.add(referral);
            }
            JsonObject answer = Backend.status("1", "Referrals");
            answer.add("data", referrals);
            return answer;
        });
    }
}
