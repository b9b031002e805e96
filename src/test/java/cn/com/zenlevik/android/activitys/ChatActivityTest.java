/*
 * Checks the one-to-one chat screen: sending text with smileys, a send that fails and is resent,
 * deleting, quick replies, merged alerts and the fallback when a call is not answered. Outgoing
 * messages pass through ShadowPocNative, whose inbox shows what the server received. Storage in
 * IMessageDao happens asynchronously, so every database check polls with host.until. The helper
 * row builds the view for one position of the message list. The helper stored reads the database
 * rows for the session's code.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.dao.IMessageDao;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;

import java.util.List;

import org.junit.Test;

public class ChatActivityTest extends AppUser {

	@Test
	public void textWithSmileysIsSentShownWithImagesAndStored() {
		ChatActivity chat = chatWith("20001");
		EditText edit = (EditText) chat.findViewById(R.id.EditText);
		edit.setText("你好");
		// The caret goes after the two typed characters, so each smiley code is appended at the
		// end of the text.
		edit.setSelection(2);
		tap(chat, R.id.emotion_btn);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.emotion).getVisibility());
		GridView smileys = (GridView) chat.findViewById(R.id.gridview);
		// Grid positions 0 and 4 insert /:01 and /:05. Each position maps to its number plus one,
		// written as two digits.
		smileys.performItemClick(null, 0, 0);
		smileys.performItemClick(null, 4, 4);
		assertEquals("你好/:01/:05", edit.getText().toString());
		tap(chat, R.id.send);
		View row = row(chat, 0);
		// For this row, the nickName field shows the send status rather than a name.
		assertEquals(chat.getString(R.string.chat_send_success), text(row, R.id.nickName));
		Spanned body = (Spanned) ((TextView) row.findViewById(R.id.body)).getText();
		// The view renders each smiley code as an ImageSpan, while the server receives the raw
		// codes.
		assertEquals(2, body.getSpans(0, body.length(), ImageSpan.class).length);
		assertEquals("你好/:01/:05", ShadowPocNative.inbox("20001").get(0));
		// The sent-ok state is written later, so the check polls until exactly one stored message
		// carries it.
		assertTrue(host.until(() -> {
			List<IMessage> stored = stored(chat);
			return stored.size() == 1 && stored.get(0).getState() == IMessage.STATE_SENT_OK;
		}));
	}

	@Test
	public void aMessageToAUserTheServerDoesNotKnowFailsAndResendTriesAgain() {
		ChatActivity chat = chatWith("20001");
		// Once the peer is removed from the fake server, sending to it fails.
		ShadowPocNative.removeUser("20001");
		send(chat, "还在吗");
		assertEquals(chat.getString(R.string.chat_send_fail), text(row(chat, 0), R.id.nickName));
		longClickItem(list(chat), 0);
		// Long-press item 1 resends the message. The resend is added as a second message, and it
		// fails again because the peer is still unknown.
		pick(1);
		assertEquals(2, chat.GetSession().getMessages().size());
		assertEquals(IMessage.STATE_SENT_FAIL, chat.GetSession().getMessages().get(1).getState());
	}

	@Test
	public void oneMessageIsDeletedThenTheMenuDeletesAll() {
		ChatActivity chat = chatWith("20001");
		send(chat, "一");
		send(chat, "二");
		// Waits until both messages are stored and the second has a database id, so the delete
		// below acts on rows that already exist.
		assertTrue(host.until(() -> stored(chat).size() == 2 && chat.GetSession().getMessages().get(1).getId() > 0));
		longClickItem(list(chat), 0);
		// Item 0 deletes the older message, so the remaining one moves to index 0.
		pick(0);
		assertEquals("二", chat.GetSession().getMessages().get(0).getmBody());
		assertTrue(host.until(() -> stored(chat).size() == 1));
		// Uses the raw menu item id for clearing the chat. The app asks first, and the positive
		// button confirms.
		menu(chat, 184549384);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list(chat).getAdapter().getCount());
		assertTrue(host.until(() -> stored(chat).isEmpty()));
	}

	@Test
	public void anEmptySendOpensTheQuickRepliesAndOneGoesInAtTheCaret() {
		ChatActivity chat = chatWith("20001");
		EditText edit = (EditText) chat.findViewById(R.id.EditText);
		// Sending with an empty box sends nothing. It opens the quick-reply picker instead, and
		// item 1 fills the box.
		tap(chat, R.id.send);
		pick(1);
		assertEquals("我在忙，稍后再聊", edit.getText().toString());
		assertEquals(0, chat.GetSession().getMessages().size());
	}

	@Test
	public void alertsFromTheSameUserOnTheSameDayMerge() {
		ChatActivity chat = chatWith("20001");
		// Two identical alerts from one sender on the same day collapse into one row carrying a
		// count of 2.
		ShadowPocNative.sendAlert("20001", "找你");
		ShadowPocNative.sendAlert("20001", "找你");
		host.run();
		assertEquals(1, list(chat).getAdapter().getCount());
		assertEquals("[2次]", text(row(chat, 0), R.id.sms_count));
	}

	@Test
	public void aCallThatIsNotReachedSendsAnAlertAndOffersAnSmsToThePhone() {
		ChatActivity chat = chatWith("20015");
		// In the fake server, 20015 cannot be reached. The talk tap sends it an alert: the ipa
		// text prefixed by an exclamation mark. The app then offers an SMS, and confirming sends
		// it to that user's phone number.
		tap(chat, R.id.talk_panel);
		assertEquals("!" + chat.getString(R.string.ipa_you_text), ShadowPocNative.inbox("20015").get(0));
		assertEquals(chat.getString(R.string.chat_offline_hint), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("13900139003", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	private void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.EditText)).setText(text);
		tap(chat, R.id.send);
	}

	/**
	 * Builds the view through the adapter, so no layout pass is needed.
	 */
	private View row(ChatActivity chat, int position) {
		ListView messages = list(chat);
		return messages.getAdapter().getView(position, null, messages);
	}

	/**
	 * Reads straight from the database rather than from the in-memory session.
	 */
	private List<IMessage> stored(ChatActivity chat) {
		return IMessageDao.getInstance(host.app).getMessagesbySessionCode(chat.GetSession().getSessionCode());
	}
}
