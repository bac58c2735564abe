/*
 * Exposes static i and e logging calls whose bodies are empty, so every call through them discards
 * its argument and produces no output. Callers can pass any object, including null.
 */
package com.alriza.bus.util;

public class S {
    public static final String tag = "qdbus_log";
    private static final int MAX = 4000;

    // 日志输出已关闭
    public static final void i(Object message) {
    }

    public static final void e(Object message){
    }

    private static final String getString(Object message, StackTraceElement stack){
        String logStr;
        if(message == null){
            logStr = "null";
        }else if(message instanceof String){
            logStr = (String)message;
        }else{
            logStr = String.valueOf(message);
        }
        return stack.getFileName() + "-" + stack.getMethodName() + "-" + stack.getLineNumber() + "-->" + logStr;
    }

}
