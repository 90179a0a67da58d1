/*
 * Static helpers with no shared state: reading a process name from /proc, showing a short toast,
 * cutting server timestamps down to a date, and checking input against regular expressions. The
 * resident ID check also verifies the embedded birth date and the final check character. Two
 * further helpers compare an ID number with a given sex or birthday.
 */
package com.fenvetia.androidrecruit.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具类：提示、日期格式化及输入校验
 */
public class CommonUtil {

    /**
     * 根据进程号获取进程名
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline ends in NUL bytes rather than a newline; trim strips them because it
                // removes every character up to the space.
                processName = processName.trim();
            }
            return processName;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 服务器日期（如2017-09-03T00:00:00.000+08:00）显示为2017-09-03
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // parse reads only the leading yyyy-MM-dd and ignores the rest; text that does not
            // begin with a date is returned unchanged.
            return format.format(format.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * 大陆11位手机号
     */
    public static boolean isValidPhone(String phone) {
        // String.matches must match the whole string: 1, then a digit from 3 to 9, then nine more
        // digits.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 短信验证码：4到6位数字
     */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }

    /**
     * 密码：6到16位字母或数字
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 体重（公斤）：最多三位整数，可带两位小数
     */
    public static boolean isValidWeight(String weight) {
        // The first digit cannot be 0, so 0.5 and 05 fail while 75 and 120.25 pass; the largest
        // accepted value is 999.99.
        return weight != null && weight.matches("[1-9]\\d{0,2}(\\.\\d{1,2})?");
    }

    /**
     * 18位居民身份证号：前17位数字，第7-14位为出生日期，末位为校验码
     */
    public static boolean isValidResidentNum(String residentNum) {
        if (residentNum == null || !residentNum.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects dates like 20170230 instead of rolling them over into March.
        format.setLenient(false);
        try {
            format.parse(residentNum.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (residentNum.charAt(i) - '0') * weights[i];
        }
        // The remainder picks the expected check character: 0 gives 1, 1 gives 0, 2 gives X, and 3
        // to 10 give 9 down to 2; lowercase x is accepted through toUpperCase.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(residentNum.charAt(17));
    }

    /**
     * 身份证号第17位奇数为男性，偶数为女性
     */
    public static boolean isSexMatched(String residentNum, String sex) {
        // Needs at least 17 characters; any sex other than "male", null included, counts as
        // female.
        boolean male = (residentNum.charAt(16) - '0') % 2 == 1;
        return male == "male".equals(sex);
    }

    /**
     * 生日（年-月-日）与身份证号第7-14位一致
     */
    public static boolean isBirthdayMatched(String residentNum, String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        try {
            // The unpadded pattern accepts both 1990-1-5 and 1990-01-05, and both become 19900105
            // for the comparison.
            String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(format.parse(birthday));
            return residentNum.substring(6, 14).equals(date);
        } catch (ParseException e) {
            return false;
        }
    }
}
