package com.calrorex.conversion;

/**
 * 转换器。
 */
public interface Converter<F, T> {

    /**
     * 执行转换。
     *
     * @param from 待转换的对象
     *
     * @return 转换后的对象。
     */
    T convert(F from);
}
