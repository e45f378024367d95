/*
 * Describes one chat face or tool: a name, the drawable resource id shown for it, and the code
 * string that stands for it in message text, read from a Properties file keyed by name. getAllFace
 * builds the face list by loading the raw face properties and resolving each name's id by
 * reflection on the mipmap resource class. The static converters take arrays of these entries and
 * turn numbered img tags into code strings, code strings into tags or image spans, or strip codes;
 * each scans with a regular expression and matches entries by drawable id or code string.
 */
package com.torsalix.school.circle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatToolDto {
    public static final String CLASSNAME = "com.torsalix.school";
    public static final String INTERNALRCLASSES2 = "mipmap";
    private String name;
    private String tranferStr;//对应的字符串

    /**
     * Also the number written into img tags, which is how replaceHtmlToSpec finds the entry again.
     */
    private int drawableId;

    public ChatToolDto(String name, int drawableId, Properties p) {
        super();
        this.name = name;
        this.drawableId = drawableId;
        // With properties, the code string is the value under this name, or an empty string when
        // the key is missing; with none, the name itself serves as the code.
        if (p != null) {
            this.tranferStr = getFaceTranferStr(p);
        } else {
            this.tranferStr = this.name;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    /**
     * 通过反射返回当前app下可用图片的id，默认为0
     */
    private int getDrawableIdByReflect() {
        Class<?>[] classes;
        int retId = 0;
        try {
            classes = Class.forName(CLASSNAME).getClasses();
            Class<?> melotingClass = null;
            for (Class<?> cls : classes) {
                if (cls.getSimpleName().equals(INTERNALRCLASSES2) ){
                    melotingClass = cls;
                    break;
                }
            }

            try {
                retId = melotingClass.getField(name).getInt(melotingClass);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        return retId;
    }
    private String getFaceTranferStr(Properties p) {
        return p.getProperty(name, "");
    }

    /**
     * Matches an img tag whose double-quoted source is all digits; patternNumStr then pulls the
     * digits out of each such tag.
     */
    private static  String patternStr = "<img src=\"\\d+\">";
    private static String patternNumStr = "\\d+";
    /**
     * A slash, an optional colon, then a greedy run of characters from the negated class, so one
     * match usually runs on across several codes and the text after them; the converters therefore
     * test entries with contains instead of expecting one code per match.
     */
    private static String patternServiceStr = "/:?[^\u0010]+";//匹配特殊字符：“/:”开始或者“/:21”开始
    /**
     * For each tag, finds the first entry across all arrays whose drawable id equals the tag's
     * number and replaces every copy of that tag with the entry's code string; tags with no
     * matching id stay. The matcher walks the original input while changes go into text, so a
     * repeated tag is replaced at its first match. Example: a tag numbered 5 and an entry with id
     * 5 and code S turn "a" plus the tag into "aS".
     */
    public static String replaceHtmlToSpec(Context context,String input,ChatToolDto[]... cts){
        Pattern pattern = Pattern.compile(patternStr);
        Pattern patternNum = Pattern.compile(patternNumStr);
        Matcher matcher = pattern.matcher(input);
        String text = input;
        while (matcher.find()){
            String subStr = matcher.group();
            Matcher matchNum = patternNum.matcher(subStr);
            while (matchNum.find()){
                String num = matchNum.group();
                // A digit run beyond int range makes parseInt throw NumberFormatException out of
                // this method.
                int numInt = Integer.parseInt(num);
                int length = cts.length;
                boolean isout = false;
                for (int i = 0; i < length; i++) {
                    ChatToolDto[] ctArray = cts[i];
                    for (ChatToolDto ct : ctArray) {
                        if (ct.getDrawableId() == numInt) {
                            text = text.replace(subStr, ct.tranferStr);
                            isout = true;
                            break;
                        }
                    }
                    // Leaves the outer loop too, so the first matching entry wins even if later
                    // arrays hold the same id.
                    if (isout) {
                        break;
                    }
                }
            }
        }
        return text;
    }
    //取得表情并显示的数据源
    public static List<ChatToolDto> getAllFace(Context ctx) {

        // When the resource cannot be found or read, the error is only logged and pro stays empty,
        // so every face gets an empty code string.
        Properties pro = new Properties();
        // 解析表情图片信息配置文件
        try {
            //取得配置文件资源id
            int rawId = ctx.getResources().getIdentifier("face", "raw", ctx.getPackageName());
            pro.load(ctx.getResources().openRawResource(rawId));
        } catch (Exception e) {
            Log.e("ChatActivity","can not load Properties");
        }

        List<ChatToolDto> faces = new ArrayList<ChatToolDto>();
        // Builds 137 entries, i from 0 to 136 inclusive; names are zero-padded to three digits,
        // e.g. 7 gives f007, 42 gives f042, 136 gives f136.
        for (int i = 0; i <= 136; i++) {
            //取得表情的id
            String id = null;
            if( i < 10 ){
                id = "f00"+i;
            } else if( i>=10 && i < 100 ){
                id = "f0"+i;
            } else {
                id = "f"+i;
            }
            // The icon id is the mipmap field with the face's name, or 0 when no such field
            // exists.
            faces.add(new ChatToolDto(id, getDrawableIdByReflect(INTERNALRCLASSES2, id), pro));
        }

        return faces;
    }

    /**
     * 将输入的没有带标签的文本转换成HTML文本
     */
    public static String replaceSpecToHtml(Context context,String input,ChatToolDto[]... cts){
        if (input == null )return "";
        Pattern pattern = Pattern.compile(patternServiceStr);
        Matcher matcher = pattern.matcher(input);
        String temp = input;

        // Every entry whose code occurs inside the match has all its occurrences in the whole text
        // replaced by a single-quoted, self-closed img tag carrying its drawable id; other matches
        // then find that code already gone.
        while (matcher.find()){
            String subStr = matcher.group();
            int length = cts.length;
            for (int i = 0; i < length; i++) {
                ChatToolDto[] ctArray = cts[i];
                for (ChatToolDto ct : ctArray) {
                    if (subStr.contains(ct.tranferStr)) {
                        temp = temp.replace(ct.tranferStr,"<img src='"+ct.getDrawableId()+"'/>");
                    }
                }
            }
        }

        return temp;
    }

    /**
     * 将输入的没有带标签的文本转换成SpannableStringBuilder
     */
    public static SpannableStringBuilder replaceSpecToHtml(Context context,SpannableStringBuilder input,ChatToolDto[]... cts){
        // Unlike the String overload, the text is never changed: spans are laid over the code
        // characters of the same builder, which is returned.
        if (input == null)return new SpannableStringBuilder("");
        Pattern pattern = Pattern.compile(patternServiceStr);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()){
            String subStr = matcher.group();
            int length = cts.length;
            for (int i = 0; i < length; i++) {
                ChatToolDto[] ctArray = cts[i];
                for (ChatToolDto ct : ctArray) {
                    if (subStr.contains(ct.tranferStr)) {
                        String inputStr = input.toString();
                        // Positions come from a string snapshot; adding spans leaves the
                        // characters alone, so the snapshot stays in step with input.
                        int iStr = inputStr.indexOf(ct.tranferStr);
                        int strLength = ct.tranferStr.length();
                        while (iStr >= 0) {
                            Drawable d = CommonUtil.getDrawable(context,ct.getDrawableId());
                            input.setSpan(new CenterAlignImageSpan(d), iStr,iStr+strLength,1);
                            // For an empty code, searching again from iStr + 0 would find the same
                            // spot forever, so the loop stops after one zero-width span.
                            if (strLength == 0) break;
                            iStr = inputStr.indexOf(ct.tranferStr, iStr + strLength);
                        }
                    }
                }
            }
        }

        return input;
    }
    /**
     * Removes a match only when the whole match equals one entry's code exactly; matches that run
     * on into other codes or text are left as they are.
     */
    public static String replaceSpecToNoImage(Context context,String input,ChatToolDto[]... cts){
        if (input == null)return "";
        Pattern pattern = Pattern.compile(patternServiceStr);
        Matcher matcher = pattern.matcher(input);
        String temp = input;
        while (matcher.find()){
            String subStr = matcher.group();
            int length = cts.length;
            for (int i = 0; i < length; i++) {
                ChatToolDto[] ctArray = cts[i];
                for (ChatToolDto ct : ctArray) {
                    if (ct.tranferStr.equals(subStr)) {
                        temp = temp.replace(subStr, "");
                        // Exits only the current array; later arrays are still checked against the
                        // same match.
                        break;
                    }
                }
            }
        }
        return temp;
    }

    public String getTranferStr() {
        return tranferStr;
    }

    public void setTranferStr(String tranferStr) {
        this.tranferStr = tranferStr;
    }

    /**
     * Looks up the nested class of the app's R class whose simple name is dirName, then reads the
     * static int field named name; reflection errors are printed and give 0. Example: ("mipmap",
     * "f007") returns the value of that mipmap field.
     */
    public static int getDrawableIdByReflect(String dirName, String name) {
        Class<?>[] classes;
        int retId = 0;
        try {
            classes = Class.forName("com.torsalix.publicschool.R").getClasses();
            Class<?> melotingClass = null;
            for (Class<?> cls : classes) {
                if (cls.getSimpleName().equals(dirName) ){
                    melotingClass = cls;
                    break;
                }
            }

            try {
                // The field is static, so the object passed to getInt is ignored.
                retId = melotingClass.getField(name).getInt(melotingClass);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        return retId;
    }
}
