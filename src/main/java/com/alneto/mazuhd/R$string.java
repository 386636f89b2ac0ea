package com.alneto.mazuhd;

/**
 * 字符串资源类
 */
public final class R$string {
}
