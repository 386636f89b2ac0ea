package com.alneto.mazuhd;

/**
 * 颜色资源类
 */
public final class R$color {
}
