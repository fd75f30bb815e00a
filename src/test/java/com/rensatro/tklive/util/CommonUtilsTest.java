/*
 * Pins down several CommonUtils helpers. These cover turning exceptions into user messages, a
 * server clock kept as an offset from the local clock, double-click detection, truncation by
 * display width, and limiting decimal input in an EditText. Robolectric supplies the Android
 * classes the EditText needs. The clock and click tests sleep in real time, so their margins, 20
 * ms and one second, matter.
 */
package com.rensatro.tklive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.landalin.xlib.http.ApiException;
import com.landalin.xlib.http.ServerException;

import java.net.ConnectException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    /**
     * Builds a Retrofit HttpException with an empty text body. Its message, "HTTP 500
     * Response.error()" for code 500, is what the 500 case expects back.
     */
    private static HttpException http(int code) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("text/plain"), "")));
    }

    @Test
    public void unknownHostAndBadRequestReadAsNetworkErrorOthersKeepTheirMessage() {
        // An unknown host and a 400, whether from ApiException or HttpException, all collapse to
        // one fixed network-error text. Other codes and exceptions keep their own message.
        assertEquals("网络连接错误", CommonUtils.getErrorMessage(new UnknownHostException("api.host")));
        assertEquals("网络连接错误", CommonUtils.getErrorMessage(new ApiException(400, "Bad Request")));
        assertEquals("网络连接错误", CommonUtils.getErrorMessage(http(400)));
        assertEquals("Server Error", CommonUtils.getErrorMessage(new ApiException(500, "Server Error")));
        assertEquals("HTTP 500 Response.error()", CommonUtils.getErrorMessage(http(500)));
        assertEquals("余额不足", CommonUtils.getErrorMessage(new ServerException(40003, "余额不足")));
        assertEquals("refused", CommonUtils.getErrorMessage(new ConnectException("refused")));
    }

    @Test
    public void serverTimeRunsOnWithTheOffsetFromTheLocalClock() throws Exception {
        // Sets the clock one hour ahead, then sleeps 50 ms. The offset must still be about
        // 3,600,000 ms, so the server time advances with the local clock rather than staying
        // frozen.
        CommonUtils.setServerTime(System.currentTimeMillis() + 3_600_000);
        Thread.sleep(50);
        long offset = CommonUtils.getServerTime() - System.currentTimeMillis();
        assertTrue(String.valueOf(offset), Math.abs(offset - 3_600_000) < 20);
    }

    @Test
    public void secondClickOnTheSameObjectWithinASecondIsADoubleClick() throws Exception {
        Object button = new Object();
        Object other = new Object();
        // The first click on an object is false and an immediate second click is true. A first
        // click on another object is false. After a one-second sleep, another click on that object
        // is false again.
        assertFalse(CommonUtils.isDoubleClick(button));
        assertTrue(CommonUtils.isDoubleClick(button));
        assertFalse(CommonUtils.isDoubleClick(other));
        Thread.sleep(1000);
        assertFalse(CommonUtils.isDoubleClick(other));
    }

    @Test
    public void truncateByWidthCountsWideCharactersTwiceAndMarksTheCut() {
        // Text that fits comes back as the very same instance. Three wide characters count 2 each,
        // so "直播间" has width 6, exactly the limit.
        assertSame("直播间", CommonUtils.truncateByWidth("直播间", 6));
        assertSame("abcdef", CommonUtils.truncateByWidth("abcdef", 6));
        // "直播间a" has width 7, so it is cut. Only a prefix of the kept text followed by "..." is
        // required, not a specific cut point.
        String cut = CommonUtils.truncateByWidth("直播间a", 6);
        assertTrue(cut, cut.endsWith("...") && "直播间".startsWith(cut.substring(0, cut.length() - 3)));
        cut = CommonUtils.truncateByWidth("abcdefg", 6);
        assertTrue(cut, cut.endsWith("...") && "abcdef".startsWith(cut.substring(0, cut.length() - 3)));
    }

    @Test
    public void decimalInputKeepsTwoDecimalsAndNoRedundantLeadingZero() {
        EditText amount = new EditText(RuntimeEnvironment.getApplication());
        CommonUtils.limitDecimalInput(amount);
        // "12.345" keeps two decimals and becomes "12.34"; "." gains a leading zero as "0."; "05"
        // drops the digit after a leading zero; "0.5" stays as typed.
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        amount.setText(".");
        assertEquals("0.", amount.getText().toString());
        amount.setText("05");
        assertEquals("0", amount.getText().toString());
        amount.setText("0.5");
        assertEquals("0.5", amount.getText().toString());
    }
}
