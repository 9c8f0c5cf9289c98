/*
 * Plain user record for fastjson. uId maps to the JSON key uid and joinedAt maps to joined_at; the
 * other fields keep their own names.
 */
package com.ralneria.coolplay.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UserData {
    public String phone;
    @JSONField(name = "uid")
    public String uId;
    public String nickname;
    public String avatar;
    @JSONField(name = "joined_at")
    public String joinedAt;
}
