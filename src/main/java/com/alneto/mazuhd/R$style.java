package com.alneto.mazuhd;

/**
 * 样式资源类
 */
public final class R$style {
}
