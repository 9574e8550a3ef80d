/*
 * Tests the wallet balance, bank-card listing, unbinding and binding, withdrawals and their
 * history, and the account-detail fragment, each against a StubServer started and logged into
 * before every test. It also holds the static helpers that FriendsScoreTest imports. Rather than
 * following real navigation, a test takes the next started Intent from the shadow activity and
 * builds the target activity with it, or hands a result back with receiveResult. Results are
 * checked in visible texts, toasts and dialogs, and in the server's JSON db, which the tests read
 * and edit only while holding its lock. Paging tests count shown dialogs and stop the server to
 * make a page fail.
 */
package com.store.mdp.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.usercenter.ChoseBanksAct;
import com.store.mdp.screen.usercenter.MineAddBankCardsAct;
import com.store.mdp.screen.usercenter.MineBankCardsAct;
import com.store.mdp.screen.usercenter.MineBankWithdrawAct;
import com.store.mdp.screen.usercenter.MineCoinAct;
import com.store.mdp.screen.usercenter.MineSellCollFragment;
import com.store.mdp.screen.usercenter.MineSellCollFragmentAct;
import com.store.mdp.screen.usercenter.MineWithDrawHistoryAct;
import com.store.mdp.sharedata.SharedPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The wallet, bank cards, withdrawals and the account detail against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Reassigned in aFailedLoadMoreOfTheHistoryAsksForTheSamePageAgain, so later db access in that
     * test reaches the restarted server.
     */
    StubServer server;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Throws ClassCastException if id names a view that is not a TextView, and
     * NullPointerException if the activity has no such view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view id in the list's row at position (XListView rows start at 1). */
    static String row(ListView l, int position, int id) {
        // Asks the adapter for a new row view with no convertView and reads its TextView, so this
        // works for rows that are not on screen.
        return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
    }

    static int rows(ListView l) {
        // The adapter count minus header and footer views. An XListView with one header, one
        // footer and 3 data rows gives 5 - 1 - 1 = 3; with no adapter set yet, the result is 0.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The requests sent so far: each shows a loading dialog. */
    static int requests() {
        // Counts every dialog Robolectric recorded as shown, not only loading ones. The paging
        // tests therefore compare the count before and after a scroll.
        return ShadowDialog.getShownDialogs().size();
    }

    /** The list tells its scroll listener that its last row is on screen. */
    static void scrolledToEnd(ListView l) {
        // Reports first visible item 0, with both the visible and total counts set to getCount(),
        // which includes headers and footers. The listener therefore sees the whole adapter on
        // screen, last row included.
        shadowOf(l).getOnScrollListener().onScroll(l, 0, l.getCount(), l.getCount());
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog, or no alert_message view in it, the result is empty text, so a waitFor
        // on a message stays false instead of throwing.
        TextView m = d == null ? null : (TextView) d.findViewById(R.id.alert_message);
        return m == null ? "" : m.getText().toString();
    }

    JsonArray list(String key) {
        // Copies under the db lock, the same lock the tests take when editing, so assertions read
        // a snapshot that later server changes cannot alter.
        synchronized (server.db()) {
            return server.db().getAsJsonArray(key).deepCopy();
        }
    }

    @Test
    public void walletShowsBalanceAndWithdrawOpensTheWithdrawScreenWithTheCards() throws Exception {
        final MineCoinAct coin = Robolectric.buildActivity(MineCoinAct.class).setup().get();
        TestSupport.waitFor(() -> text(coin, R.id.mine_hui_txt_tody_income).equals("3000.00"));
        coin.findViewById(R.id.mine_hui_btn_enchashment).performClick();
        // The activity may be started after the click returns, so this waits for it. Peeking
        // leaves the Intent in place for getNextStartedActivity.
        TestSupport.waitFor(() -> shadowOf(coin).peekNextStartedActivity() != null);
        Intent next = shadowOf(coin).getNextStartedActivity();
        assertEquals(MineBankWithdrawAct.class.getName(), next.getComponent().getClassName());
        // The extra mineBanks carries a serializable list holding the one seeded card.
        assertEquals(1, ((java.util.List<?>) next.getSerializableExtra("mineBanks")).size());
    }

    @Test
    public void cardListOpensUnbindWhichDeletesTheCard() throws Exception {
        synchronized (server.db()) { // a card whose fields hash to an odd number
            server.db().getAsJsonArray("bankCards").get(0).getAsJsonObject().addProperty("id", "2");
        }
        final MineBankCardsAct cards = Robolectric.buildActivity(MineBankCardsAct.class).setup().get();
        final ListView l = (ListView) cards.findViewById(R.id.lst_bankcards);
        TestSupport.waitFor(() -> rows(l) == 1);
        // This list has no header, so its only card sits at position 0; its number is shown in
        // groups of four.
        assertEquals("中国工商银行   张三", row(l, 0, R.id.mine_bank_name));
        assertEquals("6222  0212  3456  7890  123", row(l, 0, R.id.mine_bank_num));

        l.performItemClick(null, 0, 0);
        Intent next = shadowOf(cards).getNextStartedActivity();
        assertFalse(next.hasFileDescriptors()); // a device refuses to start an Intent that has them
        final MineAddBankCardsAct unbind = Robolectric.buildActivity(MineAddBankCardsAct.class, next).setup().get();
        assertEquals("解绑银行卡", text(unbind, R.id.bar_title_txt));
        unbind.findViewById(R.id.mine_card_btn_next).performClick();
        // Unbinding is done when the screen finishes. The toast and the now-empty bankCards array
        // in the db show the card was deleted on the server.
        TestSupport.waitFor(() -> unbind.isFinishing());
        assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list("bankCards").size());
    }

    @Test
    public void bindChecksTheCardNumberThenSavesWithTheChosenBank() throws Exception {
        // Built with the extra type "2"; the steps below expect the bind flow under that type.
        final MineAddBankCardsAct add = Robolectric.buildActivity(MineAddBankCardsAct.class,
                new Intent().putExtra("type", "2")).setup().get();
        ((EditText) add.findViewById(R.id.mine_card_edt_self_name)).setText("李四");
        ((EditText) add.findViewById(R.id.mine_card_edt_self_cardnum)).setText("6225880123456781");
        // The two card numbers differ only in their last digit: the one ending in 1 is refused at
        // once with a toast, and the one ending in 3 is accepted later.
        add.findViewById(R.id.mine_card_btn_next).performClick();
        assertEquals("请输入正确的银行卡号！", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.rlyChoseBank).performClick();
        // Picking a bank starts ChoseBanksAct. The test builds that activity from the request
        // Intent, waits for its 11 banks and clicks position 5.
        Intent request = shadowOf(add).getNextStartedActivity();
        final ChoseBanksAct chose = Robolectric.buildActivity(ChoseBanksAct.class, request).setup().get();
        final ListView banks = (ListView) chose.findViewById(R.id.bankLst);
        TestSupport.waitFor(() -> rows(banks) == 11);
        banks.performItemClick(null, 5, 5);
        // ChoseBanksAct sets result code 4000, and receiveResult hands its result Intent back to
        // the add screen as if the picker had returned.
        assertEquals(4000, shadowOf(chose).getResultCode());
        shadowOf(add).receiveResult(request, 4000, shadowOf(chose).getResultIntent());
        assertEquals("招商银行", text(add, R.id.tv_banck));

        ((EditText) add.findViewById(R.id.mine_card_edt_self_cardnum)).setText("6225880123456783");
        ((EditText) add.findViewById(R.id.edtOpeningBank)).setText("衢州柯城支行");
        ((EditText) add.findViewById(R.id.mine_card_edt_self_phone)).setText("13900000009");
        add.findViewById(R.id.mine_card_btn_next).performClick();
        TestSupport.waitFor(() -> add.isFinishing());
        // The new card is appended after the seeded one at index 1, and the bank at position 5 is
        // expected to be saved as bankId "6".
        JsonObject card = list("bankCards").get(1).getAsJsonObject();
        assertEquals("6", card.get("bankId").getAsString());
        assertEquals("6225880123456783", card.get("cardNumber").getAsString());
        assertEquals("衢州柯城支行", card.get("bankDetails").getAsString());
    }

    @Test
    public void withdrawRefusesAnEmptyAmountThenLowersTheBalanceAndShowsInTheHistory() throws Exception {
        final MineBankWithdrawAct w = Robolectric.buildActivity(MineBankWithdrawAct.class).setup().get();
        final EditText amount = (EditText) w.findViewById(R.id.edtWithMoney);
        // Waits for both the bank name and the hint, which shows the 3000 balance with a grouping
        // comma, so the submits below happen after both are filled.
        TestSupport.waitFor(() -> text(w, R.id.txtBankName).equals("中国工商银行")
                && String.valueOf(amount.getHint()).equals("本次最高可提3,000.00元"));
        w.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入金额！", dialogMessage());

        amount.setText("500");
        w.findViewById(R.id.btnSubmit).performClick();
        // An amount of 500 is accepted: the success message appears and the db balance drops from
        // 3000 to 3000 - 500 = 2500.
        TestSupport.waitFor(() -> dialogMessage().equals("提现申请已提交，预计1-3个工作日到账"));
        synchronized (server.db()) {
            assertEquals(2500.0, server.db().getAsJsonObject("account").get("balance").getAsDouble(), 0.001);
        }

        w.findViewById(R.id.bar_txt_right).performClick();
        Intent next = shadowOf(w).getNextStartedActivity();
        // Clicking the latest dialog's positive button finishes the withdraw screen. The history
        // is then built from the Intent captured just before.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        assertTrue(w.isFinishing());
        final MineWithDrawHistoryAct his = Robolectric.buildActivity(MineWithDrawHistoryAct.class, next).setup().get();
        final ListView l = (ListView) his.findViewById(R.id.lst_tx_hist);
        // Four rows: the seeded three plus the new withdrawal, shown first and still being
        // processed. The total text reads 750.00.
        TestSupport.waitFor(() -> rows(l) == 4);
        assertEquals("750.00", text(his, R.id.txt_consume_tal_money));
        assertEquals("¥500.00", row(l, 1, R.id.txtMoney));
        assertEquals("处理中", row(l, 1, R.id.wh_status));
    }

    /** Nine more withdrawals, older than the seed's three: a full first page and two more. */
    static void addWithdrawals(StubServer server) {
        // Copies the first seeded withdrawal for n = 4 to 12, giving ids "4" to "12" and creation
        // times of 1790000000000 - n * 60000. Id 4 gets 1789999760000, and each later id is one
        // minute earlier.
        synchronized (server.db()) {
            JsonArray list = server.db().getAsJsonArray("withdrawals");
            for (int n = 4; n <= 12; n++) {
                JsonObject w = list.get(0).getAsJsonObject().deepCopy();
                w.addProperty("id", String.valueOf(n));
                w.addProperty("creationDate", String.valueOf(1790000000000L - n * 60000L));
                list.add(w);
            }
        }
    }

    @Test
    public void aFailedLoadMoreOfTheHistoryAsksForTheSamePageAgain() throws Exception {
        // With 12 withdrawals, the first page holds 10. The first onLoadMore fails with the server
        // down; the restarted server gets the same nine rows, and the second call must reach 12.
        addWithdrawals(server);
        final MineWithDrawHistoryAct his = Robolectric.buildActivity(MineWithDrawHistoryAct.class).setup().get();
        final ListView l = (ListView) his.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> rows(l) == 10);
        server.stop();
        his.onLoadMore();
        TestSupport.runFor(500);
        server = TestSupport.startServer();
        addWithdrawals(server);
        his.onLoadMore();
        TestSupport.waitFor(() -> rows(l) == 12);
    }

    @Test
    public void accountDetailShowsBalanceEntriesAndSavesTheAgentType() throws Exception {
        final MineSellCollFragmentAct host = Robolectric.buildActivity(MineSellCollFragmentAct.class).setup().get();
        final ListView l = (ListView) host.findViewById(R.id.lst_tx_hist);
        // Waits for the rows and the total together, since either may be filled first.
        TestSupport.waitFor(() -> rows(l) == 3 && text(host, R.id.txt_consume_tal_money).equals("¥3000.00"));
        assertEquals("推荐奖励", row(l, 1, R.id.title));
        assertEquals("+¥50.00", row(l, 1, R.id.price));
        Context c = host;
        // Opening the account detail also stores agent type "2" and the ali account in SharedPre,
        // and adds an aliyunSync entry to the server db; each is waited for on its own.
        TestSupport.waitFor(() -> "2".equals(SharedPre.getUserInfo(c, SharedPre.ShareKey.agentType)));
        assertEquals("13800000000", SharedPre.getUserInfo(c, SharedPre.ShareKey.aliAccount));
        TestSupport.waitFor(() -> { synchronized (server.db()) { return server.db().has("aliyunSync"); } });
    }

    static MineSellCollFragment detail(MineSellCollFragmentAct host) {
        // Takes the host's first fragment and casts it; a ClassCastException would mean some other
        // fragment is first.
        return (MineSellCollFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void accountDetailScrollPagingAsksForOnePageAtATimeAndStopsAtTheEnd() throws Exception {
        final MineSellCollFragmentAct shortList = Robolectric.buildActivity(MineSellCollFragmentAct.class).setup().get();
        final ListView s = (ListView) shortList.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> rows(s) == 3);
        // Three rows fit on one page, so after the load is answered, a scroll must add no dialog.
        TestSupport.answered();
        int sent = requests();
        scrolledToEnd(s);
        TestSupport.runFor(300);
        assertEquals(sent, requests()); // a short list has no second page

        // Nine extra rebates make 12, which is a page of 10 and a page of 2.
        TestSupport.addRows(server, "rebates", "id", "createDateStr", 9);
        final MineSellCollFragmentAct host = Robolectric.buildActivity(MineSellCollFragmentAct.class).setup().get();
        final ListView l = (ListView) host.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> rows(l) == 10);
        TestSupport.answered();
        sent = requests();
        // Two scrolls and a direct onLoadMore all come before page 2 arrives, then one scroll
        // comes after the short page 2. Exactly one more request is allowed, so overlapping
        // triggers and scrolling past the end add none.
        scrolledToEnd(l);
        scrolledToEnd(l); // before page 2 is in
        ((MineSellCollFragment) host.getSupportFragmentManager().getFragments().get(0)).onLoadMore();   // nor by the footer
        TestSupport.waitFor(() -> rows(l) == 12);
        scrolledToEnd(l);
        TestSupport.runFor(300);
        assertEquals(sent + 1, requests());
    }

    @Test
    public void accountDetailAsksAgainForANextPageThatFailed() throws Exception {
        TestSupport.addRows(server, "rebates", "id", "createDateStr", 9);
        final MineSellCollFragmentAct host = Robolectric.buildActivity(MineSellCollFragmentAct.class).setup().get();
        final ListView l = (ListView) host.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> rows(l) == 10);
        server.stop();
        detail(host).onLoadMore();
        TestSupport.answered();
        // The restarted server is not stored in server; it gets the same nine rebates so that page
        // 2 exists again for the retry.
        TestSupport.addRows(TestSupport.startServer(), "rebates", "id", "createDateStr", 9);
        detail(host).onLoadMore();
        TestSupport.waitFor(() -> rows(l) == 12);
    }

    @Test
    public void accountDetailRefreshesWithoutCrashing() throws Exception {
        // Seven extra rebates make exactly 10, one full page. After refreshAndScroll, the list
        // must again hold 10, with no rows doubled or lost.
        TestSupport.addRows(server, "rebates", "id", "createDateStr", 7);
        final MineSellCollFragmentAct host = Robolectric.buildActivity(MineSellCollFragmentAct.class).setup().get();
        final ListView l = (ListView) host.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> rows(l) == 10);
        TestSupport.refreshAndScroll(detail(host), l);
        TestSupport.waitFor(() -> rows(l) == 10);
    }
}
