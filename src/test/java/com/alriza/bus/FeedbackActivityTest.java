/*
 * Robolectric test of sending feedback from FeedbackActivity to StandInServer, which records each
 * submission in MoreEndpoints.feedback. It first runs MainActivity until a chat id exists, since
 * the stored submission must carry that id. It then sends the same text twice and expects the
 * server to refuse the second with its own message.
 */
package com.alriza.bus;

import android.app.Application;
import android.text.TextUtils;
import android.widget.EditText;

import com.alriza.bus.util.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.MoreEndpoints;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private FeedbackActivity send(String contact, String content) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_mail)).setText(contact);
        // With only the contact filled, the send button stays disabled; filling the content is
        // what enables it.
        assertFalse(feedback.findViewById(R.id.iv_send).isEnabled());
        ((EditText) feedback.findViewById(R.id.et_content)).setText(content);
        feedback.findViewById(R.id.iv_send).performClick();
        return feedback;
    }

    @Test
    public void feedbackIsSentAndARepeatIsRefusedWithTheServersMessage() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is built only to obtain a chat id; the wait ends once DeviceInfo reports
        // one.
        assertTrue(Phone.runUntil(() -> !TextUtils.isEmpty(DeviceInfo.getChatId(app)), 10));

        FeedbackActivity first = send("rider@example.com", "希望增加末班车提醒");
        assertTrue(Phone.runUntil(first::isFinishing, 10));
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The last recorded submission is the one just sent; the contact is stored under "tel"
        // even though it is an email address.
        Map<String, String> stored = MoreEndpoints.feedback.get(MoreEndpoints.feedback.size() - 1);
        assertEquals("rider@example.com", stored.get("tel"));
        assertEquals(DeviceInfo.getChatId(app), stored.get("chatid"));

        FeedbackActivity again = send("rider@example.com", "希望增加末班车提醒");
        assertTrue(Phone.runUntil(() -> "请勿重复提交相同的反馈".equals(ShadowToast.getTextOfLatestToast()), 10));
        // A refused submission leaves the screen open.
        assertFalse(again.isFinishing());
    }
}
