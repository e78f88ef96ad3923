package com.prinoro.common.customview.datagraphview.interfaces;

/**
 * 坐标系接口
 */
public interface ICordinate {
}
