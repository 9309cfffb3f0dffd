/*
 * Plain serializable holder of update info: version code and name, a forced flag, a change
 * description and a url.
 */
package com.minetix.server.utils.update;

import java.io.Serializable;

/**
 * 类描述：版本信息
 */
public class VersionModel implements Serializable {
    public int    versionCode; //版本号
    public int    forced;      //是否强制更新
    public String versionName; //版本名称
    public String desc;        //描述更新内容
    public String url;
}
