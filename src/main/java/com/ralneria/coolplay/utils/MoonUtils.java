/*
 * Turns plain strings into styled SpannableStrings for text views. Emoji code points known to
 * EmojiManager become ImageSpans built from scaled drawables, and regex keyword matches become
 * ForegroundColorSpans. Anchor tags are reduced to their inner text, and digits and dots can be
 * drawn as number images. Each public builder sets spans on a SpannableStringBuilder over the text
 * and returns a SpannableString copy, which the identifyFaceExpression methods hand to
 * viewSetText. The same emoji scan is repeated in each builder and in the Editable overload, which
 * spans only a changed range in place.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Keyword;
import com.ralneria.easeui.utils.EmojiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji表情转换工具
 *
 */

public class MoonUtils {
    /**
     * 默认排版缩小倍数
     */
    private static final float DEF_SCALE = 0.6f;

    /**
     * 点击排版缩小倍数
     */
    private static final float SMALL_SCALE = 0.6f;


    /**
     * Lazy quantifiers make each "<a ...>...</a>" a separate match when several tags share a line.
     * Because "." does not match line terminators, a tag split across lines stays as plain text.
     */
    private static Pattern mATagPattern = Pattern.compile("<a.*?>.*?</a>");

    /**
     * Views that are not TextViews are ignored, so the call has no effect on them.
     */
    private static void viewSetText(View view, SpannableString spannableString) {
        if (view instanceof TextView) {
            ((TextView) view).setText(spannableString);
        }
    }

    /**
     * Null or empty content yields an empty SpannableString.
     */
    private static SpannableString replaceEmoticons(Context context, String content, float scale, int imageSpanAlignment) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        char[] textChars = content.toCharArray();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        //for String.toCharArray() each java char is like '\ud83d', which is half of an emoji, so we need loop each char to collection half ones
        for (int i = 0; i < textChars.length; i++) {
            // A high surrogate is skipped and handled when its low half is reached, so the pair is
            // looked up as one code point. Example: for "a" followed by a two-char emoji at
            // indices 1 and 2, index 1 is skipped, index 2 combines both chars, and the ImageSpan
            // covers 1 to 3.
            if (Character.isHighSurrogate(textChars[i])) {
                continue;
            } else {
                int unicode;
                boolean twoPieceEmoj = false;
                if (Character.isLowSurrogate(textChars[i])) {
                    // A low surrogate at index 0, or one not preceded by its high half, forms no
                    // pair and is left as text.
                    if (i <= 0) {
                        continue;
                    } else {
                        if (Character.isSurrogatePair(textChars[i - 1], textChars[i])) {
                            twoPieceEmoj = true;
                            unicode = Character.toCodePoint(textChars[i - 1], textChars[i]);
                        } else {
                            continue;
                        }
                    }
                } else {
                    // Chars outside the surrogate ranges are looked up by their own value, so
                    // single-char entries in EmojiManager also get images.
                    unicode = (int) textChars[i];
                }
                Integer mapKey = EmojiManager.getEmojiResourceId(unicode);
                if (mapKey != null) {
                    Drawable emoticonDb = getEmotDrawable(context, mapKey, scale);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                    // image span.
                    ssb.setSpan(new ImageSpan(emoticonDb, imageSpanAlignment), twoPieceEmoj
                                    ? (i - 1) : i,
                            i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return SpannableString.valueOf(ssb);
    }

    /**
     * Runs the same emoji scan as replaceEmoticons, then colours keyword matches on the same
     * builder, so one character can carry both an image and a colour.
     */
    public static SpannableString replaceEmoticonsAndHighlight(Context context, String content, float scale,
                                                               int imageSpanAlignment, String keyword, Integer keywordColor) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        char[] textChars = content.toCharArray();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        //for String.toCharArray() each java char is like '\ud83d', which is half of an emoji, so we need loop each char to collection half ones
        for (int i = 0; i < textChars.length; i++) {
            if (Character.isHighSurrogate(textChars[i])) {
                continue;
            } else {
                int unicode;
                boolean twoPieceEmoj = false;
                if (Character.isLowSurrogate(textChars[i])) {
                    if (i <= 0) {
                        continue;
                    } else {
                        if (Character.isSurrogatePair(textChars[i - 1], textChars[i])) {
                            twoPieceEmoj = true;
                            unicode = Character.toCodePoint(textChars[i - 1], textChars[i]);
                        } else {
                            continue;
                        }
                    }
                } else {
                    unicode = (int) textChars[i];
                }
                Integer mapKey = EmojiManager.getEmojiResourceId(unicode);
                if (mapKey != null) {
                    Drawable emoticonDb = getEmotDrawable(context, mapKey, scale);
                    ssb.setSpan(new ImageSpan(emoticonDb, imageSpanAlignment), twoPieceEmoj
                                    ? (i - 1) : i,
                            i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        if (!TextUtils.isEmpty(keyword) && null != keywordColor) {
            // The keyword is compiled as a regular expression, not as a literal. "a.c" also
            // colours "abc", and a keyword with unbalanced brackets makes Pattern.compile throw
            // PatternSyntaxException.
            Pattern pattern = Pattern.compile(keyword);
            Matcher mMatcher = pattern.matcher(content);
            // Match offsets from content apply unchanged to the builder, because image spans
            // replace no characters.
            while (mMatcher.find()) {
                // a span object can only be attached once, so each match needs its own
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(keywordColor);
                ssb.setSpan(foregroundColorSpan, mMatcher.start()
                        , mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return SpannableString.valueOf(ssb);
    }

    /**
     * Colours every regex match of keyword; with an empty keyword or a null color, the text comes
     * back with no spans.
     */
    public static SpannableString highlight(String content, String keyword, Integer keywordColor) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        if (!TextUtils.isEmpty(keyword) && null != keywordColor) {
            Pattern pattern = Pattern.compile(keyword);
            Matcher mMatcher = pattern.matcher(content);
            while (mMatcher.find()) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(keywordColor);
                ssb.setSpan(foregroundColorSpan, mMatcher.start()
                        , mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return SpannableString.valueOf(ssb);
    }

    public static SpannableString highlight(String content, List<Keyword> keywords) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        // Keywords are applied in list order, and entries with an empty keyword or a null color
        // are skipped. Each match gets its own span, so overlapping matches carry both colours'
        // spans.
        for (Keyword k : keywords) {
            if (!TextUtils.isEmpty(k.keyword) && null != k.color) {
                Pattern pattern = Pattern.compile(k.keyword);
                Matcher mMatcher = pattern.matcher(content);
                while (mMatcher.find()) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(k.color);
                    ssb.setSpan(foregroundColorSpan, mMatcher.start()
                            , mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return SpannableString.valueOf(ssb);
    }

    /**
     * Delegates with needAtagSpan set to true.
     */
    public static SpannableString makeSpannableStringTags(Context context, String content, float scale,
                                                          int imageSpanAlignment) {
        return makeSpannableStringTags(context, content, scale, imageSpanAlignment, true);
    }

    public static SpannableString makeSpannableStringTags(Context context, String content, float scale,
                                                          int imageSpanAlignment, boolean needAtagSpan) {
        List<ATagSpan> atagSpanList = new ArrayList<ATagSpan>();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        // Each found tag is replaced in content by its inner text, and a fresh matcher is made
        // because the old one still reads the string before the replacement; the search then
        // restarts at index 0. Example: "see <a href=\"x.com\">site</a>" becomes "see site", and
        // the recorded range is 4 to 8.
        Matcher m = mATagPattern.matcher(content);
        while (m.find()) {
            int s = m.start();
            int e = m.end();
            String tagStr = content.substring(s, e);
            ATagSpan span = getTagSpan(tagStr);
            content = content.substring(0, s) + span.getTag() + content.substring(e);
            span.setRange(s, s + span.getTag().length());
            atagSpanList.add(span);
            m = mATagPattern.matcher(content);
        }
        // The emoji scan runs over the text after tags are reduced, so emoji inside link text also
        // get images.
        char[] textChars = content.toCharArray();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        //for String.toCharArray() each java char is like '\ud83d', which is half of an emoji, so we need loop each char to collection half ones
        for (int i = 0; i < textChars.length; i++) {
            if (Character.isHighSurrogate(textChars[i])) {
                continue;
            } else {
                int unicode;
                boolean twoPieceEmoj = false;
                if (Character.isLowSurrogate(textChars[i])) {
                    if (i <= 0) {
                        continue;
                    } else {
                        if (Character.isSurrogatePair(textChars[i - 1], textChars[i])) {
                            twoPieceEmoj = true;
                            unicode = Character.toCodePoint(textChars[i - 1], textChars[i]);
                        } else {
                            continue;
                        }
                    }
                } else {
                    unicode = (int) textChars[i];
                }
                Integer mapKey = EmojiManager.getEmojiResourceId(unicode);
                if (mapKey != null) {
                    Drawable emoticonDb = getEmotDrawable(context, mapKey, scale);
                    ssb.setSpan(new ImageSpan(emoticonDb, imageSpanAlignment), twoPieceEmoj
                                    ? (i - 1) : i,
                            i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return SpannableString.valueOf(ssb);
    }


    /**
     * Uses bottom alignment and DEF_SCALE, which is 0.6.
     */
    public static void identifyFaceExpression(Context context, View v, String content) {
        identifyFaceExpression(context, v, content, ImageSpan.ALIGN_BOTTOM, DEF_SCALE);
    }


    public static void identifyFaceExpressionAndATags(Context context, View v, String content, float scale) {
        viewSetText(v, makeSpannableStringTags(context, content, scale, ImageSpan.ALIGN_BOTTOM));
    }


    /**
     * Drawables are sized by scale before spanning, as in getEmotDrawable.
     */
    public static void identifyFaceExpression(Context context, View v, String content, int imageSpanAlignment,
                                              float scale) {
        SpannableString ss = replaceEmoticons(context, content, scale,
                imageSpanAlignment);
        viewSetText(v, ss);
    }

    public static void identifyFaceExpressionAndTags(Context context, View v, String content,
                                                     int imageSpanAlignment, float scale) {
        SpannableString ss = makeSpannableStringTags(context, content, scale,
                imageSpanAlignment, false);
        viewSetText(v, ss);
    }

    /**
     * edittext modify listener
     */
    public static void replaceEmoticons(Context ctx, Editable s, int start, int count) {
        // Spans only the count chars starting at start, setting them directly on s so the caller's
        // text is styled without being rebuilt. A count of 0 does nothing, and the length check
        // skips a range that runs past the current end.
        if (count > 0) {
            if (s.length() >= start + count) {
                CharSequence c = s.subSequence(start, start + count);
                char[] textChars = c.toString().toCharArray();

                for (int i = 0; i < textChars.length; i++) {
                    if (Character.isHighSurrogate(textChars[i])) {
                        continue;
                    } else {
                        int unicode;
                        boolean twoPieceEmoj = false;
                        if (Character.isLowSurrogate(textChars[i])) {
                            // A low surrogate at the start of the changed range is skipped even
                            // when its high half sits just before start, because the pair check
                            // only looks inside the range.
                            if (i <= 0) {
                                continue;
                            } else {
                                if (Character.isSurrogatePair(textChars[i - 1], textChars[i])) {
                                    twoPieceEmoj = true;
                                    unicode = Character.toCodePoint(textChars[i - 1], textChars[i]);
                                } else {
                                    continue;
                                }
                            }
                        } else {
                            unicode = (int) textChars[i];
                        }
                        Integer mapKey = EmojiManager.getEmojiResourceId(unicode);
                        if (mapKey != null) {
                            // Adding start makes the offsets absolute in s. This ImageSpan loads
                            // the drawable from its resource id at intrinsic size, with no scale
                            // applied.
                            s.setSpan(new ImageSpan(ctx, mapKey, ImageSpan.ALIGN_BOTTOM),
                                    start + (twoPieceEmoj ? (i - 1) : i),
                                    start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }

    private static Drawable getEmotDrawable(Context context, int resId, float scale) {
        // Bounds are the intrinsic size times scale, truncated to int: a 100 by 80 drawable at 0.6
        // becomes 60 by 48.
        Drawable expressionDrawable = context.getResources().getDrawable(resId);
        if (null != expressionDrawable) {
            expressionDrawable.setBounds(0, 0,
                    (int) (expressionDrawable.getIntrinsicWidth() * scale),
                    (int) (expressionDrawable.getIntrinsicHeight() * scale));
        }
        return expressionDrawable;
    }


    /**
     * Parses one matched tag with index searches rather than an HTML parser.
     */
    private static ATagSpan getTagSpan(String tagStr) {
        String tag = null;
        String url = null;
        if (tagStr.toLowerCase().contains("href")) {
            //parase url
            int start = tagStr.indexOf("\"");
            // The URL is the text between the first two double quotes in the tag, whichever
            // attribute they belong to. Single-quoted or unquoted values leave url null.
            int end = tagStr.indexOf("\"", start + 1);
            if (end > start) {
                url = tagStr.substring(start + 1, end);
            }
        }
        //parase tag
        int tstart = tagStr.indexOf(">");
        // The tag text lies between the first '>' and the next '<'. For a match of mATagPattern
        // this is the text before "</a>", possibly empty: "<a>hi</a>" gives "hi".
        int tend = tagStr.indexOf("<", tstart);
        if (tend > tstart) {
            tag = tagStr.substring(tstart + 1, tend);
        }
        return new ATagSpan(tag, url);
    }

    /**
     * Holds a link's visible text, its URL and its range in the reduced text; setRange stores the
     * offsets computed in makeSpannableStringTags.
     */
    private static class ATagSpan extends ClickableSpan {

        private String tag;//clickable tag
        private String mUrl;//clickable url
        private int start;
        private int end;

        ATagSpan(String tag, String url) {
            this.tag = tag;
            this.mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Adds an underline on top of the drawing state set by ClickableSpan.
            ds.setUnderlineText(true);//set the span text underline
        }

        public String getTag() {
            return tag;
        }

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void onClick(View widget) {
            try {
                if (TextUtils.isEmpty(mUrl)) return;
                if (TextUtils.isEmpty(Uri.parse(mUrl).getScheme())) {
                    String newUrl = "http://" + mUrl;
                    mUrl = newUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each digit and '.' becomes a number image at 0.4 scale, and every other character stays as
     * text.
     */
    public static SpannableString getSpannableString(Context context, String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        char[] textChars = str.toCharArray();
        int imageSpanAlignment = ImageSpan.ALIGN_BOTTOM;
        // When the text contains 万, the images align to the baseline instead of the bottom.
        if (str.contains("万")) {
            imageSpanAlignment = ImageSpan.ALIGN_BASELINE;
        }
        for (int i = 0; i < textChars.length; i++) {
            char ch = textChars[i];
            ImageSpan span = getImageSpan(ch, context, 0.4f, imageSpanAlignment);
            if (span != null) {
                ssb.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return SpannableString.valueOf(ssb);
    }

    /**
     * Returns null for any char other than '0' to '9' and '.', so the caller leaves that char
     * unspanned. Bounds scale the intrinsic size as getEmotDrawable does.
     */
    private static ImageSpan getImageSpan(char ch, Context context, float scale, int imageSpanAlignment) {
        Drawable drawable = null;
        if (ch == '0') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_zero);
        } else if (ch == '1') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_one);
        } else if (ch == '2') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_two);
        } else if (ch == '3') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_three);
        } else if (ch == '4') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_four);
        } else if (ch == '5') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_five);
        } else if (ch == '6') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_six);
        } else if (ch == '7') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_seven);
        } else if (ch == '8') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_eight);
        } else if (ch == '9') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_nine);
        } else if (ch == '.') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_dot_1);
        }
        if (null != drawable) {
            drawable.setBounds(0, 0,
                    (int) (drawable.getIntrinsicWidth() * scale),
                    (int) (drawable.getIntrinsicHeight() * scale));
            return new ImageSpan(drawable, imageSpanAlignment);
        }

        return null;
    }

    /**
     * Works like getSpannableString but takes its images from getImageSpan_red.
     */
    public static SpannableString getSpannableString_red(Context context, String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        char[] textChars = str.toCharArray();
        int imageSpanAlignment = ImageSpan.ALIGN_BOTTOM;
        if (str.contains("万")) {
            imageSpanAlignment = ImageSpan.ALIGN_BASELINE;
        }
        for (int i = 0; i < textChars.length; i++) {
            char ch = textChars[i];
            ImageSpan span = getImageSpan_red(ch, context, 0.4f, imageSpanAlignment);
            if (span != null) {
                ssb.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return SpannableString.valueOf(ssb);
    }

    /**
     * Mirrors getImageSpan, choosing the red drawable for each digit and for the dot.
     */
    private static ImageSpan getImageSpan_red(char ch, Context context, float scale, int imageSpanAlignment) {
        Drawable drawable = null;
        if (ch == '0') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_zero_red);
        } else if (ch == '1') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_one_red);
        } else if (ch == '2') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_two_red);
        } else if (ch == '3') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_three_red);
        } else if (ch == '4') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_four_red);
        } else if (ch == '5') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_five_red);
        } else if (ch == '6') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_six_red);
        } else if (ch == '7') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_seven_red);
        } else if (ch == '8') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_eight_red);
        } else if (ch == '9') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_nine_red);
        } else if (ch == '.') {
            drawable = context.getResources().getDrawable(R.drawable.tx_num_dot_red);
        }
        if (null != drawable) {
            drawable.setBounds(0, 0,
                    (int) (drawable.getIntrinsicWidth() * scale),
                    (int) (drawable.getIntrinsicHeight() * scale));
            return new ImageSpan(drawable, imageSpanAlignment);
        }

        return null;
    }
}
