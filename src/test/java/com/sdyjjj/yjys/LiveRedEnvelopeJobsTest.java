/*
 * Tests red envelopes on the live screen. The first test configures an envelope in its dialog,
 * pays it from the merchant balance, then reads its send record, its grabs and the all-grabs page.
 * The second schedules an envelope with the date picker and checks that its record reads expired
 * once the live ends before it opens. Dialogs are reached as fragments by tag through
 * LiveScreen.shown. row and shownPage find a list row or the visible record page under them. Taps
 * on the config dialog's date and confirm views go through secondTap, which waits one wall-clock
 * second first.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Red envelopes on the live screen: send one paid from a balance, then read its record and who grabbed it; a scheduled one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRedEnvelopeJobsTest {

    /** The first row of the list under {@code root}, once it shows one holding {@code text}. */
    static View row(View root, String text) {
        // The text only gates the wait. The row returned is whatever LiveScreen.firstRow gives,
        // which need not be the row holding the text.
        LiveScreen.waitForText(root, text);
        return LiveScreen.firstRow(root);
    }

    /** The record page the record dialog shows now. */
    static View shownPage(FragmentManager fm) {
        // The record dialog holds its pages as child fragments, and the first one not hidden is
        // returned. If the dialog is not found by its tag, this throws a NullPointerException
        // rather than the AssertionError below.
        for (Fragment page : fm.findFragmentByTag("RedEnvelopeRecordDialog").getChildFragmentManager().getFragments())
            if (!page.isHidden()) return page.requireView();
        throw new AssertionError("no record page shown");
    }

    /** Taps a view of a dialog that takes one tap a second (CommonUtils.isDoubleClick, on the wall clock). */
    static void secondTap(View view) {
        try {
            // Robolectric's looper time does not move the wall clock, so a real one-second sleep
            // is needed for the tap to pass the one-tap-a-second guard.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting the tap through early.
            throw new AssertionError(e);
        }
        view.performClick();
    }

    @Test
    public void anAnchorSendsARedEnvelopeAndReadsWhoGrabbedIt() {
        LiveScreen screen = LiveScreen.goLive("13800000761");
        FragmentManager fm = screen.live.getSupportFragmentManager();
        screen.more("红包");
        View config = screen.shown("RedEnvelopeConfigDialog");
        // The type field stays empty until the server's types arrive, so the test polls it.
        Await.until(() -> LiveScreen.text(config, R.id.tvType).equals("现金红包"));   // the first type the server offers
        Screens.assertUsable(config.findViewById(R.id.viewType), config.findViewById(R.id.tvType),
                config.findViewById(R.id.etAmount), config.findViewById(R.id.tvAmountUnit), config.findViewById(R.id.etCount),
                config.findViewById(R.id.etMessage), config.findViewById(R.id.viewDate), config.findViewById(R.id.tvDate),
                config.findViewById(R.id.tvDateTip), config.findViewById(R.id.tvRecord), config.findViewById(R.id.btnConfirm));

        // the type list, and the start time picker
        config.findViewById(R.id.viewType).performClick();
        View types = screen.shown("RedEnvelopeTypeDialog");
        // The wait is on another type's name, but the first row is the one used. Tapping it keeps
        // the type as it was, which the check after the tap confirms.
        View first = row(types, "个人余额红包");
        Screens.assertUsable(first.findViewById(R.id.tvName), first.findViewById(R.id.tvTip), types.findViewById(R.id.btnCancel));
        first.performClick();
        AppStart.idle(500);
        assertEquals("现金红包", LiveScreen.text(config, R.id.tvType));
        // The date view sits in the same guarded dialog as the type row tapped just before, hence
        // the one-second gap.
        secondTap(config.findViewById(R.id.viewDate));
        View picker = screen.shown("DateTimePickerDialog");
        Screens.assertUsable(picker.findViewById(R.id.tvCancel), picker.findViewById(R.id.tvSure), picker.findViewById(R.id.datePickerView));
        picker.findViewById(R.id.tvCancel).performClick();
        AppStart.idle(300);
        // the tip's last words open what a start time does
        TextView tip = config.findViewById(R.id.tvDateTip);
        // The tip's first clickable span is taken. The text from its start to the end of the tip
        // must be exactly the rules link words.
        ClickableSpan rules = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0];
        assertEquals("看规则", tip.getText().subSequence(((Spanned) tip.getText()).getSpanStart(rules), tip.length()).toString());
        // onClick is called on the span directly, since performClick on the view would not reach a
        // span.
        rules.onClick(tip);
        AppStart.idle(300);
        Dialog timing = ShadowDialog.getLatestDialog();
        Screens.assertUsable(timing.findViewById(R.id.ivClose));
        timing.findViewById(R.id.ivClose).performClick();
        assertFalse(timing.isShowing());

        // 100 in 4 envelopes, paid from the merchant's balance
        ((EditText) config.findViewById(R.id.etAmount)).setText("100");
        ((EditText) config.findViewById(R.id.etCount)).setText("4");
        secondTap(config.findViewById(R.id.btnConfirm));
        // The pay dialog is taken as the latest dialog once that dialog holds the merchant balance
        // view.
        Await.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.viewMerchantBalance) != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        AppStart.idle(300);
        // The amount typed as 100 appears on the pay view with its unit and no decimals.
        assertEquals("100兑换券", LiveScreen.text(pay.getWindow().getDecorView(), R.id.tvPayAmount));
        Screens.assertUsable(pay.findViewById(R.id.tvPayAmount), pay.findViewById(R.id.viewMerchantBalance),
                pay.findViewById(R.id.tvMerchantBalance), pay.findViewById(R.id.viewSelfBalance), pay.findViewById(R.id.tvSelfBalance));
        pay.findViewById(R.id.viewMerchantBalance).performClick();
        // Choosing the merchant balance marks its checker selected before payment is confirmed.
        assertTrue(pay.findViewById(R.id.ivMerchantChecker).isSelected());
        pay.findViewById(R.id.btnConfirm).performClick();
        Await.until(() -> "红包发送成功".equals(Toasts.latest()));

        // its record: the viewers online grabbed all four
        screen.more("红包");
        screen.shown("RedEnvelopeConfigDialog").findViewById(R.id.tvRecord).performClick();
        View records = screen.shown("RedEnvelopeRecordDialog");
        // The record lists the amount with two decimals, so 100 reads 100.00.
        View sent = row(records, "100.00兑换券");
        assertEquals("已领完", LiveScreen.text(sent, R.id.tvCount));
        Screens.assertUsable(records.findViewById(R.id.tvTitle), records.findViewById(R.id.btnRight),
                sent.findViewById(R.id.tvAmountType), sent.findViewById(R.id.tvInfo), sent.findViewById(R.id.tvCount));
        // Tapping a record switches the record dialog to its grab page, which the title change
        // shows.
        sent.performClick();
        AppStart.idle(500);
        assertEquals("领取记录", LiveScreen.text(records, R.id.tvTitle));
        // 100 split into 4 envelopes gives 25.00 each, the amount the awaited grab row must show.
        View grab = row(shownPage(fm), "领取25.00元");
        Screens.assertUsable(records.findViewById(R.id.btnBack), grab.findViewById(R.id.ivAvatar),
                grab.findViewById(R.id.tvUserName), grab.findViewById(R.id.tvInfo));
        records.findViewById(R.id.btnBack).performClick();
        AppStart.idle(500);
        // The right button opens the all-grabs page, with its own title.
        records.findViewById(R.id.btnRight).performClick();
        AppStart.idle(500);
        assertEquals("红包领取记录", LiveScreen.text(records, R.id.tvTitle));
        View all = shownPage(fm);
        row(all, "消耗现金红包");
        Screens.assertUsable(all.findViewById(R.id.tvCount), all.findViewById(R.id.rvHeader));
        // The all-grabs count matches the four envelopes sent.
        assertEquals("4人领取", LiveScreen.text(all, R.id.tvCount));
        screen.close();
    }

    /** What the record shows of the envelope it lists first. */
    private static String firstRecord(LiveScreen screen) {
        // Opens the record list from the config dialog and waits for a 10.00 row, the amount the
        // scheduled test sends.
        screen.more("红包");
        screen.shown("RedEnvelopeConfigDialog").findViewById(R.id.tvRecord).performClick();
        View sent = row(screen.shown("RedEnvelopeRecordDialog"), "10.00兑换券");
        Screens.assertUsable(sent.findViewById(R.id.tvAmountType), sent.findViewById(R.id.tvCount));
        // Returns the row's count text, which carries the open time for a scheduled envelope.
        return LiveScreen.text(sent, R.id.tvCount);
    }

    @Test
    public void aScheduledRedEnvelopeReadsItsTimeAndExpiresWhenTheLiveEndsFirst() {
        LiveScreen screen = LiveScreen.goLive("13800000767");
        screen.more("红包");
        View config = screen.shown("RedEnvelopeConfigDialog");
        Await.until(() -> LiveScreen.text(config, R.id.tvType).equals("现金红包"));
        // to open tomorrow at this minute: a tap below the day wheel's middle turns it on a day
        secondTap(config.findViewById(R.id.viewDate));
        // The picker's first child is taken as the day wheel.
        View day = ((ViewGroup) screen.shown("DateTimePickerDialog").findViewById(R.id.datePickerView)).getChildAt(0);
        Screens.assertUsable(day);
        LiveScreen.tap(day, 0.9f);
        // The wheel is settled before Sure so the picked day is the one read back.
        LiveScreen.settle(day);
        screen.shown("DateTimePickerDialog").findViewById(R.id.tvSure).performClick();
        AppStart.idle(300);
        String date = LiveScreen.text(config, R.id.tvDate);        // MM-dd HH:mm
        // The last five characters keep only the HH:mm time, dropping the day, and the open suffix
        // is appended.
        String opens = date.substring(date.length() - 5) + "可抢";
        ((EditText) config.findViewById(R.id.etAmount)).setText("10");
        ((EditText) config.findViewById(R.id.etCount)).setText("2");
        secondTap(config.findViewById(R.id.btnConfirm));
        Await.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.viewMerchantBalance) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.viewMerchantBalance).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Await.until(() -> "红包发送成功".equals(Toasts.latest()));
        // While the live is on, the record shows just the open time.
        assertEquals(opens, firstRecord(screen));

        // the live ends before it opens; back in the room, its record reads expired
        screen.live.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();   // 结束
        // The test waits for the activity that follows the ended live before closing the screen.
        Await.next(screen.live);
        screen.close();
        // A new LiveScreen opens on LiveScreen.firstRoom, taking the anchor back into that room.
        screen = new LiveScreen(LiveScreen.open(LiveScreen.firstRoom()));
        // After the live ends, the same open time gains the expired prefix and a comma.
        assertEquals("已过期," + opens, firstRecord(screen));
        screen.close();
    }
}
