package com.alneto.mazuhd;

/**
 * XML资源类
 */
public final class R$xml {
}
