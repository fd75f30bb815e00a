/*
 * Robolectric tests for the app's dialogs: sheets do not come back after their screen is
 * recreated, and the pay dialog's balance choice and buttons behave as tested. The message input
 * only offers sending non-blank, trimmed text, the date picker clamps its result to the allowed
 * range, and the red-envelope type list shows and reports the current choice. Fragment dialogs are
 * committed asynchronously, so these tests run the main looper with idle before looking up their
 * views.
 */
package com.rensatro.tklive.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.model.FansGroup;
import com.rensatro.tklive.model.PayType;
import com.rensatro.tklive.model.RedEnvelopeType;
import com.sdyjjj.yjys.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own freshly set-up
     * activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Runs every task queued on the main looper, such as pending fragment transactions and posted
     * view work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PayType pay(int type, String value) {
        PayType payType = new PayType();
        payType.pay_type = type;
        payType.value = value;
        return payType;
    }

    @Test
    public void sheetsTheSystemRestoresCloseThemselves() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        new BottomActionSheet.Builder().setItems("免费观看", "加密观看").build().showSheet(fm);
        FansGroup group = new FansGroup();
        group.gang_name = "铁粉团";
        FansGroupDialog fans = new FansGroupDialog();
        fans.setGroup(group);
        fans.show(fm, "FansGroupDialog");
        RedEnvelopeTypeDialog types = new RedEnvelopeTypeDialog();
        types.setTypes(Arrays.asList(type(1, "鼓励金")));
        types.show(fm, "RedEnvelopeTypeDialog");
        idle();
        // All three sheets are committed only after idle, because show queues a fragment
        // transaction.
        assertEquals(3, fm.getFragments().size());
        // Recreating saves and restores the fragment manager's state, so an empty list means each
        // sheet removed itself on restore.
        controller.recreate();
        idle();
        assertEquals(List.of(), controller.get().getSupportFragmentManager().getFragments());
    }

    @Test
    public void payAmountStartsOnTheOwnBalanceAndSwitchesToTheMerchants() {
        PayAmountDialog dialog = new PayAmountDialog(activity);
        // The merchant entry is listed first, yet the assertions below expect the own balance to
        // be selected at the start.
        dialog.setData("20", Arrays.asList(pay(PayType.Merchant, "500"), pay(PayType.Self, "30")));
        dialog.show();
        assertEquals(PayType.Self, dialog.getSelectedType().pay_type);
        assertTrue(dialog.findViewById(R.id.ivSelfChecker).isSelected());
        // A tap on the merchant's row moves the selection and the checked state from one checker
        // to the other.
        dialog.findViewById(R.id.viewMerchantBalance).performClick();
        assertEquals(PayType.Merchant, dialog.getSelectedType().pay_type);
        assertTrue(dialog.findViewById(R.id.ivMerchantChecker).isSelected());
        assertFalse(dialog.findViewById(R.id.ivSelfChecker).isSelected());
    }

    @Test
    public void payAmountWithOnlyTheMerchantsBalanceStartsOnIt() {
        PayAmountDialog dialog = new PayAmountDialog(activity);
        // With no own-balance entry, the dialog still shows and falls back to the merchant's
        // balance.
        dialog.setData("20", Arrays.asList(pay(PayType.Merchant, "500")));
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(PayType.Merchant, dialog.getSelectedType().pay_type);
        assertTrue(dialog.findViewById(R.id.ivMerchantChecker).isSelected());
        assertFalse(dialog.findViewById(R.id.ivSelfChecker).isSelected());
    }

    @Test
    public void confirmLeavesDismissingToItsListenerAndATapWithinASecondIsIgnored() {
        List<Integer> clicks = new ArrayList<>();
        PayAmountDialog dialog = new PayAmountDialog(activity)
                .setConfirmButton("确定", (d, which) -> clicks.add(which));
        dialog.show();
        View confirm = dialog.findViewById(R.id.btnConfirm);
        // The second tap comes at once and is expected to be ignored, so only one BUTTON_POSITIVE
        // is recorded.
        confirm.performClick();
        confirm.performClick();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicks);
        // Confirming leaves the dialog open, and no cancel button was set, so that button stays
        // hidden.
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void cancelDismissesAndTellsItsListener() {
        List<Integer> clicks = new ArrayList<>();
        PayAmountDialog dialog = new PayAmountDialog(activity).setCancelButton("取消", (d, which) -> clicks.add(which));
        dialog.show();
        // Unlike confirm, cancel closes the dialog and also calls its listener with
        // BUTTON_NEGATIVE.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void messageCanBeSentOnlyWhenItIsNotBlankAndIsTrimmed() {
        MessageInputDialog dialog = new MessageInputDialog(activity);
        dialog.show();
        EditText input = dialog.findViewById(R.id.et_message);
        View send = dialog.findViewById(R.id.bt_send);
        // Whitespace-only text counts as blank, so the send button stays hidden. It hides again
        // when the text is emptied.
        input.setText("   ");
        assertEquals(View.GONE, send.getVisibility());
        input.setText("  欢迎来到直播间 ");
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals("欢迎来到直播间", dialog.getMessage());
        input.setText("");
        assertEquals(View.GONE, send.getVisibility());
    }

    /** tomorrow at hour:minute:42 (RedEnvelopeConfigDialog offers from now to a day later) */
    private static Calendar at(int hour, int minute) {
        // Second 42 makes the picker's rounding visible: the expected values drop seconds and
        // milliseconds, so 10:30:42 is expected as 10:30:00.000.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 42);
        return c;
    }

    /**
     * Opens the picker with a window from 10:30 to 22:00 tomorrow, confirms with tvSure, and
     * returns every calendar the listener received.
     */
    private List<Calendar> pickDate(Calendar selected) {
        List<Calendar> picked = new ArrayList<>();
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        dialog.setStartDate(at(10, 30));
        dialog.setEndDate(at(22, 0));
        dialog.setSelectedDate(selected);
        dialog.setOnDateSelectedListener((d, calendar) -> picked.add(calendar));
        dialog.show(activity.getSupportFragmentManager(), "DateTimePickerDialog");
        idle();
        dialog.getDialog().findViewById(R.id.tvSure).performClick();
        return picked;
    }

    @Test
    public void pickedTimeIsKeptWithinStartAndEndToTheMinute() {
        // 08:00 lies before the window and comes back as its start. 23:59 lies after it and comes
        // back as its end. 15:05 lies inside and is kept.
        Calendar early = pickDate(at(8, 0)).get(0);
        assertEquals(at(10, 30).getTimeInMillis() / 60_000 * 60_000, early.getTimeInMillis());
        assertEquals(at(22, 0).getTimeInMillis() / 60_000 * 60_000, pickDate(at(23, 59)).get(0).getTimeInMillis());
        assertEquals(at(15, 5).getTimeInMillis() / 60_000 * 60_000, pickDate(at(15, 5)).get(0).getTimeInMillis());
    }

    private static RedEnvelopeType type(int value, String label) {
        RedEnvelopeType type = new RedEnvelopeType();
        type.value = value;
        type.label = label;
        return type;
    }

    @Test
    public void redEnvelopeTypeShowsTheCurrentChoiceAndReportsANewOne() {
        List<RedEnvelopeType> types = Arrays.asList(type(1, "鼓励金"), type(3, "兑换券"), type(5, "营销券"));
        List<RedEnvelopeType> picked = new ArrayList<>();
        RedEnvelopeTypeDialog dialog = new RedEnvelopeTypeDialog();
        dialog.setTypes(types);
        // A separate object with the same fields, so the preselection must match entries that are
        // not the same instance.
        dialog.setSelectedType(type(3, "兑换券"));
        dialog.setOnCouponTypeSelectedListener(picked::add);
        dialog.show(activity.getSupportFragmentManager(), "type");
        idle();
        RecyclerView list = dialog.getDialog().findViewById(R.id.recyclerView);
        // Measures and lays the list out by hand so view holders exist for every position before
        // they are inspected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 0));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        // Laid out again after the click so the rebound rows show the new checked state.
        list.layout(0, 0, 1080, 1920);
        assertEquals(Arrays.asList(types.get(2)), picked);
        assertTrue(checked(list, 2));
        assertFalse(checked(list, 1));
    }

    private static boolean checked(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivChecker).isSelected();
    }
}
