/*
 * Constants shared by the persist code: server name strings and the upper bound getTemporaryURL
 * accepts for its sec argument.
 */
package com.velrerix.cruzr.persistmanager;

public class PersistContent {

    // 七牛
    public static final String QINIU_SERVER = "cloud_qiniu";
    // ftp
    public static final String FTP_SERVER = "cloud_ftp";
    // oss
    public static final String OSS_SERVER = "cloud_oss";
    // 获取临时下载链接的最大时长
    public static final long MAX_TEMPRORARY_URL_VALUE = 72000 - 7200;
}
