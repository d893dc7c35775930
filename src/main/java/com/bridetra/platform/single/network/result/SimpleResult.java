package com.bridetra.platform.single.network.result;

/**
 * 如果响应报文不需要解析可以直接使用该类
 * 
 */
public class SimpleResult extends BaseResult {

}
