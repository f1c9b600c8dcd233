package org.valrivik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.valrivik.plugin.camipro.thrift.CamiproAccount;
import org.valrivik.plugin.camipro.thrift.CamiproAccountReply;
import org.valrivik.plugin.camipro.thrift.CamiproAccountRequest;
import org.valrivik.plugin.camipro.thrift.CamiproBlockReply;
import org.valrivik.plugin.camipro.thrift.CamiproBlockRequest;
import org.valrivik.plugin.camipro.thrift.CamiproButton;
import org.valrivik.plugin.camipro.thrift.CamiproCard;
import org.valrivik.plugin.camipro.thrift.CamiproCardReply;
import org.valrivik.plugin.camipro.thrift.CamiproRechargeReply;
import org.valrivik.plugin.camipro.thrift.CamiproRechargeRequest;
import org.valrivik.plugin.camipro.thrift.CamiproStatus;
import org.valrivik.plugin.camipro.thrift.CamiproTransaction;
import org.valrivik.plugin.camipro.thrift.CamiproTransferReply;
import org.valrivik.plugin.camipro.thrift.CamiproTransferRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the campus card service, over the "camipro" object of the data file: the signed-in
 * user's accounts (balance, transactions, the server's buttons), their cards (blocked or not), a
 * top-up that answers the URL of a payment page of this server (paying there credits the account),
 * and transfers to the account of a directory person, refused above the balance.
 */
public class CamiproStub extends PluginService {
    private static final int ACTIVE_COLOR = 0x2E7D32;
    private static final int BLOCKED_COLOR = 0xC62828;

    public CamiproStub() {
        super("camipro");
        method("getCamiproAccount", CamiproAccountRequest.ADAPTER, CamiproAccountReply.ADAPTER, this::getCamiproAccount);
        method("getCamiproCards", null, CamiproCardReply.ADAPTER, (ex, none) -> getCamiproCards(ex));
        method("blockCamiproCard", CamiproBlockRequest.ADAPTER, CamiproBlockReply.ADAPTER, (ex, r) -> setBlocked(ex, r, true));
        method("unblockCamiproCard", CamiproBlockRequest.ADAPTER, CamiproBlockReply.ADAPTER, (ex, r) -> setBlocked(ex, r, false));
        method("rechargeCamiproAccount", CamiproRechargeRequest.ADAPTER, CamiproRechargeReply.ADAPTER, this::recharge);
        method("transferCamiproCredits", CamiproTransferRequest.ADAPTER, CamiproTransferReply.ADAPTER, this::transfer);
    }

    /**
     * The account asked for (the user's first when none or another's is asked), with the list of
     * the user's accounts; "{accountId}" in a button's URL becomes the account's id.
     */
    private CamiproAccountReply getCamiproAccount(Exchange ex, CamiproAccountRequest request) {
        JsonObject data = ex.store.section(pluginId());
        String user = ex.requireSession(pluginId());
        List<CamiproAccount> all = new ArrayList<>();
        for (JsonObject a : objects(data, "accounts")) {
            if (user.equals(str(a, "owner"))) {
                all.add(new CamiproAccount.Builder().id(str(a, "id")).name(text(a, "name", ex.lang())).build());
            }
        }
        if (all.isEmpty()) {
            throw new HttpError(404);
        }
        JsonObject account = ownAccount(ex, request.accountId);
        if (account == null) {
            account = find(data, "accounts", "id", all.get(0).id);
        }
        String id = str(account, "id");
        List<CamiproTransaction> transactions = new ArrayList<>();
        for (JsonObject t : objects(account, "transactions")) {
            transactions.add(new CamiproTransaction.Builder().title(text(t, "title", ex.lang())).subtitle(text(t, "subtitle", ex.lang()))
                    .amount(t.get("amount").getAsDouble()).detailsUrl(str(t, "detailsUrl")).build());
        }
        List<CamiproButton> buttons = new ArrayList<>();
        for (JsonObject b : objects(data, "buttons")) {
            buttons.add(new CamiproButton.Builder().title(text(b, "title", ex.lang())).url(str(b, "url").replace("{accountId}", id))
                    .icon(str(b, "icon")).showOnMainScreen(bool(b, "showOnMainScreen")).build());
        }
        return new CamiproAccountReply.Builder()
                .status(CamiproStatus.OK)
                .accountId(id)
                .balance(balance(account))
                .transactions(transactions)
                .allAccounts(all)
                .buttons(buttons)
                .statsButtonUrl(str(data, "statsButtonUrl"))
                .notifSettingsButtonUrl(str(data, "notifSettingsButtonUrl"))
                .transferRecipientSearchDirectoryId(str(data, "transferDirectoryId"))
                .transferRecipientSearchDirectoryVariant(str(data, "transferDirectoryVariant"))
                .build();
    }

    /** The user's cards, each Active or Blocked. */
    private CamiproCardReply getCamiproCards(Exchange ex) {
        String user = ex.requireSession(pluginId());
        List<CamiproCard> cards = new ArrayList<>();
        for (JsonObject c : objects(ex.store.section(pluginId()), "cards")) {
            if (user.equals(str(c, "owner"))) {
                boolean blocked = isTrue(c, "blocked");
                cards.add(new CamiproCard.Builder().id(str(c, "id")).title(text(c, "title", ex.lang())).subtitle(text(c, "subtitle", ex.lang()))
                        .status(blocked ? "Blocked" : "Active").color(blocked ? BLOCKED_COLOR : ACTIVE_COLOR)
                        .enableBlock(!blocked).enableUnblock(blocked).build());
            }
        }
        return new CamiproCardReply.Builder().status(CamiproStatus.OK).cards(cards).build();
    }

    private CamiproBlockReply setBlocked(Exchange ex, CamiproBlockRequest request, boolean blocked) {
        String user = ex.requireSession(pluginId());
        JsonObject card = find(ex.store.section(pluginId()), "cards", "id", request.cardId);
        if (card == null || !user.equals(str(card, "owner"))) {
            throw new HttpError(404);
        }
        card.addProperty("blocked", blocked);
        return new CamiproBlockReply.Builder().status(CamiproStatus.OK).build();
    }

    /** Keeps the top-up in "topups" and answers the URL of its payment page (raw action=pay). */
    private CamiproRechargeReply recharge(Exchange ex, CamiproRechargeRequest request) {
        JsonObject account = ownAccount(ex, request.accountId);
        if (account == null || request.amount <= 0) {
            throw new HttpError(account == null ? 404 : 400);
        }
        JsonObject data = ex.store.section(pluginId());
        if (!data.has("topups")) {
            data.add("topups", new JsonArray());
        }
        JsonObject topup = new JsonObject();
        String id = "t" + (data.getAsJsonArray("topups").size() + 1);
        topup.addProperty("id", id);
        topup.addProperty("accountId", request.accountId);
        topup.addProperty("amount", request.amount);
        data.getAsJsonArray("topups").add(topup);
        String url = "http://" + ex.header("Host") + "/" + (ex.variant != null ? ex.variant + "/" : "") + "raw-" + pluginId() + "?action=pay&topup=" + id;
        return new CamiproRechargeReply.Builder().status(CamiproStatus.OK).redirectUrl(url).build();
    }

    /**
     * Moves the amount to the first account of the person (another than the source), with a
     * transaction on each side. The reply has no status (the only status is OK) and an error
     * message when the amount is not positive, above the balance, or the person has no account.
     */
    private CamiproTransferReply transfer(Exchange ex, CamiproTransferRequest request) {
        JsonObject from = ownAccount(ex, request.accountId);
        if (from == null) {
            throw new HttpError(404);
        }
        JsonObject to = null;
        for (JsonObject a : objects(ex.store.section(pluginId()), "accounts")) {
            if (to == null && request.personId.equals(str(a, "personId")) && a != from) {
                to = a;
            }
        }
        String refusal = request.amount <= 0 ? "The amount must be positive."
                : request.amount > balance(from) ? "Insufficient balance."
                : to == null ? "This person has no account to receive money." : null;
        if (refusal != null) {
            return new CamiproTransferReply.Builder().errorMessage(refusal).build();
        }
        String message = request.message;
        record(from, -request.amount, "Transfer to " + holderName(ex, to), message);
        record(to, request.amount, "Transfer from " + holderName(ex, from), message);
        return new CamiproTransferReply.Builder().status(CamiproStatus.OK).build();
    }

    /**
     * pay&topup=..: the payment page of a top-up; with confirm=1 it is paid, crediting the
     * account once.
     */
    @Override
    public Reply raw(Exchange ex) {
        JsonObject data = ex.store.section(pluginId());
        JsonObject topup = find(data, "topups", "id", ex.param("topup"));
        if (!"pay".equals(ex.param("action")) || topup == null) {
            return Reply.notFound();
        }
        JsonObject account = find(data, "accounts", "id", str(topup, "accountId"));
        double amount = topup.get("amount").getAsDouble();
        String text = String.format("%.2f to %s", amount, text(account, "name", ex.lang()));
        if ("1".equals(ex.param("confirm")) && !isTrue(topup, "paid")) {
            topup.addProperty("paid", true);
            record(account, amount, "Top-up", null);
        }
        return Reply.text("text/html; charset=utf-8", isTrue(topup, "paid") ? "<p>Paid: " + text + "</p>"
                : "<p>Top-up of " + text + "</p><a href=\"?action=pay&topup=" + str(topup, "id") + "&confirm=1\">Pay</a>");
    }

    /** The user's account with that id, or null. */
    private JsonObject ownAccount(Exchange ex, String accountId) {
        String user = ex.requireSession(pluginId());
        JsonObject account = find(ex.store.section(pluginId()), "accounts", "id", accountId);
        return account != null && user.equals(str(account, "owner")) ? account : null;
    }

    private static double balance(JsonObject account) {
        JsonElement balance = account.get("balance");
        return balance == null ? 0 : balance.getAsDouble();
    }

    /** Adds the amount to the balance (to the cent) and puts the transaction first. */
    private static void record(JsonObject account, double amount, String title, String subtitle) {
        account.addProperty("balance", Math.round((balance(account) + amount) * 100) / 100.0);
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("subtitle", subtitle);
        t.addProperty("amount", amount);
        JsonArray transactions = new JsonArray();
        transactions.add(t);
        if (account.has("transactions")) {
            transactions.addAll(account.getAsJsonArray("transactions"));
        }
        account.add("transactions", transactions);
    }

    /** The account holder's name in the directory's "people", else the account's owner. */
    private static String holderName(Exchange ex, JsonObject account) {
        JsonObject p = find(ex.store.section("directory"), "people", "id", str(account, "personId"));
        return p == null ? str(account, "owner") : (str(p, "firstName", "") + " " + str(p, "lastName", "")).trim();
    }
}
