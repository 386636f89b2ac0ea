package com.alneto.mazuhd;

/**
 * 混合图资源类
 */
public final class R$mipmap {
}
