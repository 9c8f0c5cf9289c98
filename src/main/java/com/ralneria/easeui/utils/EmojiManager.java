/*
 * Converts hex text codes in chat text into emoji images and answers lookups by code. On first
 * use, a static block fills two maps from EaseDefaultEmojiconDatas. The emoticons map links a
 * literal-text Pattern to an icon value used for span replacement. The mText2Entry map links each
 * code, parsed as an integer, to a drawable resource id. addSmiles and getSmiledText scan text
 * with the patterns and attach ImageSpans, while getDrawable, contains and getEmojiResourceId read
 * the integer map. addPattern is public, so emoticons can also grow after initialization.
 */
package com.ralneria.easeui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.ralneria.easeui.domain.EaseEmojicon;
import com.ralneria.easeui.model.EaseDefaultEmojiconDatas;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {


    public static final String DELETE_KEY = "em_delete_delete_expression";
    /**
     * Codes are hex numbers written with a 0x prefix, the form Integer.decode accepts when the
     * static block builds mText2Entry.
     */
    public static final String ee_1 = "0x1f603";
    public static final String ee_10 = "0x1f61d";
    public static final String ee_11 = "0x1f633";
    public static final String ee_12 = "0x1f601";
    public static final String ee_13 = "0x1f614";
    public static final String ee_14 = "0x1f60c";
    public static final String ee_15 = "0x1f612";
    public static final String ee_16 = "0x1f61f";
    public static final String ee_17 = "0x1f61e";
    public static final String ee_18 = "0x1f623";
    public static final String ee_19 = "0x1f622";
    public static final String ee_1f911 = "0x1f911";
    public static final String ee_1f912 = "0x1f912";
    public static final String ee_1f915 = "0x1f915";
    public static final String ee_1f923 = "0x1f923";
    public static final String ee_1f924 = "0x1f924";
    public static final String ee_1f92e = "0x1f92e";
    public static final String ee_1f976 = "0x1f976";
    public static final String ee_2 = "0x1f600";
    public static final String ee_20 = "0x1f602";
    public static final String ee_21 = "0x1f62d";
    public static final String ee_22 = "0x1f62a";
    public static final String ee_23 = "0x1f630";
    public static final String ee_24 = "0x1f605";
    public static final String ee_25 = "0x1f613";
    public static final String ee_26 = "0x1f62b";
    public static final String ee_27 = "0x1f629";
    public static final String ee_28 = "0x1f628";
    public static final String ee_29 = "0x1f631";
    public static final String ee_3 = "0x1f60a";
    public static final String ee_30 = "0x1f621";
    public static final String ee_31 = "0x1f624";
    public static final String ee_32 = "0x1f616";
    public static final String ee_33 = "0x1f606";
    public static final String ee_34 = "0x1f60b";
    public static final String ee_35 = "0x1f637";
    public static final String ee_36 = "0x1f60e";
    public static final String ee_37 = "0x1f634";
    public static final String ee_38 = "0x1f632";
    public static final String ee_39 = "0x1f635";
    public static final String ee_4 = "0x263a";
    public static final String ee_40 = "0x1f608";
    public static final String ee_41 = "0x1f47f";
    public static final String ee_42 = "0x1f62f";
    public static final String ee_43 = "0x1f62c";
    public static final String ee_44 = "0x1f615";
    public static final String ee_45 = "0x1f636";
    public static final String ee_46 = "0x1f607";
    public static final String ee_47 = "0x1f60f";
    public static final String ee_48 = "0x1f611";
    public static final String ee_49 = "0x1f648";
    public static final String ee_5 = "0x1f609";
    public static final String ee_50 = "0x1f649";
    public static final String ee_51 = "0x1f64a";
    public static final String ee_52 = "0x1f47d";
    public static final String ee_53 = "0x1f4a9";
    public static final String ee_54 = "0x1f494";
    public static final String ee_55 = "0x1f525";
    public static final String ee_56 = "0x1f4a2";
    public static final String ee_57 = "0x1f4a4";
    /**
     * Same text as ee_57, so both default entries decode to one key and the later put replaces the
     * earlier one in mText2Entry. The emoticons map keeps two separate patterns for this text.
     */
    public static final String ee_58 = "0x1f4a4";
    public static final String ee_59 = "0x1f6ab";
    public static final String ee_6 = "0x1f60d";
    public static final String ee_60 = "0x2b50";
    public static final String ee_61 = "0x26a1";
    public static final String ee_62 = "0x1f319";
    public static final String ee_63 = "0x2600";
    public static final String ee_64 = "0x26c5";
    public static final String ee_65 = "0x2601";
    public static final String ee_66 = "0x2744";
    public static final String ee_67 = "0x2614";
    public static final String ee_68 = "0x26c4";
    public static final String ee_69 = "0x1f44d";
    public static final String ee_7 = "0x1f618";
    public static final String ee_70 = "0x1f44e";
    public static final String ee_71 = "0x1f91d";
    public static final String ee_72 = "0x1f44c";
    public static final String ee_73 = "0x1f44a";
    public static final String ee_74 = "0x270a";
    public static final String ee_75 = "0x270c";
    public static final String ee_76 = "0x270b";
    public static final String ee_77 = "0x1f64f";
    public static final String ee_78 = "0x261d";
    public static final String ee_79 = "0x1f44f";
    public static final String ee_8 = "0x1f61a";
    public static final String ee_80 = "0x1f4aa";
    public static final String ee_81 = "0x1f46a";
    public static final String ee_82 = "0x1f46b";
    public static final String ee_83 = "0x1f47c";
    public static final String ee_84 = "0x1f434";
    public static final String ee_85 = "0x1f436";
    public static final String ee_86 = "0x1f437";
    public static final String ee_87 = "0x1f47b";
    public static final String ee_88 = "0x1f339";
    public static final String ee_89 = "0x1f33b";
    public static final String ee_9 = "0x1f61c";
    public static final String ee_90 = "0x1f332";
    public static final String ee_91 = "0x1f384";
    public static final String ee_92 = "0x1f381";
    public static final String emoji_0x1f595 = "0x1f595";
    public static final String emoji_1f470 = "0x1f470";
    public static final String emoji_1f47e = "0x1f47e";
    public static final String emoji_1f485 = "0x1f485";
    public static final String emoji_1f4af = "0x1f4af";
    public static final String emoji_1f573 = "0x1f573";
    public static final String emoji_1f64c = "0x1f64c";
    public static final String emoji_1f919 = "0x1f919";
    public static final String emoji_1f91f = "0x1f91f";
    public static final String emoji_1f9b6 = "0x1f9b6";
    public static final String emoji_1f9e0 = "0x1f9e0";

    /**
     * Shared factory used by getSmiledText to wrap plain text in a Spannable that spans can be
     * attached to.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Keys are compiled Pattern objects, which compare by identity, so the same text added twice
     * yields two entries. HashMap iteration order is unspecified, so patterns are applied in no
     * fixed order.
     */
    private final static Map<Pattern, Object> emoticons = new HashMap<Pattern, Object>();
    /**
     * Keyed by the code parsed with Integer.decode; for example "0x2600" becomes 9728, so callers
     * look up by that integer rather than by the text.
     */
    private static final Map<Integer, Integer> mText2Entry = new HashMap<Integer, Integer>();

    // add patterns into map
    public static void addPattern(String regex, Object resId) {
        // Pattern.quote makes the text match literally, so characters with regex meaning are not
        // interpreted.
        emoticons.put(Pattern.compile(Pattern.quote(regex)), resId);
    }

    /**
     * 添加文字转换的map
     */
    static {
        // Runs after both maps are created because static initializers execute in text order.
        // Integer.decode throws NumberFormatException for text that is not a decimal, hex or octal
        // number, which would fail class initialization.
        EaseEmojicon[] emojicons = EaseDefaultEmojiconDatas.getData();
        for (int i = 0; i < emojicons.length; i++) {
            addPattern(emojicons[i].getEmojiText(), emojicons[i].getIcon());
            mText2Entry.put(Integer.decode(emojicons[i].getEmojiText()), emojicons[i].getIcon());
        }
    }



    /**
     * 使聊天界面显示表情
     * @param context
     * @param spannable
     * @return
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Object> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            // Each occurrence of the code is checked against ImageSpans already overlapping it.
            // Spans lying wholly inside the match are removed so the new span replaces them. If
            // any span reaches outside the match, this occurrence is left unchanged.
            while (matcher.find()) {
                boolean set = true;
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    // Set as soon as a match is accepted, before the icon value is checked.
                    hasChanges = true;
                    Object value = entry.getValue();
                    // A String value not starting with "http" is read as a local file path. The
                    // default data stores Integer resource ids, since the same values are put into
                    // mText2Entry, so it takes the else branch.
                    if(value instanceof String && !((String)value).startsWith("http")){
                        File file = new File((String) value);
                        if(!file.exists() || file.isDirectory()){
                            // A missing file or a directory ends the whole scan at once with
                            // false, even if earlier matches already received spans; those spans
                            // stay in place.
                            return false;
                        }
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the code
                        // outside the image span.
                        spannable.setSpan(new ImageSpan(context, Uri.fromFile(file)),
                                matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }else{
                        spannable.setSpan(new ImageSpan(context, (Integer) entry.getValue()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return hasChanges;
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // The boolean from addSmiles is dropped, so callers cannot tell whether any image was
        // added.
        addSmiles(context, spannable);
        return spannable;
    }

    public static boolean containsKey(String key){
        boolean b = false;
        // Uses find, so any registered code appearing anywhere inside key counts; for example
        // "abc0x2600" returns true.
        for (Map.Entry<Pattern, Object> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(key);
            if (matcher.find()) {
                b = true;
                break;
            }
        }

        return b;
    }

    public static int getSmilesSize(){
        // Counts pattern entries, so a duplicate text such as the 0x1f4a4 pair is counted twice.
        return emoticons.size();
    }

    /**
     * 返回Drawable的资源
     * @param context
     * @param key 根据对应的key获取
     * @return
     */
    public static Drawable getDrawable(Context context, int key) {
        // The int key is boxed for the lookup; an unregistered code yields null instead of a
        // drawable.
        Integer integer = mText2Entry.get(key);
        if (integer == null) {
            return null;
        }
        return context.getResources().getDrawable(integer);
    }

    /**
     * 是否存在key
     * @param key
     * @return
     */
    public static boolean contains(int key)  {
        // Answers from the same integer map as getDrawable, so a true result means getDrawable
        // will find a resource id.
        return mText2Entry.containsKey(key);
    }

    /**
     * 返回当前key的id
     * @param key
     * @return
     */
    public static Integer getEmojiResourceId(int key){
        // Returns null rather than throwing when the code is not registered.
        return mText2Entry.get(key);
    }

}
