package com.alneto.mazuhd;

/**
 * ID资源类
 */
public final class R$id {
}
