/*
 * Turns bracketed emoji codes in text into inline drawable images. Two parallel arrays pair each
 * drawable with its code by index, and generateEmojis builds them into a static Emoji list when
 * the class loads. Both handler methods find bracketed tokens, look each one up in that list, and
 * cover every exact match with an ImageSpan. The span's bitmap is decoded at about 20dp square
 * through decodeSampledBitmapFromResource, calculateInSampleSize and dip2px.
 */
package com.hyphenate.easeui.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.easeui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

    /**
     * Entry i must pair with entry i of EmojiTextArray. generateEmojis walks this array's length,
     * so the text array must be at least as long; both hold 28 entries.
     */
    public final static int[] EmojiResArray = {R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
            R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008
            , R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013,
            R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018
            , R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023,
            R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027};

    public final static String[] EmojiTextArray = {"[emoji2:哈哈大笑]", "[emoji2:可爱]", "[emoji2:眨眼]",
            "[emoji2:大爱]", "[emoji2:亲亲]", "[emoji2:鬼脸]", "[emoji2:调皮]", "[emoji2:震惊]",
            "[emoji2:叹气]", "[emoji2:美好]", "[emoji2:无语]", "[emoji2:难受]",
            "[emoji2:哭笑不得]", "[emoji2:大哭]", "[emoji2:惊吓]", "[emoji2:流汗]",
            "[emoji2:恐怖]", "[emoji2:哇喔]", "[emoji2:生气]", "[emoji2:怒火]",
            "[emoji2:发怒]", "[emoji2:折磨]", "[emoji2:开怀大笑]", "[emoji2:生病]",
            "[emoji2:酷]", "[emoji2:困了]", "[emoji2:不想听]", "[emoji2:魔鬼]"};

    private static ArrayList<Emoji> emojiList = generateEmojis();

    /**
     * Rebuilds the list if the field is null; the handler methods read the field directly instead
     * of calling this.
     */
    public static ArrayList<Emoji> getEmojiList() {
        if (emojiList == null)
            emojiList = generateEmojis() ;
        return emojiList;
    }

    private static ArrayList<Emoji> generateEmojis() {
        ArrayList<Emoji> list = new ArrayList<>();
        for (int i = 0; i < EmojiResArray.length; i++) {
            Emoji emoji = new Emoji();
            emoji.setImageUri(EmojiResArray[i]);
            emoji.setContent(EmojiTextArray[i]);
            list.add(emoji);
        }
        return list;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 200x100 image requested at 40x40 gives a width ratio of round(5.0)=5 and a
        // height ratio of round(2.5)=3, and the smaller one, 3, is used. An image already within
        // the request keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 把资源文件转换为对应大小的bitmap
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, which calculateInSampleSize reads.
        // The flag is cleared afterwards so that the second decode returns a real bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 20dp at
        // density 1.5 gives 30.5, which becomes 30.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将表情文字转为表情
     */
    public static void handlerEmojiText(EditText et, String str, Context context) throws IOException {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // The lazy pattern matches a '[' followed by non-whitespace up to the first ']', so
        // "hi[emoji2:酷]!" yields the token "[emoji2:酷]". Bracketed text that contains a space is
        // never matched.
        Pattern patten = Pattern.compile("\\[(\\S+?)\\]");
        Matcher matcher = patten.matcher(str);
        while (matcher.find()) {
            Iterator<Emoji> iterator = emojiList.iterator();
            String s = matcher.group();    //获取当前位置的字符串
            while (iterator.hasNext()) {//检查是否含表情
                Emoji emoji = iterator.next();
                // The match must be exact on the whole token. Unknown tokens stay as plain text,
                // and the break stops the search at the first match.
                if (s.equals(emoji.getContent())) {   //是否匹配到表情
                    // A new bitmap is decoded for every occurrence. The span covers exactly the
                    // token's range, and the exclusive flags keep text typed at either edge
                    // outside the span.
                    ssb.setSpan(new ImageSpan(context,
                                    decodeSampledBitmapFromResource(context.getResources(), emoji.getImageUri(), dip2px(context, 20), dip2px(context, 20))),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        // The text behind the images is still the original code text.
        et.setText(ssb);
    }
    /**
     * 将表情文字转为表情
     */
    public static void handlerEmojiTextView(TextView et, String str, Context context) throws IOException {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        Pattern patten = Pattern.compile("\\[(\\S+?)\\]");
        Matcher matcher = patten.matcher(str);
        // Uses the same lookup and span logic as handlerEmojiText, but applies the result to a
        // TextView.
        while (matcher.find()) {
            Iterator<Emoji> iterator = emojiList.iterator();
            String s = matcher.group();    //获取当前位置的字符串
            while (iterator.hasNext()) {//检查是否含表情
                Emoji emoji = iterator.next();
                if (s.equals(emoji.getContent())) {   //是否匹配到表情
                    ssb.setSpan(new ImageSpan(context,
                                    decodeSampledBitmapFromResource(context.getResources(), emoji.getImageUri(), dip2px(context, 20), dip2px(context, 20))),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        et.setText(ssb);
    }

}
