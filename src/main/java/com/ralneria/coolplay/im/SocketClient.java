package com.ralneria.coolplay.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.im.core.MessageReceivedQueue;
import com.ralneria.coolplay.im.interf.MessageSendListener;
import com.ralneria.coolplay.im.listener.ConnectListener;
import com.ralneria.coolplay.im.listener.MessageListener;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.MessageService;
import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.WebSocketHandler;
import com.zhangke.websocket.WebSocketManager;
import com.zhangke.websocket.WebSocketSetting;
import com.zhangke.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.java_websocket.framing.Framedata;

/**
 * Single process-wide client. It owns the websocket, routes incoming messages to
 * ConversationService or LiveRoomService and keeps the total unread count. Listener callbacks
 * mostly run on the main looper.
 */
public class SocketClient implements Conversation.MessageUnReadCountListener, MessageListener, ConnectListener, SocketListener {

	private static final String TAG = "SocketClient";
	private WebSocketManager socketClient;
	private boolean isActive;

	private Context context;
	private ConversationService conversationService;
	private LiveRoomService liveRoomService;

	private List<ImListener> imListenerList = new ArrayList<>();
	private List<LoginListener> loginListenerList = new ArrayList<>();
	private List<ConnectListener> connectListenerList = new ArrayList<>();
	private List<LogoutListener> logoutListenerList = new ArrayList<>();

	private int totalUnReadCount;

	private Handler handler = new Handler(Looper.getMainLooper());

	private static SocketClient INSTANCE;

	private SocketClient() {
		init();
	}

	public void init() {
		context = MyApplication.applicationContext;
	}


	public static SocketClient getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SocketClient();
		}
		return INSTANCE;
	}

	/**
	 * Order matters: the count is reset, then services are recreated and listeners notified, then
	 * any old socket is destroyed before a new one starts. isActive is true before the connection
	 * is up, so sendMessage writes to the socket right away.
	 */
	synchronized public void login() {
		totalUnReadCount = 0;

		notifyUnreadCountChange();

		conversationService = new ConversationService(context, this);
		liveRoomService = new LiveRoomService();
		notifyLoginStateChange();

		Vector<String> servers = new Vector<>();
		servers.add(System.getProperty("coolplay.im.url", "wss://im-server.example/v1/message/conn"));
		isActive = true;
		Log.i(TAG, "login: login IMLibClientBootstrap, servers=" + servers.get(0));
		if (socketClient != null) {
			//如果已经存在一个实例，先销毁
			socketClient.destroy();
		}
		//然后初始化实例
		initWebSocket();
		// Chat (ChatActivity, forwarding, contacts) goes through IMSClientBootstrap's client, which
		// the login screens that start this socket do not log in themselves.
		IMSClientBootstrap.getInstance().login();
	}


	public boolean isActive() {
		return isActive;
	}

	/**
	 * When inactive the message is failed by id on the main thread, so callers see a failure
	 * instead of silence.
	 */
	public void sendMessage(final MessageProtobuf.Msg msg) {
		if (isActive) {
			socketClient.send(msg.toByteArray());
		} else {
			//当前已经属于不可用状态
			Log.e(TAG, "sendMessage: 当前im 链接失活，不尝试发送，按失败处理返回 +msg" + msg.toString());
			handler.post( () ->
			{
				if (conversationService != null) {
					conversationService.onMessageSendFail(msg.getHead().getMsgId());
				} else {
					Log.e(TAG, "sendMessage: conversationService 为空，，，，，，，，，，，，");
				}
			});
		}
	}

	public void sendRealTimeMessage(final MessageProtobuf.Msg msg, final MessageSendListener listener) {
		final boolean canDireactSend = isActive;
	}

	public void updateAppStatus(int status) {
		if (socketClient == null) {
		}
	}

	public ConversationService getConversationService() {
		return conversationService;
	}

	public LiveRoomService getLiveRoomService() {
		return liveRoomService;
	}

	/**
	 * The total moves by the per-conversation delta and listeners are notified each time.
	 */
	@Override
	public void onReadCountReduce(int unreadCount) {
		//未读数量降低
		totalUnReadCount = totalUnReadCount - unreadCount;
		notifyUnreadCountChange();
	}

	@Override
	public void onReadCountAdd(int count) {
		//收到了一个消息，增加相应的未读数
		totalUnReadCount = totalUnReadCount + count;
		notifyUnreadCountChange();
	}

	/**
	 * Called on the main thread, the posted callbacks run after this method returns, so listeners
	 * see the cleared state.
	 */
	public void logout() {
		Log.i(TAG, "logout: IM 退出登录，清理数据.....");
		handler.post(new Runnable() {
			public void run() {
				for (int i = 0; i < logoutListenerList.size(); i++) {
					logoutListenerList.get(i).onImLogout();
				}
			}
		});

		isActive = false;
		if (socketClient != null) {
			socketClient.destroy();
		}
		if (conversationService != null) {
			conversationService = null;
		}
		liveRoomService = null;
		totalUnReadCount = 0;
	}

	/**
	 * A new listener gets the current total through a post, not synchronously.
	 */
	public void addImListener(ImListener listener) {
		imListenerList.add(listener);
		notifyUnreadCountChange();
	}

	public void removeImListener(ImListener listener) {
		imListenerList.remove(listener);
	}

	private void notifyUnreadCountChange() {
		handler.post(() ->
				{
					if (imListenerList.size() == 0) {
						return;
					}
					for (int i = 0; i < imListenerList.size(); i++) {
						imListenerList.get(i).onUnreadCountChange(totalUnReadCount);
					}
				}
		);
	}

	/**
	 * If already active, the listener is called at once on the caller's thread, unlike the posted
	 * broadcast in notifyLoginStateChange.
	 */
	public void addLoginListenerList(LoginListener listener) {
		loginListenerList.add(listener);
		if (isActive) {
			//已经登录成功
			listener.onRestLoginSuccess();
		}
	}

	private void notifyLoginStateChange() {
		handler.post(() -> {
					for (int i = 0; i < loginListenerList.size(); i++) {
						loginListenerList.get(i).onRestLoginSuccess();
					}
				}
		);

	}

	public void addConnectListeners(ConnectListener connectListener) {
		connectListenerList.add(connectListener);
	}

	public void removeConnectListener(ConnectListener connectListener) {
		connectListenerList.remove(connectListener);

	}

	public void addLogoutListener(LogoutListener listener) {
		logoutListenerList.add(listener);
	}

	public void removeLogoutListener(LogoutListener listener) {
		logoutListenerList.remove(listener);
	}

	/**
	 * Needs login first, because every branch except 5 uses a service that login creates. Types
	 * not listed are ignored. For type 7, only a status report of 1 counts as success.
	 */
	@Override
	public void dispatchMsg(MessageProtobuf.Msg msg) {

		int msgType = msg.getHead().getMsgType();
		switch (msgType) {
			case Constant.ACCOUNT_MESSAGE:
				if(TextUtils.equals(msg.getHead().getExtend(),"repeatLogin")) {
					//当前账号被他人挤下线
					Log.i(TAG, "dispatchMsg: 账户登录冲突  下线处理 ");
					onConnectionConflict();
				}else {
					//账户被锁定
					Log.i(TAG, "dispatchMsg: 账户被锁定  下线处理 ");
					onAccountLock();
				}
				break;
			case Constant.IM_TYPE_SEND_ACK:
				//消息发送状态报告
				if (1 == msg.getHead().getStatusReport()) {
					conversationService.onMessageSendSuccess(msg.getHead().getMsgId());
				} else {
					conversationService.onMessageSendFail(msg.getHead().getMsgId());
				}
				break;
			case Constant.C2C_MESSAGE:
				Message c2cMessage = JSONObject.parseObject(msg.getBody(), Message.class);
				conversationService.distributeC2CMessage(c2cMessage);
				break;
			case Constant.NOTIFY_MESSAGE:
				Message notifyMessage = JSONObject.parseObject(msg.getBody(), Message.class);
				conversationService.distributeNotifyMessage(notifyMessage);
				break;
			case Constant.LIVE_ROOM_MESSAGE:
				Message liveMessage = JSONObject.parseObject(msg.getBody(), Message.class);
				liveRoomService.distributeMessage(liveMessage);
				break;
		}
	}

	/**
	 * Only types 1 and 2 are routed; anything else is dropped.
	 */
	public void sendLocalMessage(Message message) {
		int msgType = message.getType();
		switch (msgType) {
			case Constant.C2C_MESSAGE:
				conversationService.distributeC2CMessage(message);
				break;
			case Constant.NOTIFY_MESSAGE:
				conversationService.distributeNotifyMessage(message);
				break;
		}

	}

	/**
	 * Any type of 2 or above goes through the notify path; lower types go as C2C.
	 */
	@Override
	public void dispatchOffLineMsg(List<Message> msgList) {
		for (int i = 0; i < msgList.size(); i++) {
			Message msg = msgList.get(i);
			if (msg.getType() >= 2) {
				conversationService.distributeNotifyMessage(msg);
			} else {
				conversationService.distributeC2CMessage(msg);
			}

		}
	}

	/**
	 * NEW_TASK is needed because context is the application context, not an activity.
	 */
	private void onConnectionConflict() {

		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conflict", true);
		context.startActivity(intent);

	}

	private void onAccountLock() {

		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("accountLock", true);
		context.startActivity(intent);

	}

	/**
	 * A null visible value counts as not visible.
	 */
	private void checkVisible(Message message) {
		Integer visible = message.getVisible();
		if (visible != null && visible == Constant.MESSAGE_VISIBLE) {
			totalUnReadCount++;
			notifyUnreadCountChange();
		}

	}

	public int getTotalUnReadCount() {
		return totalUnReadCount;
	}

	/**
	 * Connect and logout listeners are kept.
	 */
	public void clearListener() {
		imListenerList.clear();
		loginListenerList.clear();
	}


	/**
	 * The conversation service is told before the listeners.
	 */
	@Override
	public void onReConnectSuccess() {
		conversationService.onConnectSuccess();
		for (ConnectListener connectListener : connectListenerList
		) {
			connectListener.onReConnectSuccess();
		}
	}

	@Override
	public void onConnectInterruption() {
		for (ConnectListener connectListener : connectListenerList
		) {
			connectListener.onConnectInterruption();
		}
	}


	@Override
	public void onImLoginSuccess() {
		conversationService.onConnectSuccess();
		for (ConnectListener connectListener : connectListenerList
		) {
			connectListener.onImLoginSuccess();
		}
	}

	@Override
	public void onConnected() {
		Log.e(TAG, "onConnected: ");
	}

	@Override
	public void onConnectFailed(Throwable e) {
		Log.e(TAG, "onConnectFailed: " + e.getMessage());
	}

	@Override
	public void onDisconnect() {
		Log.e(TAG, "onDisconnect: ");

	}

	@Override
	public void onSendDataError(ErrorResponse errorResponse) {
		Log.e(TAG, "onSendDataError: " + errorResponse.getDescription());

	}

	@Override
	public <T> void onMessage(String message, T data) {
		Log.e(TAG, "onMessage: " + message);
	}

	/**
	 * The binary frame is read as UTF-8 JSON. flip() rewinds the buffer after decode so its bytes
	 * can be read again. Bytes that are not valid UTF-8 are only printed.
	 */
	@Override
	public <T> void onMessage(ByteBuffer bytes, T data) {
		Charset charset = Charset.forName("UTF-8");
		CharsetDecoder decoder = charset.newDecoder();
		CharBuffer charBuffer;
		try {
			charBuffer = decoder.decode(bytes);
			bytes.flip();
			//打印出解码后的数据
			Log.e(TAG, "onMessage: " + charBuffer.toString());
			Message message = JSONObject.parseObject(charBuffer.toString(), Message.class);
			//向服务端确认收到该消息
			String messageId = message.getId();
			// The ack is sent before the duplicate check, so repeats are acknowledged too.
			updateMessageStatus(messageId, message.getType());

			boolean repeatMessage = MessageReceivedQueue.getInstance().isRepeatMessage(messageId);
			if (repeatMessage) {
				Log.w(TAG, "channelRead: 收到重复的消息， 丢弃处理 msgID:" + messageId);
				MessageReceivedQueue.getInstance().addInQueue(messageId);
				return;
			}
			MessageReceivedQueue.getInstance().addInQueue(messageId);

			// The server type is kept in subType. Every message delivered from the socket is then
			// forced to type 2 and goes through the notify path. Messages with a null type or -1
			// are dropped after being recorded; type 5 (extra "repeatLogin": logged in elsewhere,
			// otherwise account locked) goes to dispatchMsg as a type 5 frame.
			message.setSubType(message.getType());
			if (message.getType() == null) {
				return;
			} else if (message.getType() == -1) {
				//类型为-1的消息不分发
				return;
			} else if (message.getType() == Constant.ACCOUNT_MESSAGE) {
				dispatchMsg(MessageProtobuf.Msg.newBuilder().setHead(MessageProtobuf.Head.newBuilder()
						.setMsgType(Constant.ACCOUNT_MESSAGE).setExtend(message.getExtra() == null ? "" : message.getExtra())).build());
				return;
			}
			message.setType(Constant.NOTIFY_MESSAGE);
			conversationService.distributeNotifyMessage(message);

		} catch (CharacterCodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * X-Uid carries the current user id, so this must run after the user is known. The listener is
	 * added after start().
	 */
	private void initWebSocket() {
		WebSocketSetting socketSetting = new WebSocketSetting();
		String connectUrl = System.getProperty("coolplay.im.url", "wss://im-server.example/v1/message/conn");
		socketSetting.setConnectUrl(connectUrl);//必填
		socketSetting.setConnectTimeout(15000);//设置连接超时时间
		socketSetting.setConnectionLostTimeout(10);//设置心跳间隔时间
		socketSetting.setReconnectFrequency(60);//设置断开后的重连次数
		socketSetting.setReconnectWithNetworkChanged(true);//网络状态发生变化后是否重连
		HashMap<String, String> map = new HashMap<>();
		map.put("Origin", System.getProperty("coolplay.im.origin", "https://im-server.example"));
		map.put("X-Uid", UserProfileManager.getInstance().getUserID());
		socketSetting.setHttpHeaders(map);

		socketClient = WebSocketHandler.init(socketSetting);
		//启动连接
		socketClient.start();
		//添加 WebSocket 监听器
		socketClient.addListener(this);

		//注册网络状态监听器，当网络状态发生变化的时候会收到回调
		WebSocketHandler.registerNetworkChangedReceiver(context);
	}

	/**
	 * Acks one id with its type. Both outcomes are ignored, so a failed ack is not retried.
	 */
	public void updateMessageStatus(String messageId, int type) {

		ArrayMap<String,Object> body = new ArrayMap<>();
		body.put("ids", new String[]{messageId});
		body.put("type",type);
		RetrofitManager.getInstance()
				.createRequest(MessageService.class)
				.messageAck(body)
				.enqueue(new HttpCallBack<Object>() {
					@Override
					public void onSuccess(Object result) {
						//更新成功，什么都不需要处理
					}

					@Override
					public void onError(int code, String msg) {
						//这里不需要处理
					}
				});
	}

	@Override
	public void onPing(Framedata framedata) {
	}

	@Override
	public void onPong(Framedata framedata) {
	}

	public interface ImListener {
		void onUnreadCountChange(int unreadNum);
	}

	public interface LoginListener {
		void onRestLoginSuccess();
	}

	public interface LogoutListener {
		void onImLogout();
	}
}
