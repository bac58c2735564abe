/*
 * Logs the input at warn level, parses it with fastjson, and returns the result cast unchecked to
 * a String map.
 */
package com.alriza.bus.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class JsonUtils {
    /**
     * json字符串转成Map对象
     *
     * @param json 转换的json
     */
    public static Map<String, String> jsonToMap(String json) {

        Log.w("",json);
        Map<String, String> map = (Map<String, String>) JSON.parse(json);
        return map;
    }


}
