/*
 * Stand-in for the short-video recorder SDK's HTTP set-up (the recorder is a native camera module that cannot
 * run here): nothing to set up.
 */
package com.aliyun.common.httpfinal;

public class QupaiHttpFinal {

    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public void initOkHttpFinal() {
    }
}
