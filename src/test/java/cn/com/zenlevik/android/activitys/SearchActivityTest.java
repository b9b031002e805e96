/*
 * Checks the user search. Results arrive in pages as the list is scrolled to its end, and a blank
 * keyword is refused. Adding a found user sends an invitation, which becomes a friend once
 * ShadowPocNative answers it for the other side. scrollToEnd is the shared step that asks for the
 * next page.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.DataSet;

import org.junit.Test;

public class SearchActivityTest extends AppUser {

	@Test
	public void theResultsArePagedWhileScrollingUntilTheLastPage() {
		SearchActivity search = search("wang");
		ListView results = list(search);
		assertEquals(10, results.getAdapter().getCount());
		assertEquals("找到12位用户", text(search, R.id.search_hint));
		assertNull(host.dialog());
		scrollToEnd(search, results);
		// The footer row is left out, so only users are counted: 10 on the first page and the
		// other 2 on the second.
		assertEquals(12, results.getAdapter().getCount() - results.getFooterViewsCount());
		assertEquals("Wang Yu", DataSet.getInstance().getSearchContactList().get(11).getDisplayName());
		// First visible 2 plus 10 visible reaches all 12, so the end shows again; with the last
		// page in, this idle leaves no footer.
		search.onScroll(results, 2, 10, 12);
		search.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, results.getFooterViewsCount());
	}

	@Test
	public void aLastPageOfOneUserIsFetchedToo() {
		for (int i = 1; i <= 9; i++) {
			// Nine more names holding "wang" make 21 matches, served as users 1 to 10, 11 to 20,
			// then a last page of only user 21 that marks the search finished.
			ShadowPocNative.registerUser("Wang Xin" + i, "1360000000" + i);
		}
		SearchActivity search = search("wang");
		ListView results = list(search);
		scrollToEnd(search, results);
		scrollToEnd(search, results);
		assertEquals(21, results.getAdapter().getCount() - results.getFooterViewsCount());
		assertEquals("Wang Xin9", DataSet.getInstance().getSearchContactList().get(20).getDisplayName());
		assertEquals("找到21位用户", text(search, R.id.search_hint));
	}

	@Test
	public void anEmptyKeywordIsRefused() {
		menu(homeAccepted(), C.menu.search);
		SearchActivity search = (SearchActivity) host.top();
		((EditText) search.findViewById(R.id.edit_search)).setText("  ");
		// A keyword of spaces counts as empty: only a toast, no dialog, and the list stays empty.
		tap(search, R.id.search_btn);
		assertEquals(search.getString(R.string.keyword_input), toast());
		assertNull(host.dialog());
		assertEquals(0, list(search).getAdapter().getCount());
	}

	@Test
	public void addSendsAnInvitationAndTheFriendAppearsOnceAccepted() {
		SearchActivity search = search("Li Na");
		String me = DataSet.getInstance().getUserInfo().getIpocId();
		clickItem(list(search), 0);
		pick(0);
		assertEquals(search.getString(R.string.invite_sms_hint), toast());
		assertTrue(ShadowPocNative.invited(me, "20013"));
		tap(search, R.id.search_back_btn);
		ShadowPocNative.answerInvitation("20013", true);
		host.run();
		assertEquals("Li Na接受了你的邀请，已成为你的好友", toast());
		ListView contacts = list(MainIpocActivity.getInstance());
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("Li Na", text(contacts.getAdapter().getView(0, null, contacts), R.id.nick_name));
	}

	private void scrollToEnd(SearchActivity search, ListView results) {
		int count = results.getAdapter().getCount();
		// Reports every row as visible, so the last one is on screen, then goes idle, which asks
		// for the next page; host.run() lets the answer arrive.
		search.onScroll(results, 0, count, count);
		search.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.run();
	}
}
