/*
 * Returns a raw, untyped OptionParser chosen by a dimension string.
 */
package com.calrorex.orchestration;

/**
 * 根据流的类型创建对应的Option解析器
 */
public interface OptionParserFactory {

    OptionParser createOptionParser(String dimension);
}
