package com.ralneria.easeui.domain;

/**
 * One emoji of an emoji panel. A NORMAL emoji carries its code text ("0x1f603") and the drawable
 * shown for it; a BIG_EXPRESSION is sent as a message of its own and carries a name and an
 * identity code instead of text.
 */
public class EaseEmojicon {

    private int icon;
    private String emojiText;
    private Type type;
    private String name;
    private String identityCode;

    public EaseEmojicon() {
    }

    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public void setEmojiText(String emojiText) {
        this.emojiText = emojiText;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public enum Type {
        /**
         * 普通表情，插入输入框
         */
        NORMAL,
        /**
         * 大表情，单独作为一条消息发送
         */
        BIG_EXPRESSION
    }
}
