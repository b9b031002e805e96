/*
 * Lists the members of the channel passed in the intent bundle, and opens a member's info screen
 * when a row is tapped. While this screen is open it is the chat-room listener, so member and
 * user-change callbacks refresh the adapter; finish clears the listener again.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.adapters.ChannelMemberAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.engine.ChatRoomController;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.interfaces.ChatRoomListener;

public class ChannelMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ChatRoomListener{

	private TextView title, back;
	private ListView listView;
	ChannelMemberAdapter adapter;
	private Channel channel;
    private static ChannelMemberActivity mInstance;
    
    public static ChannelMemberActivity getInstance() {
        return mInstance;
    }

	@Override
	protected int getContentView() {
		return R.layout.activity_invite_contact;
	}

	@Override
	public void doInit(Bundle savedInstanceState) {
		mInstance=this;
		title.setText(getString(R.string.join));
		Bundle bundle = getIntent().getExtras();
    	ChatRoomController.setChatRoomListener(this);
		// A bundle must carry a non-null channel under channel_data; the adapter, which the
		// listener callbacks use, is created only here.
		if (bundle!= null) {
			channel = (Channel) bundle.getSerializable(C.str.channel_data);
			adapter = new ChannelMemberAdapter( channel.getId());
			listView.setAdapter(adapter);
		}
	}
	@Override
	public void finish() {
		super.finish();
    	// Leaves the chat-room listener null; ChannelActivity.onRestart registers itself again.
    	ChatRoomController.setChatRoomListener(null);
	}

	@Override
	public void doInitFindView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.invite_back);
		listView = (ListView) findViewById(R.id.invite_contact_listview);
		listView.setCacheColorHint(0);
		listView.setSelector(R.drawable.chat_page_item_press);
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_back:
			finish();
			break;
		}

	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog=null;
        switch (id) {
        case C.dialog.channel_member_wait:
            dialog=createSBProgressDialog(mInstance, id, getString(R.string.requesting), getString(R.string.close),mInstance);
            break;
        default:
            dialog=super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (channel!=null) {
			// Re-reads the channel from DataSet by its id before indexing its members, so the row
			// position indexes DataSet's current member list, not the bundled object.
			channel=DataSet.getInstance().getChannelByCmId(channel.getId());
			Contact friend=(Contact) channel.getMember().get(position);
			switchViews(C.activity.main_my_info, friend, null);
		}
	}

	@Override
	public void ChatRoomListGet() {//房间列表
	}

	@Override
	public void ChatRoomMemberGet() {//房间成员列表
		// The adapter reloads its channel data before the list is told to redraw.
		adapter.setChannel();
    	adapter.notifyDataSetChanged();
	}

	@Override
	public void ChatRoomOnLineCountGet() {//房间在线人数
	}

	@Override
	public void ChatRoomUserChange() {//房间成员变化
    	adapter.setChannel();
    	adapter.notifyDataSetChanged();
	}

}
