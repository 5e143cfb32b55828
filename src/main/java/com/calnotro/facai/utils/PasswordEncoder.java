/*
 * Delegates straight to Md5Utils.md5, so a null password is encoded exactly like an empty one.
 */
package com.calnotro.facai.utils;

/**
 * @Description 登录密码的传输编码：明文密码不离开设备
 * encode(p) = Md5Utils.md5(p)，即密码UTF-8字节的MD5，32位小写十六进制。服务器保存同样的摘要并比较。
 */
public class PasswordEncoder {

    public static String encode(String password) {
        return Md5Utils.md5(password);
    }
}
