package com.alneto.mazuhd;

/**
 * 布局资源类
 */
public final class R$layout {
}
