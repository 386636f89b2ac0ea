package com.alneto.mazuhd;

/**
 * 原始资源类
 */
public final class R$raw {
}
