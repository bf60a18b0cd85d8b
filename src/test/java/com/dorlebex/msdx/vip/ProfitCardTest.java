/*
 * Signs in as the teacher or the student and walks the income screen, the month list, the
 * withdrawal form, the withdrawal and income records, the card package and the two-step card
 * binding. Values shown on screen are checked against the test server's data. The effects of each
 * action are read back from the server's withdrawals and bankCards tables and its SMS codes.
 * Screens started for a result, such as the bank list and the card form, are built from their
 * intents and answered by hand.
 */
package com.dorlebex.msdx.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.add.AddCardActivity;
import com.dorlebex.msdx.module.mine.add.AllBankListActivity;
import com.dorlebex.msdx.module.mine.card.CardPackageActivity;
import com.dorlebex.msdx.module.mine.profit.MyProfitActivity;
import com.dorlebex.msdx.module.mine.profit.month.MonthWithdrawActivity;
import com.dorlebex.msdx.module.mine.withdraw.WithdrawActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** A creator's income, the withdrawal of a month to a bound card, the records, and binding a card. */
public class ProfitCardTest extends MineJobs {

    static String text(Activity a, int id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    /**
     * Counts the adapter's items whether they are laid out or not, so it can be polled before the
     * list is shown.
     */
    static int rows(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    static MyProfitActivity profit(MainActivity main) {
        click(main, R.id.tv_mine_profit);
        MyProfitActivity p = next(main);
        // The total reads "0" until the income answer arrives, so the wait ends once it holds
        // anything else.
        waitFor("income", () -> !text(p, R.id.tv_withdraw_all).equals("0"));
        return p;
    }

    @Test
    public void withdrawPartOfAMonthAndSeeTheRecords() {
        MainActivity main = mineTab(TEACHER);
        MyProfitActivity p = profit(main);
        // The 123.5 available, 0.0 withdrawn and 12.5 for yesterday come from the teacher's data
        // on the server.
        assertEquals("123.5", text(p, R.id.tv_withdraw_value));
        assertEquals("0.0", text(p, R.id.tv_withdraw_finish));
        assertEquals("+12.5", text(p, R.id.tv_yesterday_profit_value));
        click(p, R.id.tv_widthdraw);
        MonthWithdrawActivity months = next(p);
        waitFor("months", () -> rows(months, R.id.rv) == 4);
        // Tapping the status of the first month opens the withdrawal form for that month.
        row(months, R.id.rv, 0).findViewById(R.id.tv_widthdraw_status).performClick();
        WithdrawActivity w = next(months);
        // The form must list the teacher's one bound card before the amount is typed and
        // submitted.
        waitFor("cards", () -> ((LinearLayout) w.findViewById(R.id.ll_card)).getChildCount() == 1);
        type(w, R.id.et_withdraw_amount, "5");
        click(w, R.id.bt_submit);
        waitFor("withdrawal", w::isFinishing);
        assertEquals("提现申请已提交", toast());
        // Only the typed 5 is sent, even though the month holds more.
        assertEquals(5f, server.store.table("withdrawals").get(0).get("incomeAmount").getAsFloat(), 0f);

        MyProfitActivity after = profit(main);
        // Available drops by the withdrawal, 123.5 − 5 = 118.5, and withdrawn rises to 5.0.
        assertEquals("118.5", text(after, R.id.tv_withdraw_value));
        assertEquals("5.0", text(after, R.id.tv_withdraw_finish));
        click(after, R.id.cl_withdraw);
        Activity out = next(after);
        waitFor("withdrawal record", () -> rows(out, R.id.rv_withdraw) == 1);
        assertTrue(shown(out).contains("5.0"));
        click(after, R.id.cl_earnings);
        Activity in = next(after);
        // The income record lists six rows, one of them yesterday's 12.5.
        waitFor("income record", () -> rows(in, R.id.rv_earnings) == 6);
        assertTrue(shown(in).contains("12.5"));
    }

    @Test
    public void withdrawalNeedsACardAndStaysWithinTheMonth() {
        // Yesterday's month as yyyy-MM, where 86,400,000 ms is one day, is paired with an amount
        // of 12.5 for that month.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date(System.currentTimeMillis() - 86_400_000L));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class)
                .putExtra(WithdrawActivity.PARAM_AMOUNT, 12.5f).putExtra(WithdrawActivity.PARAM_DATA, month);
        signIn(STUDENT);
        WithdrawActivity none = open(i);
        // The student has no bound card; the pause lets the card query answer before submit is
        // tapped.
        settle(300);
        click(none, R.id.bt_submit);
        assertEquals("请绑定银行卡！", toast());

        signIn(TEACHER);
        WithdrawActivity w = open(i);
        waitFor("cards", () -> ((LinearLayout) w.findViewById(R.id.ll_card)).getChildCount() == 1);
        // 1000 is far above the 12.5 passed in, so submit must neither finish the screen nor store
        // a withdrawal.
        type(w, R.id.et_withdraw_amount, "1000");
        click(w, R.id.bt_submit);
        settle(500);
        assertFalse("refused: more than the month's income", w.isFinishing());
        assertTrue(server.store.table("withdrawals").isEmpty());
    }

    @Test
    public void bindACardInTwoStepsWithAnSmsCode() {
        MainActivity main = mineTab(TEACHER);
        MyProfitActivity p = profit(main);
        // The card package opens from the income screen's title bar and already lists one card.
        click(p, R.id.title_right);
        CardPackageActivity cards = next(p);
        waitFor("cards", () -> rows(cards, R.id.rv_bank) == 1);
        click(cards, R.id.tv_add_card);
        IntentForResult addAsked = asked(cards);
        AddCardActivity add = open(addAsked.intent);
        type(add, R.id.et_name, "李明");
        type(add, R.id.et_no, "6228480000000000002");
        click(add, R.id.tv_bank_value);
        IntentForResult bankAsked = asked(add);
        AllBankListActivity banks = open(bankAsked.intent);
        // The bank list holds eight banks; row 1 is expected to read 中国农业银行 once it is answered
        // back to the form.
        waitFor("banks", () -> rows(banks, R.id.rv_bank_list) == 8);
        row(banks, R.id.rv_bank_list, 1).performClick();
        answer(add, bankAsked, banks);
        assertEquals("中国农业银行", text(add, R.id.tv_bank_value));
        // Step one takes the name, number and bank; next moves on to the phone-and-code step.
        click(add, R.id.bt_next);
        type(add, R.id.et_phone, "13800000000");
        click(add, R.id.tv_get_code);
        // Asking for a code stores it on the server under the phone number, and the test types
        // that same code.
        waitFor("SMS code", () -> server.store.smsCodes.containsKey("13800000000"));
        type(add, R.id.et_code, server.store.smsCodes.get("13800000000"));
        click(add, R.id.bt_next);
        waitFor("card bound", add::isFinishing);
        assertEquals("添加成功", toast());
        // The form's result is handed back by hand, after which the package reloads to two cards.
        answer(cards, addAsked, add);
        waitFor("two cards", () -> rows(cards, R.id.rv_bank) == 2);
        List<String> texts = shown(cards);
        assertTrue(texts.toString(), texts.contains("中国农业银行") && texts.contains("6228480000000000002"));
    }

    @Test
    public void backOnStepTwoReturnsAndAWrongCodeBindsNothing() {
        signIn(TEACHER);
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        type(add, R.id.et_name, "李明");
        type(add, R.id.et_no, "6228480000000000002");
        // Next moves to step two even without a bank chosen, showing the code field.
        click(add, R.id.bt_next);
        assertNotNull(find(add, R.id.et_code));
        // A full back press, down then up, returns to step one with the card number kept, rather
        // than closing the screen.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("back on step 2 keeps the screen", add.isFinishing());
        assertNull(find(add, R.id.et_code));
        assertEquals("6228480000000000002", text(add, R.id.et_no));

        click(add, R.id.bt_next);
        type(add, R.id.et_phone, "13800000000");
        click(add, R.id.tv_get_code);
        waitFor("SMS code", () -> server.store.smsCodes.containsKey("13800000000"));
        String code = server.store.smsCodes.get("13800000000");
        // Types any code but the server's: "000000", or "111111" when the real one happens to be
        // "000000".
        type(add, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(add, R.id.bt_next);
        settle(500);
        assertFalse(add.isFinishing());
        // The rejected code leaves only the card the teacher already had.
        assertEquals(1, server.store.table("bankCards").size());
    }
}
