/*
 * Manual test screen for the channel layer. The user and room ids typed in are saved to shared
 * storage and restored on the next launch. The buttons enter a live room, leave it, or send a
 * sample JSON message through ChannelManager. Every callback result is printed newest first into a
 * text view and to standard output. The shared message listener is added after entering a room and
 * removed on leaving and in onDestroy.
 */
package com.peltevan.direct.library.channel.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.wdutils.AppUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.channel.ChannelIdEncoder;
import com.peltevan.direct.library.channel.ChannelManager;
import com.peltevan.direct.library.channel.ChannelSessionBuilder;
import com.peltevan.direct.library.channel.callback.ChannelMessage;
import com.peltevan.direct.library.channel.callback.ChannelStateListener;
import com.peltevan.direct.library.channel.callback.ConnectionListener;
import com.peltevan.direct.library.channel.callback.ErrorListener;
import com.peltevan.direct.library.channel.callback.ForceOfflineListener;
import com.peltevan.direct.library.channel.callback.MessageListener;
import com.peltevan.direct.library.channel.callback.SendCallback;
import com.peltevan.direct.library.channel.callback.SessionCallback;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkDemoActivity extends MTBaseActivity {

    private EditText mOneET;
    private EditText mTwoET;
    private TextView mContentTV;

    private int msgcount = 0;

    private ChannelMessage lastMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_link_demo);
        super.onCreate(savedInstanceState);
        // init() follows super.onCreate because it looks views up with findViewById.
        init();
    }

    @Override
    protected void onDestroy() {
        // The listener is a field, so the same instance enterRoom added is removed here, stopping
        // delivery to a destroyed activity.
        ChannelManager.getInstance().removeMessageListener(mIChannelMessageListener);
        super.onDestroy();
    }

    public void init() {
        mOneET = (EditText) findViewById(R.id.conn_sum_one_et);
        mTwoET = (EditText) findViewById(R.id.conn_sum_two_et);
        mContentTV = (TextView) findViewById(R.id.conn_content_tv);
        // Fields are prefilled with the last saved ids, or the fixed defaults when none were
        // saved.
        mOneET.setText(getDemoUserId());
        mTwoET.setText(getRoomId());

        findViewById(R.id.conn_1vn_btn).setOnClickListener(mListener);
        findViewById(R.id.conn_enter_room).setOnClickListener(mListener);
        findViewById(R.id.conn_exit_room).setOnClickListener(mListener);
    }


    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conn_1vn_btn:
                    send1VN();
                    break;
                case R.id.conn_enter_room:
                    enterRoom();
                    break;
                case R.id.conn_exit_room:
                    exitRoom();
                    break;
            }
        }
    };

    private void enterRoom() {
        ChannelSessionBuilder builder = new ChannelSessionBuilder();
        builder.linkVoip = true;

        // ChannelStateListener has no methods, so an empty anonymous instance is passed; the other
        // listeners only print what they receive.
        builder.setChannelStateListener(new ChannelStateListener() {
        })
                .setErrorListener(new ErrorListener() {
            @Override
            public void onError(int code, String message, String channel) {
                println(message + " , " + channel);
            }
        })
        .setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected(String channel) {
                println("onConnected " + channel);
            }

            @Override
            public void onDisconnected(String channel, int code, String message) {
                println("onDisconnected channel: " + channel + ", code: " + code + ", desc: " + message);
            }
        }).setForceOfflineListener(new ForceOfflineListener() {
            @Override
            public void onForceOffline(String channel, String reason, int code) {
                println("onForceOffline channel: " + channel);
            }
        });

        String userId = mOneET.getText().toString().trim();
        // Each id is saved before its emptiness check, so an empty field is persisted too and
        // restored as empty next time.
        saveUserId();
        // Validation stops here before any session call, so nothing is entered or registered for
        // an empty id.
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(this, "用户 Id 不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        String liveRoomId = mTwoET.getText().toString().trim();
        saveRoomId();
        if (TextUtils.isEmpty(liveRoomId)) {
            Toast.makeText(this, "直播间 Id 不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        // The user signature is derived from the user id alone; the identity type passed below is
        // 1.
        String userSign = ChannelIdEncoder.encode(userId);
        ChannelManager.getInstance().enterLiveRoomSession(this, builder, userId, userSign, liveRoomId, 1, new SessionCallback() {
            @Override
            public void onSuccess(String channel) {
                println("enterLiveRoomSession success " + channel);
            }

            @Override
            public void onError(String channel, int code, String message) {
                println("enterLiveRoomSession channel: " + channel + ", error: " + code + "  " + message);
            }
        });

        // The message listener is added right after the enter call, without waiting for the
        // session callback.
        ChannelManager.getInstance().addMessageListener(mIChannelMessageListener);
    }

    public void exitRoom() {
        // The room id is read from the field at tap time and is not checked for emptiness before
        // leaving.
        String liveRoomId = mTwoET.getText().toString().trim();
        ChannelManager.getInstance().leaveLiveRoomSession(liveRoomId, new SessionCallback() {

            @Override
            public void onSuccess(String s) {
                println("leave success " + s);
            }

            @Override
            public void onError(String s, int code, String msg) {
                println("leave error " + code + "  " + msg);
            }
        });

        ChannelManager.getInstance().removeMessageListener(mIChannelMessageListener);
    }

    public void send1VN() {
        String userId = mOneET.getText().toString().trim();
        String liveRoomId = mTwoET.getText().toString().trim();
        ChannelMessage messag = new ChannelMessage();
        // The room id goes into both the message group id and the JSON "groupid" key, the
        // lowercase key LinkChannel.parseMessage reads back.
        messag.setGroupId(liveRoomId);

        JSONObject json = new JSONObject();
        try {
            // msgId and timeStamp come from two separate clock reads, so they can differ by a
            // millisecond or more.
            long msgId = TimeUtils.currentTimeMillis();
            json.put("fromUserName", "150****0000");
            json.put("timeStamp", TimeUtils.currentTimeMillis()+"");
            json.put("nextMsgIndex", "701#03400202#301415_851_demouser");
            json.put("fromUserId", userId);
            json.put("groupid", liveRoomId);
            json.put("platform", "android-push");
            json.put("version", AppUtils.getAppVersion(WDLiveApp.WDLiveAppContext)+"");
            json.put("msgId", String.valueOf(msgId));
            json.put("fromHeadUrl", "https://img.example/wx_default_headimg.jpg");
            json.put("comment", "嗨，艾尔巴蒂");
            json.put("type", 1);
            // content holds a JSON object serialized as a string, so it is nested text rather than
            // a JSON child.
            json.put("content", "{\"status\":0,\"text\":\"嗨，艾尔巴蒂\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        messag.setContent(json.toString());

        ChannelManager.getInstance().sendMessage(messag, new SendCallback() {


            @Override
            public void onFailure(int code, String msg) {
                // Code -10 is printed with the "thor" prefix; every other failure code is printed
                // with "tx".
                if (code == -10) {
                    println("thor send error " +  code + "  " + msg);
                } else {
                    println("tx send error " + code + "  " + msg);
                }
            }

            @Override
            public void onSuccess(ArrayList<ChannelMessage> messages) {
                String str = "send success ";
                for (ChannelMessage msg : messages) {
                    str += "channel: " + msg.getChannel() + ", content: " + msg.getContent() + "\n";
                    // lastMessage is set once, from the first message of the first successful
                    // send, and later sends do not replace it.
                    if (lastMessage == null) {
                        lastMessage = msg;
                    }
                }
                println(str);
            }
        });
    }

    private MessageListener mIChannelMessageListener = new MessageListener() {
        @Override
        public void onMessage(List<ChannelMessage> message) {
            try {
                String msg = "receive message ";
                for (ChannelMessage cm : message) {
                    // Each content is URL-decoded as UTF-8 before printing; an empty batch prints
                    // just the prefix.
                    String content = URLDecoder.decode(cm.getContent(), "UTF-8");
                    msg += "channel: " + cm.getChannel() + ", content: " + content + "\n";
                }
                println(msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    private void println(final String msg) {
        // Posting to the UI thread lets println be called from any callback thread; each new line
        // is prepended so the newest is on top.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContentTV.setText(msg + "\n" + mContentTV.getText().toString());
                System.out.println("channel-log-" + msg);
            }
        });
    }



    private void saveUserId() {
        String userId = mOneET.getText().toString().trim();

        // Stored under demo_user_id in the LIVE module storage that getDemoUserId reads.
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .edit()
                .putString("demo_user_id", userId)
                .commit();
    }

    private String getDemoUserId() {
        // Falls back to the fixed demo user id when nothing was saved; a saved empty string is
        // returned as is.
        return MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .getString("demo_user_id", "1000000001");
    }

    private void saveRoomId() {
        String roomId = mTwoET.getText().toString().trim();

        // Stored under demo_room_id, the key getRoomId reads on the next start.
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .edit()
                .putString("demo_room_id", roomId)
                .commit();
    }

    private String getRoomId() {
        // Falls back to the fixed demo room id when no value was saved.
        return MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .getString("demo_room_id", "wdlive_1111_1000000002");
    }
}
