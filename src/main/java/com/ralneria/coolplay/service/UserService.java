/*
 * Declares the Retrofit endpoints for user accounts: registration, SMS codes, login and token
 * validation, passwords, profile, contacts, follows, avatar upload, feedback, asset balance and
 * withdrawals. Each call is built lazily, and nothing is sent until the returned Call runs. Most
 * methods answer with the untyped CommonResult. Some, such as getUserBalance, getWithdraw and the
 * Integer overload of getUserInfo, return CommonResult1 with a type argument that the converter
 * fills directly. getVersion carries a fixed limit=1 query inside its path literal.
 */
package com.ralneria.coolplay.service;

import com.ralneria.coolplay.annotation.SerializedField;
import com.ralneria.coolplay.bean.WithdrawData;
import com.ralneria.coolplay.domain.Balance;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.domain.Withdraw;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface UserService {
    /**
     * 用户注册
     */
    @POST("/user/register")
    Call<CommonResult> register(@Query("mobileCode")String mobileCode,@Body User object);

    /**
     * 发送手机验证码
     *
     * @param phoneNumber
     */
    @GET("/v1/sms/send/{phone}")
    Call<CommonResult> sendMobileCode(@Path("phone") String phoneNumber);

    /**
     * 发送手机验证码
     */
    @POST("/user/sendMobileCode_1")
    Call<CommonResult> sendMobileCode_1(@Body String data);

    /**
     * 手机验证码登陆
     */
    @POST("/v1/passport/user/login/smscode")
    Call<CommonResult> mobileCodeLogin(@Body Object object);

    /**
     * 手机号码密码登录
     */
    @POST("/v1/passport/user/login/phone")
    Call<CommonResult> passwordLogin(@Body Object object);

    /**
     * 上传用户日志
     */
    @POST("/user/uploadLogData")
    Call<CommonResult> uploadLogData(@Body Object object);

    /**
     * 修改登录密码
     */
    @POST("/user/modifyPassword")
    Call<CommonResult> modifyPassword(@Body Object object);

    /**
     * 修改支付密码
     */
    @POST("/user/modifyPayPassword")
    Call<CommonResult> modifyPayPassword(@Body Object object);

    /**
     * 绑定手机号 发送验证码
     */
    @POST("/user/sendBindingMobileCode")
    Call<CommonResult> sendBindingMobileCode(@Body String object);

    /**
     * 修改已绑定手机号码
     */

    @POST("/user/modifyPhoneNumber")
    Call<CommonResult> modifyPhoneNumber(@Body Object object);

    /**
     * 根据经纬度信息更新用户地址
     *
     * @param jsonObject
     */
    @POST("/user/location")
    Call<CommonResult> location(@Body Object jsonObject);

    /**
     * 获取服务器时间
     */
    @GET("/user/get_service_time")
    Call<CommonResult> getServiceTime();

    /**
     * 获取版本信息
     */
    @SerializedField(encode = false)
    @GET("/v1/app-version/latest?limit=1")
    Call<CommonResult> getVersion();

    /**
     * 根据用户ID读取用户信息
     *
     * @param jsonObject
     */
    @POST("/user/getUserInfo")
    Call<CommonResult> getUserInfo(@Body Object jsonObject);


    /**
     * Overloads the POST getUserInfo. Java picks this overload for an int or Integer argument,
     * because after boxing Integer is more specific than Object. So getUserInfo(5) issues a GET
     * with 5 in the path, while a map or bean goes to the POST. This overload returns
     * CommonResult1<User>, so the user arrives already typed. A null uid also selects it and makes
     * Retrofit throw when the request is built.
     */
    @GET("v1/passport/user/info/{userId}")
    Call<CommonResult1<User>> getUserInfo(@Path("userId") Integer uid);


    /**
     * 根据用户ID读取用户信息
     */
    @POST("/user/getUserInfo_v1")
    Call<CommonResult> getUserInfo_v1(@Body Object object);

    /**
     * 更新用户信息
     */
    @PUT("/v1/passport/user/update/info")
    Call<CommonResult> updateUserInfo(@Body Object object);

    /**
     * 用户退出登录
     *
     * @param jsonObject
     */
    @POST("/user/logout_v1")
    Call<CommonResult> logout(@Body Object jsonObject);

    /**
     * 用户绑定账号
     */
    @POST("/user/userBindAccount")
    Call<CommonResult> userBindAccount(@Body Object object);

    /**
     * 增加联系人
     *
     * @param jsonObject
     */
    @POST("/user/addContact")
    Call<CommonResult> addContact(@Body Object jsonObject);

    /**
     * 删除联系人
     *
     * @param jsonObject
     */
    @POST("/user/deleteContact")
    Call<CommonResult> deleteContact(@Body Object jsonObject);

    /**
     * 查询联系人
     *
     * @param data
     */
    @POST("/user/searchContact")
    Call<CommonResult> searchContact(@Body String data);

    /**
     * 更新联系人
     *
     * @param jsonObject
     */
    @POST("/user/updateContact")
    Call<CommonResult> updateContact(@Body Object jsonObject);

    /**
     * 后台动态接口获取客服热线信息
     */
    @SerializedField(encode = false)
    @GET("/user/customerService")
    Call<CommonResult> customerService();

    /**
     * 设置支付密码
     */
    @POST("/user/setPayPassword")
    Call<CommonResult> setPayPassword(@Body Object out);

    /**
     * 设置免密支付的额度
     *
     * @param input data
     */
    @POST("user/setPasswordFreePaymentLimit")
    Call<CommonResult> setPasswordFreePaymentLimit(@Body Object input);

    /**
     * 验证用户支付密码
     *
     * @param data
     */
    @POST("/user/checkPassWord")
    Call<CommonResult> checkPassWord(@Body Object data);

    /**
     * 替换支付密码
     *
     * @param data
     */
    @POST("/user/replacePayPassword")
    Call<CommonResult> replacePayPassword(@Body Object data);

    /**
     * 关注
     *
     * @param data
     */
    @POST("/user/addAttention")
    Call<CommonResult> addAttention(@Body Object data);

    /**
     * 取消关注
     *
     * @param data
     */
    @POST("/user/removeAttention")
    Call<CommonResult> removeAttention(@Body Object data);

    /**
     * 注销用户账号
     *
     * @param clearUid
     */
    @POST("/v1/passport/user/deactivate")
    Call<CommonResult> clearAccount(@Body Object clearUid);

    /**
     * 建立连接
     *
     * @param object
     */
    @POST("/user/connectInfinite")
    Call<CommonResult> connectInfinite(@Body Object object);

    /**
     * 刷新连接
     *
     * @param object
     */
    @POST("/user/refreshConnectInfinite")
    Call<CommonResult> refreshConnectInfinite(@Body Object object);

    /**
     * 获取用户关注的人/获取关注用户的人的列表
     *
     * @param data
     */
    @POST("/user/loadFollowFansList")
    Call<CommonResult> loadFollowFansList(@Body Object data);

    /**
     * 服务器检查是否关注直播间
     *
     * @param data
     */
    @POST("/user/checkAttention")
    Call<CommonResult> checkAttention(@Body Object data);

    /**
     * 上传头像
     */
    @Multipart
    @POST("/user/saveAvatar")
    Call<CommonResult> saveAvatar(@Part("avatar\"; filename=\"avatar.png") RequestBody avatar,
                                  @Query("token") String uid);

    /**
     * 用户关注=追踪
     *
     * @param object
     */
    @POST("/user/follow")
    public Call<CommonResult> follow(@Body Object object);

    /**
     * 发送邀请消息
     *
     * @param object
     */
    @POST("/user/sendInviteMessage")
    public Call<CommonResult> sendInviteMessage(@Body Object object);

    /**
     * 拒绝添加联系人
     *
     * @param object
     */
    @POST("/user/refuseAddContact")
    public Call<CommonResult> refuseAddContact(@Body Object object);
    /**
     * 反馈意见
     */
    @POST("/v1/feedback")
    public Call<CommonResult1<Object>> feedback(@Body Map<String,Object> object);

    /**
     * 用户同步系统消息
     * @param object
     */
    @POST("/user/syncUserInfo")
    public Call<CommonResult> syncUserInfo(@Body Object object);

    /**
     * 资产查看
     * @param uid
     */
    @GET("/v1/asset/{uid}")
    public Call<CommonResult1<Balance>> getUserBalance(@Path("uid") String uid);

    /**
     * 明细查询
     */
    @GET("/v1/asset/detail")
    public Call<CommonResult1<WithdrawData>> detail(@QueryMap Map<String,Object> params);
    /**
     * 提现
     */
    @POST("v1/asset/withdraw")
    public Call<CommonResult1<Withdraw>> withdraw(@Body Object requestObj);

    /**
     * 查询单笔提现
     */
    @GET("/v1/asset/withdraw/{id}")
    public Call<CommonResult1<Withdraw>> getWithdraw(@Path("id")String id);
    /**
     * 提现记录查询
     */
    @GET("/v1/asset/withdraw")
    public Call<CommonResult1<WithdrawData>> getWithdrawRecord(
            @Query("page") int page,
            @Query("size") int size,
            @Query("uid")String uid
    );

    /////-----再登陆 实现免登陆----////
    @POST("v1/passport/validate/token")
    public Call<CommonResult> tempLogin(@Body Object object);

    ///-------自动登陆服务--//

    @GET("v1/passport/validate/token")
    public Call<CommonResult> autoLogin();

}
