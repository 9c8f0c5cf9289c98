/*
 * Shows search results in a RecyclerView with three row kinds: topic rows, user rows, and a single
 * placeholder row when the list is empty. getItemViewType picks the kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the row and wires taps that open the
 * map, the topic details or a user profile. User rows can also send a contact invite through
 * UserInfoHolder.sendInviteMessage. That method posts the request with Retrofit and, when the
 * reply carries contact data, stores the contact locally and broadcasts the change. The list is
 * kept by reference, not copied, so changes made through the caller's reference show after a
 * notify call.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LocationMapActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for startActivityForResult so that the details screen's result goes to this fragment's
     * onActivityResult, not to the activity.
     */
    private Fragment fragment;
    private Context context;
    /**
     * Kept by reference. An empty list is shown as one placeholder row, not as zero rows.
     */
    private List<Topic_1> searchResultList;
    private SearchResultItemClickListener itemClickListener;
    public interface SearchResultItemClickListener{
        void onItemClick(int position,Topic_1 topic);
        void onAddContact(User user,String reason);
    }
    private static final int ITEM_TYPE_NORMAL=0;//正常item类型
    private static final int ITEM_TYPE_FIND_NOTHING=1;//未搜索到内容 item类型
    public SearchResultAdapter(Context context, Fragment fragment, List<Topic_1> searchResultList) {
        this.searchResultList = searchResultList;
        this.fragment = fragment;
        this.context=context;
    }

    /**
     * Returns the placeholder type when the list is empty, the user-info topic constant for rows
     * whose type equals it, and 0 for everything else. Because the user-info constant also serves
     * as a view type, it has to differ from 0 and 1, or onCreateViewHolder could not tell the
     * three kinds apart.
     */
    @Override
    public int getItemViewType(int position) {
        //判断是否是"搜索不到内容"的item样式
        if(searchResultList.size()==0){
            return ITEM_TYPE_FIND_NOTHING;
        }
        //判断是普通topic的item样式还是用户信息的item物品
        if(searchResultList.get(position).getType()!=null&& searchResultList.get(position).getType()==TopicConstant.TOPIC_TYPE_USER_INFO){
            return TopicConstant.TOPIC_TYPE_USER_INFO;
        }
        //如果是普通topic 返回0
        return ITEM_TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType==ITEM_TYPE_NORMAL){//检索的数据不为空时，显示搜索到的内容
            View view = LayoutInflater.from(context).inflate(R.layout.search_result_item_layout, parent, false);
            holder=new MyViewHolder(view);
        }else if(viewType==TopicConstant.TOPIC_TYPE_USER_INFO){
            View view=LayoutInflater.from(context).inflate(R.layout.search_result_item_user_layout,parent,false);
            holder=new UserInfoHolder(view);
        }else{ //若查找的内容为空 则显示一个未搜索到内容的item
            // Any other view type, which here means the placeholder, also gets a MyViewHolder. Its
            // four views are never written to, because binding stops early on an empty list.
            View view=LayoutInflater.from(context).inflate(R.layout.search_result_find_nothing_item_layout,parent,false);
            holder=new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // With an empty list the only row is the placeholder at position 0, so returning here
        // keeps get(0) from being called on an empty list.
        if(searchResultList.size()==0){
            return ;
        }
        final Topic_1 topic=searchResultList.get(position);
        if(holder instanceof MyViewHolder){
            MyViewHolder myViewHolder= (MyViewHolder) holder;

            myViewHolder.tv_title.setText(topic.getTitle());
            myViewHolder.tv_address.setText(topic.getAddress());
            // Types 0 and 1 share one icon. A type with no case here, such as 2, shows no icon.
            myViewHolder.iv_topicType.setImageDrawable(null);
            if(topic.getType()!=null){
                switch (topic.getType()){//根据topic的类型 设置不同的图标显示在界面上
                    case TopicConstant.TOPIC_TYPE_LOST_PEOPLE://寻物
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_lost_person);
                        break;
                    case TopicConstant.TOPIC_TYPE_REWARD://寻人
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_lost_person);
                        break;
                    case TopicConstant.TOPIC_TYPE_EXPOSE://曝光
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_expose);
                        break;
                    case TopicConstant.TOPIC_TYPE_GIFT://礼物
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_gift);
                        break;
                    case TopicConstant.TOPIC_TYPE_SHOW://演出
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_show);
                        break;
                    case TopicConstant.TOPIC_TYPE_AUCTION://拍卖
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_auction);
                        break;
                    case TopicConstant.TOPIC_TYPE_GOODS://商品
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_goods);
                        break;
                    case TopicConstant.TOPIC_TYPE_SCHOOL://校园动态
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_school);
                        break;
                    case TopicConstant.TOPIC_TYPE_AREA://地区动态
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_area);
                        break;
                    case TopicConstant.TOPIC_TYPE_INDUSTRY://业界动态
                        myViewHolder.iv_topicType.setImageResource(R.drawable.tx_topic_type_industry);

                        break;
                }

            }
            // Opens the map screen with the topic captured at bind time, passed whole as the
            // "topic" extra.
            myViewHolder.iv_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, LocationMapActivity.class).putExtra("topic",topic));
                }
            });

            // Unlike the location tap, this reads the list again by the position captured at bind
            // time, so it sends whatever topic sits at that index when tapped. Request code 1 is
            // what the fragment receives back.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.startActivityForResult(new Intent(context,TopicDetailsActivity.class)
                            .putExtra("topic",searchResultList.get(position)),1);
                }
            });
        }else if(holder instanceof UserInfoHolder){
            final UserInfoHolder userHolder= (UserInfoHolder) holder;
            // User rows carry their user in the topic's manager field, and every view in this
            // branch reads from that object.
            final User user =topic.getManager();//提取user数据
            //将用户名显示在界面上
            userHolder.tv_username.setText(user.getUsername());
            //将用户头像显示在界面上
            GlideLoadUtils.glideLoad(context,user.getAvatar(),userHolder.iv_avatar,R.drawable.tx_default_avatar_1);
            //点击头像或者用户名可以跳转到UserProfileActivity 进入个人主页
            userHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo",user));
                }
            });
            userHolder.tv_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo",user));
                }
            });
            //发送好友添加 请求到服务器 并处理结果
            userHolder.btn_addContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A temporary user is sent to the login screen with an explanatory message,
                    // and no request is made.
                    if(Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())){
                        context.startActivity(new Intent(context,LoginActivity.class).putExtra("EXTRA_CONTENT","添加联系人需要先登录"));
                        return;
                    }


                    // TLocation is "1" when the location box is checked and "0" otherwise. The
                    // typed reason is passed as entered; sendInviteMessage replaces an empty one.
                    Contact contact=new Contact();
                    if(userHolder.cb_location.isChecked()){
                        contact.setTLocation("1");
                    }else{
                        contact.setTLocation("0");
                    }
                    userHolder.sendInviteMessage(contact,user.getuId(),userHolder.et_reason.getText().toString());
                }
            });
        }
    }

    /**
     * Returns 1 for an empty list so the placeholder row appears; otherwise one row per result,
     * for example 5 results give 5 rows.
     */
    @Override
    public int getItemCount() {
        if(searchResultList.size()==0){
            return 1;
        }
        return searchResultList.size();
    }
    /**
     * Serves both topic rows and the placeholder row. Its views are only filled for topic rows.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_address;
        ImageView iv_location;
        ImageView iv_topicType;
        private MyViewHolder(View itemView) {
            super(itemView);
            tv_title=(TextView)itemView.findViewById(R.id.tv_title);
            tv_address=(TextView) itemView.findViewById(R.id.tv_address);
            iv_location=(ImageView)itemView.findViewById(R.id.iv_location);
            iv_topicType=(ImageView)itemView.findViewById(R.id.iv_topic_type);
        }
    }
    /**
     * Holds the user row's views and runs the invite request, showing each outcome in a Snackbar
     * on this row.
     */
    class UserInfoHolder extends RecyclerView.ViewHolder{
        private static final String TAG = "UserInfoHolder";
        ImageView  iv_avatar;
        TextView tv_username;
        EditText et_reason;
        Button btn_addContact;
        CheckBox cb_location;
        public UserInfoHolder(View itemView) {
            super(itemView);
            iv_avatar=(ImageView)itemView.findViewById(R.id.iv_avatar);
            tv_username=(TextView)itemView.findViewById(R.id.tv_username);
            et_reason=(EditText) itemView.findViewById(R.id.et_reason);
            btn_addContact=(Button) itemView.findViewById(R.id.btn_add_contact);
            cb_location=(CheckBox) itemView.findViewById(R.id.cb_location);
        }


        /**
         * Fills the contact with the invite text and target id, then posts the login token and the
         * contact under "ct" in one JSON body. The call runs asynchronously, and the reply is
         * handled in the callback below. For example, an empty reason sends the default invite
         * string resource instead.
         */
        public void sendInviteMessage(final Contact contact, String targetId, String reason ) {
            //设置该条Contact信息的邀请信息
            contact.setInviteMessage(TextUtils.isEmpty(reason)?itemView.getResources().getString(R.string.default_invite_message):reason);
            //设置该请求信息的被邀请方的用户id
            contact.settId(targetId);
            JSONObject jsonObject=new JSONObject();
            // The token is read from the logged-in user at send time, not when the row was bound.
            jsonObject.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
            jsonObject.put("ct",contact);
            RetrofitManager.getInstance().createRequest(UserService.class).sendInviteMessage(
                   jsonObject
            ).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    CommonResult result=response.body();
                    // Only a successful HTTP reply with a parsed body is read further. Anything
                    // else is logged and shown as system busy.
                    if(response.isSuccessful()&&result!=null){
                        // An error result is told apart by its code: a request already pending, a
                        // refused request whose data holds the number of days before a retry, or
                        // anything else shown as a system error.
                        if(result.isError()){
                            int code =result.getCode();
                            switch (code){
                                case Constant.REFUSE_ADD_CONTACT_IS_HAVE://重复好友添加请求
                                    showToast(("好友请求已经发起了,不能重新发起好友请求"));break;
                                case Constant.REFUSE_ADD_CONTACT:
                                    // For example, data of 3 produces a message saying the contact
                                    // can be added again after 3 days.
                                    showToast("对方已经拒绝您的添加联系人请求,"+ result.getData().toString()+"天后可再次添加");break;
                                default: showToast("系統错误");break;
                            }

                        }else{//发送成功
                            // Contact data in a success reply is saved at once. The target id is
                            // taken from the nested user, the row replaces any stored contact with
                            // the same key, the cache is refreshed, and a local
                            // "action_contact_changed" broadcast lets listeners reload.
                            if(result.getData()!=null){//服务器返回了联系人数据，直接保存到本地
                                Contact contact=((JSONObject)result.getData()).toJavaObject(Contact.class);
                                contact.settId(contact.getUser().getuId());
                                contact.setGroupName(contact.getGroupName());
                                DBManager .getInstance().getDaoSession().getContactDao().insertOrReplace(contact);
                                Helper.getInstance().refreshCache();
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_contact_changed"));
                                showToast("你一直在对方的联系人中，添加联系人完成");
                            }else{
                                // Without data, only the sent message is shown and nothing is
                                // stored.
                                showToast(context.getString(R.string. send_invite_message_seccess));
                            }

                        }

                    }else{
                        Log.e(TAG, "onResponse: "+response.message() );

                        showToast(context.getString(R.string.system_busy));
                    }
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    // A network failure shows the same system-busy message as a bad HTTP reply.
                    showToast(context.getString(R.string.system_busy));
                }
            });

        }
        /**
         * Despite its name, shows a long Snackbar anchored to this row's item view.
         */
        public void showToast(String msg){
            Snackbar.make(itemView,msg,Snackbar.LENGTH_LONG).show();
        }
    }
    public void setSearchResultItemClickListener(SearchResultItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }
}
