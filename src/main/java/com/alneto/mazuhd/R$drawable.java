package com.alneto.mazuhd;

/**
 * 可绘制资源类
 */
public final class R$drawable {
}
